// Stand-in for the placeholderview library (not served by any registry here): only the members the app calls.
package com.mindorks.placeholderview;

public abstract class SwipeDirectionalViewBinder<T, V extends SwipePlaceHolderView.FrameView, P extends SwipeDirectionalView.SwipeDirectionalOption, Q extends SwipeDecor> extends SwipeViewBinder<T, V, P, Q> {

    protected SwipeDirectionalViewBinder(T resolver, int layoutId, boolean nullable) {
        super(resolver, layoutId, nullable);
    }

    protected abstract void bindSwipeInDirectional(SwipeDirection direction);

    protected abstract void bindSwipingDirection(SwipeDirection direction);

    protected abstract void bindSwipeTouch(float touchX, float touchY, float distanceX, float distanceY);

    protected abstract void bindSwipeOutDirectional(SwipeDirection direction);
}
