// Stand-in for the placeholderview library (not served by any registry here): only the members the app calls.
package com.mindorks.placeholderview;

import android.view.View;

public interface AnimationResolver<T, V extends View> {
    void bindAnimation(V view, int position, T resolver);
}
