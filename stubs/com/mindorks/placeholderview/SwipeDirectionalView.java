// Stand-in for the placeholderview library (not served by any registry here): only the members the app calls.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeDirectionalView extends SwipePlaceHolderView {

    public SwipeDirectionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class SwipeDirectionalOption extends SwipePlaceHolderView.SwipeOption {
    }
}
