// Stand-in for the placeholderview library (not served by any registry here): only the members the app calls.
package com.mindorks.placeholderview;

/** How the stacked cards are laid out and which message layouts show while a card is dragged. */
public class SwipeDecor {
    int paddingTop;
    float relativeScale;
    int viewWidth;
    int viewHeight;
    int swipeInMsgLayoutId;
    int swipeOutMsgLayoutId;
    int swipeAnimTime;

    public SwipeDecor setPaddingTop(int paddingTop) { this.paddingTop = paddingTop; return this; }

    public SwipeDecor setRelativeScale(float relativeScale) { this.relativeScale = relativeScale; return this; }

    public SwipeDecor setViewWidth(int viewWidth) { this.viewWidth = viewWidth; return this; }

    public SwipeDecor setViewHeight(int viewHeight) { this.viewHeight = viewHeight; return this; }

    public SwipeDecor setSwipeInMsgLayoutId(int id) { this.swipeInMsgLayoutId = id; return this; }

    public SwipeDecor setSwipeOutMsgLayoutId(int id) { this.swipeOutMsgLayoutId = id; return this; }

    public SwipeDecor setSwipeAnimTime(int swipeAnimTime) { this.swipeAnimTime = swipeAnimTime; return this; }
}
