/*
 * Binds a Card to card_view for the PlaceHolderView library's expandable lists, copying child
 * views into the Card and routing taps and long presses to its handlers. bindToggle makes a tap on
 * the root view switch between expanded and collapsed using the binder's own isExpanded state.
 * bindExpand and bindCollapse do nothing, so the Card is not told of the change. Unlike the swipe
 * binders, unbind here clears nothing, so the Card keeps its views and context after unbinding.
 */
package com.lorvalor.tia.cardUtils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mindorks.placeholderview.ExpandableViewBinder;
import com.mindorks.placeholderview.annotations.Keep;
import com.lorvalor.tia.R;

@Keep
public class Card$ExpandableViewBinder extends ExpandableViewBinder<Card, View> {

    public Card$ExpandableViewBinder(Card resolver) {
        super(resolver, R.layout.card_view, false, false, false);
    }

    @Override
    protected void resolveView(Card resolver) {
        // onResolve fills the name, age, location and photo into the fields set by bindViews, so
        // that step must come first.
        resolver.onResolve();
    }

    @Override
    protected void recycleView() {
    }

    /**
     * The animation hook is empty, so this binder adds no animation to expanding or collapsing.
     */
    @Override
    @Deprecated
    protected void bindAnimation(int animationType, int visibilityType, View view) {

    }

    @Override
    protected void bindViews(Card resolver, View view) {
        // superlike is static on Card, so this line overwrites the one field that all cards share.
        resolver.profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
        resolver.gift = (ImageView) view.findViewById(R.id.gift);
        resolver.superlike = (ImageView) view.findViewById(R.id.superlike);
        resolver.info = (ImageView) view.findViewById(R.id.info);
        resolver.nameAgeTxt = (TextView) view.findViewById(R.id.nameAgeTxt);
        resolver.locationNameTxt = (TextView) view.findViewById(R.id.locationNameTxt);
    }

    /**
     * Child and parent positions are not stored on the Card.
     */
    @Override
    protected void bindChildPosition(int childPosition) {

    }

    @Override
    protected void bindParentPosition(int parentPosition) {

    }

    @Override
    protected void bindExpand(Card resolver) {

    }

    @Override
    protected void bindCollapse(Card resolver) {

    }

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

        // This replaces the listener set above on the same view, so a tap on the profile image
        // calls profileImageViewClick.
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
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    protected void bindToggle(Card resolver, View view) {

        // The listener sits on the whole card view, but a tap on a child that has its own listener
        // is handled by that child.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state: an expanded card collapses and a collapsed one
                // expands.
                if (isExpanded()) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    @Override
    @Deprecated
    protected void unbind() {
    }

}
