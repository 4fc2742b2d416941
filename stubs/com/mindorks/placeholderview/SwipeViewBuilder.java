// Stand-in for the placeholderview library (not served by any registry here): only the members the app calls.
package com.mindorks.placeholderview;

public class SwipeViewBuilder<T extends SwipePlaceHolderView> {
    private final T view;

    SwipeViewBuilder(T view) {
        this.view = view;
    }

    public SwipeViewBuilder<T> setIsUndoEnabled(boolean undoEnabled) {
        return this;
    }

    public SwipeViewBuilder<T> setDisplayViewCount(int count) {
        view.displayViewCount = count;
        return this;
    }

    public SwipeViewBuilder<T> setSwipeDecor(SwipeDecor decor) {
        view.decor = decor;
        return this;
    }
}
