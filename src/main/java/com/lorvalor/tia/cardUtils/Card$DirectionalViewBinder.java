/*
 * Binds a Card to the card_view layout for the PlaceHolderView library's directional swipe stack
 * and forwards the library's events to Card. bindViews copies child views into the Card's fields,
 * resolveView fills them from the profile, and bindClick and bindLongClick attach the button
 * listeners. The swipe hooks hand in, out, state and head events to Card, which records the choice
 * and tells its Callback. Of the directional hooks, only swipe-out reaches Card. unbind drops the
 * Card's references when the library marks the binder nullable.
 */
package com.lorvalor.tia.cardUtils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipeDirection;
import com.mindorks.placeholderview.SwipeDirectionalView;
import com.mindorks.placeholderview.SwipeDirectionalViewBinder;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Keep;
import com.lorvalor.tia.R;

@Keep
public class Card$DirectionalViewBinder extends SwipeDirectionalViewBinder<Card, SwipePlaceHolderView.FrameView, SwipeDirectionalView.SwipeDirectionalOption, SwipeDecor> {
    public Card$DirectionalViewBinder(Card resolver) {
        super(resolver, R.layout.card_view, false);
    }

    @Override
    protected void resolveView(Card resolver) {
        // onResolve reads the views stored by bindViews and the profile given to the Card
        // constructor, so bindViews must already have run for this resolver.
        resolver.onResolve();
    }

    @Override
    protected void recycleView() {
    }

    @Override
    protected void unbind() {
        Card resolver = getResolver();

        boolean shouldRecycle = isNullable();
        // The fields are cleared only when a resolver is still attached and isNullable() is true;
        // otherwise the Card keeps its views, context, profile and callback.
        if (resolver != null && shouldRecycle) {

            // superlike is static on Card, so this also clears the view that every other Card
            // instance sees.
            resolver.profileImageView =null;
            resolver.gift =null;
            resolver.superlike =null;
            resolver.info =null;
            resolver.nameAgeTxt =null;
            resolver.locationNameTxt =null;
            resolver.view =null;
            resolver.context =null;
            resolver.mProfile =null;
            resolver.mSwipeView =null;
            resolver.mCallback =null;

            // After this, the state hooks below that go through getResolver() have no Card to
            // call.
            setResolver(null);
            setAnimationResolver(null);

        }

    }

    @Override
    protected void bindViews(Card resolver, SwipePlaceHolderView.FrameView view) {
        // A missing ID makes findViewById return null, and onResolve would then fail when it sets
        // text or loads the image into that field.
        resolver.profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
        resolver.gift = (ImageView) view.findViewById(R.id.gift);
        // This writes the static Card.superlike, so the card bound most recently decides which
        // view it holds.
        resolver.superlike = (ImageView) view.findViewById(R.id.superlike);
        resolver.info = (ImageView) view.findViewById(R.id.info);
        resolver.nameAgeTxt = (TextView) view.findViewById(R.id.nameAgeTxt);
        resolver.locationNameTxt = (TextView) view.findViewById(R.id.locationNameTxt);
    }

    @Override
    protected void bindSwipeView(SwipePlaceHolderView.FrameView view) {
        // Stores the whole card frame on the Card; unbind clears it again.
        getResolver().view = view;
    }

    @Override
    protected void bindSwipeIn(Card resolver) {
        // Swiping in stores choice "1" for the profile's user ID, and bindSwipeOut stores "0".
        // Both then call Callback.onSwipingEnd.
        resolver.onSwipeIn();
    }

    @Override
    protected void bindSwipeOut(Card resolver) {
        resolver.onSwipedOut();
    }

    /**
     * Directional swipe-in is ignored here; bindSwipeIn above already covers swipe-in.
     */
    @Override
    protected void bindSwipeInDirectional(SwipeDirection direction) {

    }

    @Override
    protected void bindSwipeInState() {
        // The in and out state hooks both lead to Callback.onSwiping, and the cancel hook leads to
        // onSwipingEnd.
        getResolver().onSwipeInState();
    }

    @Override
    protected void bindSwipeOutState() {
        getResolver().onSwipeOutState();
    }

    @Override
    protected void bindSwipeCancelState() {
        getResolver().onSwipeCancelState();
    }

    @Override
    protected void bindSwipeHead(Card resolver) {
        resolver.onSwipeHead();
    }

    /**
     * The drag direction and raw touch movement are not passed on to Card.
     */
    @Override
    protected void bindSwipingDirection(SwipeDirection direction) {

    }

    @Override
    protected void bindSwipeTouch(float touchX, float touchY, float distanceX, float distanceY) {

    }

    @Override
    protected void bindSwipeOutDirectional(SwipeDirection direction) {
        // Card compares the direction code with TOP and calls Callback.onSwipeUp only for that
        // case; any other direction is only logged.
        getResolver().onSwipeOutDirectional(direction);
    }

    @Override
    protected void bindViewPosition(Card resolver, int position) {

    }

    @Override
    protected void bindClick(Card resolver, SwipePlaceHolderView.FrameView view) {

        // Each listener captures resolver, so a card's buttons call back into the Card it was
        // bound with.
        view.findViewById(R.id.profileImageView).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resolver.onProfileImageViewClick();
            }
        });


        view.findViewById(R.id.gift).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resolver.giftClick();
            }
        });

        view.findViewById(R.id.superlike).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resolver.superLikeClick();
            }
        });


        // A View holds one OnClickListener, so this one replaces the listener set above, and a tap
        // on the profile image opens the profile screen through profileImageViewClick.
        view.findViewById(R.id.profileImageView).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resolver.profileImageViewClick();
            }
        });


        view.findViewById(R.id.info).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resolver.infoClick();
            }
        });

    }

    @Override
    protected void bindLongClick(Card resolver, SwipePlaceHolderView.FrameView view) {

        view.findViewById(R.id.profileImageView).setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                resolver.onProfileImageViewLongClick();
                // Returning true consumes the long press, so releasing the finger does not also
                // fire a click.
                return true;
            }
        });
    }
}
