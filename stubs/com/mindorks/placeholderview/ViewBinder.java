// Stand-in for the placeholderview library (not served by any registry here): only the members the app calls.
package com.mindorks.placeholderview;

import android.view.View;

/** Binds one resolver object (such as a Card) to the view inflated from its layout. */
public abstract class ViewBinder<T, V extends View> {
    private T resolver;
    private final int layoutId;
    private final boolean nullable;
    private int position;
    private AnimationResolver<T, V> animationResolver;

    protected ViewBinder(T resolver, int layoutId, boolean nullable) {
        this.resolver = resolver;
        this.layoutId = layoutId;
        this.nullable = nullable;
    }

    protected void bindView(V view, int position) {
        this.position = position;
        bindViews(resolver, view);
        bindViewPosition(resolver, position);
        bindClick(resolver, view);
        bindLongClick(resolver, view);
        resolveView(resolver);
    }

    protected void bindAnimation(int animationType, int visibilityType, V view) {
        if (animationResolver != null) animationResolver.bindAnimation(view, position, resolver);
    }

    protected int getLayoutId() { return layoutId; }

    protected int getPosition() { return position; }

    protected T getResolver() { return resolver; }

    protected boolean isNullable() { return nullable; }

    public void setResolver(T resolver) { this.resolver = resolver; }

    public void setAnimationResolver(AnimationResolver<T, V> animationResolver) { this.animationResolver = animationResolver; }

    protected abstract void resolveView(T resolver);

    protected abstract void recycleView();

    protected abstract void unbind();

    protected abstract void bindViews(T resolver, V view);

    protected abstract void bindViewPosition(T resolver, int position);

    protected abstract void bindClick(T resolver, V view);

    protected abstract void bindLongClick(T resolver, V view);
}
