/*
 * Reuses every binding step of the plain Card binder and adds a load-more hook that does nothing,
 * so no Card method runs.
 */
package com.lorvalor.tia.cardUtils;

import com.mindorks.placeholderview.LoadMoreCallbackBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class Card$LoadMoreViewBinder extends Card$ViewBinder implements LoadMoreCallbackBinder<Card> {

    public Card$LoadMoreViewBinder(Card resolver) {
        super(resolver);
    }

    @Override
    public void bindLoadMore(Card resolver) {

    }

}
