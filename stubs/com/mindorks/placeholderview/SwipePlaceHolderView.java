// Stand-in for the placeholderview library (not served by any registry here): only the members the app calls.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mindorks.placeholderview.listeners.ItemRemovedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A deck of cards: each added resolver is bound through its "$SwipeViewBinder" class, the top
 * cards are shown stacked as the SwipeDecor says, and the top card is swiped in (right) or out
 * (left) by a horizontal drag or by doSwipe.
 */
public class SwipePlaceHolderView extends FrameLayout {

    int displayViewCount = 3;
    SwipeDecor decor = new SwipeDecor();
    private boolean touchSwipe;
    private final List<SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor>> binders = new ArrayList<>();
    private final List<FrameView> shown = new ArrayList<>();
    private final List<ItemRemovedListener> removedListeners = new ArrayList<>();

    public SwipePlaceHolderView(Context context) {
        super(context);
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public <T extends SwipePlaceHolderView, S extends SwipeViewBuilder<T>> S getBuilder() {
        return (S) new SwipeViewBuilder<>((T) this);
    }

    public void enableTouchSwipe() {
        touchSwipe = true;
    }

    public void addItemRemoveListener(ItemRemovedListener listener) {
        removedListeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public <T> SwipePlaceHolderView addView(T resolver) {
        try {
            Class<?> binderClass = Class.forName(resolver.getClass().getName() + "$SwipeViewBinder");
            binders.add((SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor>) binderClass.getConstructors()[0].newInstance(resolver));
        } catch (Exception e) {
            throw new IllegalArgumentException("No swipe binder for " + resolver.getClass().getName(), e);
        }
        showCards();
        return this;
    }

    @Override
    public void removeAllViews() {
        binders.clear();
        shown.clear();
        super.removeAllViews();
    }

    /** Number of cards still in the deck. */
    public int getCardCount() {
        return binders.size();
    }

    /** Swipes the top card in (true) or out (false), as a finished drag does. */
    public void doSwipe(boolean swipeIn) {
        // The top card leaves at once here, with no fling animation, and swipeAnimTime is never
        // read. The library animates the card off before removing it. Only bindSwipeIn or
        // bindSwipeOut is called, never the SwipeDirectionalViewBinder callbacks that the
        // library's SwipeDirectionalView sends.
        if (binders.isEmpty()) return;
        SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder = binders.remove(0);
        FrameView frame = shown.remove(0);
        if (swipeIn) binder.bindSwipeIn(binder.getResolver());
        else binder.bindSwipeOut(binder.getResolver());
        binder.unbind();
        super.removeView(frame);
        showCards();
        for (ItemRemovedListener listener : new ArrayList<>(removedListeners)) {
            listener.onItemRemoved(binders.size());
        }
    }

    private void showCards() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        while (shown.size() < Math.min(displayViewCount, binders.size())) {
            SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder = binders.get(shown.size());
            FrameView frame = new FrameView(getContext());
            frame.maxWidth = decor.viewWidth;
            frame.maxHeight = decor.viewHeight;
            inflater.inflate(binder.getLayoutId(), frame, true);
            addMessage(frame, inflater, decor.swipeInMsgLayoutId);
            addMessage(frame, inflater, decor.swipeOutMsgLayoutId);
            binder.bindView(frame, shown.size());
            binder.bindSwipeView(frame);
            shown.add(frame);
            // Cards further down the deck sit lower and a little smaller, behind the ones above.
            int position = shown.size() - 1;
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
            params.topMargin = decor.paddingTop * position;
            float scale = 1f - decor.relativeScale * position;
            frame.setScaleX(scale);
            frame.setScaleY(scale);
            super.addView(frame, 0, params);
        }
        if (!shown.isEmpty()) {
            binders.get(0).bindSwipeHead(binders.get(0).getResolver());
        }
    }

    private void addMessage(FrameView frame, LayoutInflater inflater, int layoutId) {
        if (layoutId == 0) return;
        FrameLayout holder = new FrameLayout(getContext());
        inflater.inflate(layoutId, holder, true);
        holder.setVisibility(View.GONE);
        frame.addView(holder, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        holder.setTag(layoutId);
    }

    private void showMessage(FrameView frame, float dx) {
        View in = frame.findViewWithTag(decor.swipeInMsgLayoutId);
        View out = frame.findViewWithTag(decor.swipeOutMsgLayoutId);
        if (in != null) in.setVisibility(dx > 0 ? View.VISIBLE : View.GONE);
        if (out != null) out.setVisibility(dx < 0 ? View.VISIBLE : View.GONE);
    }

    private float startX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!touchSwipe || shown.isEmpty()) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) startX = event.getRawX();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getRawX() - startX) > 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In this stub the card follows only horizontal movement and snaps straight back on
        // cancel. In the library, the card moves with the finger on both axes and animates back.
        if (!touchSwipe || shown.isEmpty()) return false;
        FrameView frame = shown.get(0);
        SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder = binders.get(0);
        float dx = event.getRawX() - startX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                frame.setTranslationX(dx);
                showMessage(frame, dx);
                if (dx > 0) binder.bindSwipeInState();
                else if (dx < 0) binder.bindSwipeOutState();
                break;
            default:
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f) {
                    doSwipe(dx > 0);
                } else {
                    frame.setTranslationX(0);
                    showMessage(frame, 0);
                    binder.bindSwipeCancelState();
                }
        }
        return true;
    }

    /** A card's frame: the SwipeDecor's size, or the deck's where that is smaller. */
    public static class FrameView extends FrameLayout {
        int maxWidth, maxHeight;

        public FrameView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            if (maxWidth > 0) widthSpec = MeasureSpec.makeMeasureSpec(Math.min(maxWidth, MeasureSpec.getSize(widthSpec)), MeasureSpec.EXACTLY);
            if (maxHeight > 0) heightSpec = MeasureSpec.makeMeasureSpec(Math.min(maxHeight, MeasureSpec.getSize(heightSpec)), MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    public static class SwipeOption {
    }
}
