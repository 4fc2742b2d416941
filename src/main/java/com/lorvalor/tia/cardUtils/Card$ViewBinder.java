/*
 * Binds a Card to card_view for a plain PlaceHolderView list, with no swipe events. bindViews
 * stores the child views on the Card, resolveView fills them from the profile, and bindClick and
 * bindLongClick attach listeners that call the Card's handlers. unbind clears the Card's views,
 * context, profile and callback only when the library marks the binder nullable. The load-more
 * binder extends this class and inherits every step.
 */
package com.lorvalor.tia.cardUtils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mindorks.placeholderview.ViewBinder;
import com.mindorks.placeholderview.annotations.Keep;
import com.lorvalor.tia.R;

@Keep
public class Card$ViewBinder extends ViewBinder<Card, View> {

    public Card$ViewBinder(Card resolver) {
        super(resolver, R.layout.card_view, false);
    }

    @Override
    protected void resolveView(Card resolver) {
        // onResolve needs the fields set by bindViews and the profile and context from the Card
        // constructor.
        resolver.onResolve();
    }

    @Override
    protected void recycleView() {
    }

    @Override
    protected void unbind() {
        Card resolver = getResolver();

        boolean shouldRecycle = isNullable();
        // When a resolver is still attached but isNullable() is false, its references stay in
        // place.
        if (resolver != null && shouldRecycle) {

            // Card.superlike is static, so clearing it here clears it for all cards.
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

            // After this, getResolver() no longer leads to the Card that was just cleared.
            setResolver(null);
            setAnimationResolver(null);

        }

    }

    @Override
    protected void bindViews(Card resolver, View view) {
        // A view missing from the layout makes findViewById return null, and that field stays
        // null.
        resolver.profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
        resolver.gift = (ImageView) view.findViewById(R.id.gift);
        resolver.superlike = (ImageView) view.findViewById(R.id.superlike);
        resolver.info = (ImageView) view.findViewById(R.id.info);
        resolver.nameAgeTxt = (TextView) view.findViewById(R.id.nameAgeTxt);
        resolver.locationNameTxt = (TextView) view.findViewById(R.id.locationNameTxt);
    }

    /**
     * Position is not stored, so Card cannot tell where it sits in the list.
     */
    @Override
    protected void bindViewPosition(Card resolver, int position) {

    }

    @Override
    protected void bindClick(Card resolver, View view) {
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


        // This replaces the earlier profileImageView listener, so taps go to profileImageViewClick
        // and open the profile screen.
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
    protected void bindLongClick(Card resolver, View view) {

        view.findViewById(R.id.profileImageView).setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                resolver.onProfileImageViewLongClick();
                // Returning true consumes the long press, so it does not also count as a click.
                return true;
            }
        });
    }
}
