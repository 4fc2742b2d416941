/*
 * Checks the likes tab's three lists (matches, super likes and gifts) and the gift dialog opened
 * from a deck card, with results read from the server data behind api(). likesTab registers Ann,
 * signs in Bob and stores both in fields that the seeding helpers read, so each test calls it
 * first. openMatches selects the second main tab and then the first inner tab, and notification
 * intents or onNewIntent switch straight to the super likes or gifts list. Seeded records decide
 * what each list shows; the tests check the rows, the profile intents that rows start, and the
 * empty panels shown after unusable replies.
 */
package com.lorvalor.tia;

import static com.lorvalor.tia.TestSupport.api;
import static com.lorvalor.tia.TestSupport.text;
import static com.lorvalor.tia.TestSupport.waitForStart;
import static com.lorvalor.tia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.likes.GiftsFragment;
import com.lorvalor.tia.likes.MatchesFragment;
import com.lorvalor.tia.likes.SuperLikeFragment;
import com.lorvalor.tia.profile.ViewProfile;
import com.lorvalor.tia.utilities.ConstantValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Api;

/** Matches, super likes and gifts, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LikesTest {
    /**
     * Set by likesTab; receivedGift and the seeding lines read them, so they must be filled first.
     */
    Api.User ann, bob;

    /**
     * Users are created before the activity is built; tests that build their own activities call
     * this only for the users and ignore the returned activity.
     */
    MainActivity likesTab() {
        ann = TestSupport.register("Zoë", "+254700000001", "2", "1");
        bob = TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Settles between the two selections, before the inner TabLayout is looked up and its first
     * tab, the matches list, is picked.
     */
    static void openMatches(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(1).select();
        TestSupport.settle();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(0).select();
    }

    @Test
    public void matchesListOpensTheMatchProfile() {
        MainActivity main = likesTab();
        // One "ann:bob" match record gives exactly one row in Bob's list, showing Ann's name and
        // age.
        api().matches.add(ann.id + ":" + bob.id);
        openMatches(main);
        waitUntil(() -> MatchesFragment.container_.getChildCount() == 1);
        View row = MatchesFragment.container_.getChildAt(0);
        assertEquals("Zoë, " + Api.age(ann.dob), text(row, R.id.title));
        row.performClick();
        // The started intent carries Ann's id as a string and MATCHES_INTENT as both extra key and
        // value.
        Intent profile = waitForStart(main, ViewProfile.class);
        assertEquals(Integer.toString(ann.id), profile.getStringExtra(SqlDatabaseHelper.USER_ID));
        assertEquals(ConstantValues.MATCHES_INTENT, profile.getStringExtra(ConstantValues.MATCHES_INTENT));
    }

    @Test
    public void likesPagesShowAgainWhenTheScreenIsRecreated() {
        likesTab();
        api().matches.add(ann.id + ":" + bob.id);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openMatches(controller.get());
        waitUntil(() -> MatchesFragment.container_.getChildCount() == 1);
        // recreate rebuilds the activity; the wait needs isShown as well as one row, so the list
        // must be visible again and not only filled.
        controller.recreate();
        openMatches(controller.get());
        waitUntil(() -> MatchesFragment.container_.getChildCount() == 1 && MatchesFragment.container_.isShown());
    }

    /**
     * Matches, gifts and the three gift tiles first load from good replies; then every reply
     * becomes an HTML page, and each screen opened after that must show its empty or no-internet
     * state with no rows rather than keep the rows of the earlier reply.
     */
    @Test
    public void listsThatNoLongerLoadDoNotShowTheLastReply() throws Exception {
        MainActivity main = likesTab();
        api().matches.add(ann.id + ":" + bob.id);
        openMatches(main);
        waitUntil(() -> MatchesFragment.container_.getChildCount() == 1);
        receivedGift();
        // NOTIFICATION_INTENT set to GIFTS_INTENT opens the activity on the gifts list.
        Intent gifts = new Intent(main, MainActivity.class).putExtra(ConstantValues.NOTIFICATION_INTENT, ConstantValues.GIFTS_INTENT);
        Robolectric.buildActivity(MainActivity.class, gifts).setup();
        waitUntil(() -> GiftsFragment.containerHolder.getChildCount() == 1);
        DiscoverTest.openDeck();
        DiscoverTest.topCard().findViewById(R.id.gift).performClick();
        waitUntil(() -> ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.giftContainer)).getChildCount() == 3);
        TestSupport.answerEveryRequestWith("<html>Bad Gateway</html>");
        DiscoverTest.topCard().findViewById(R.id.gift).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.noInternet).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.giftContainer)).getChildCount());
        Robolectric.buildActivity(MainActivity.class, gifts).setup();
        waitUntil(() -> GiftsFragment.noResults.getVisibility() == View.VISIBLE);
        assertEquals(0, GiftsFragment.containerHolder.getChildCount());
        openMatches(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitUntil(() -> MatchesFragment.noInternet.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, MatchesFragment.container_.getVisibility());
    }

    @Test
    public void superLikesListOpensTheSenderToAnswer() {
        MainActivity main = likesTab();
        Api.SuperLike superLike = new Api.SuperLike();
        superLike.id = 1;
        superLike.from = ann.id;
        superLike.to = bob.id;
        api().superLikes.add(superLike);
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra(ConstantValues.NOTIFICATION_INTENT, ConstantValues.SUPER_LIKE_INTENT));
        // The null check lets polling start before the page's view has been created.
        waitUntil(() -> SuperLikeFragment.containerHolder != null && SuperLikeFragment.containerHolder.getChildCount() == 1);
        SuperLikeFragment.containerHolder.getChildAt(0).performClick();
        Intent profile = waitForStart(main, ViewProfile.class);
        assertEquals("Zoë, " + Api.age(ann.dob), text(SuperLikeFragment.containerHolder.getChildAt(0), R.id.title));
        // The super like id reaches the profile as the string "1", beside Ann's id.
        assertEquals("1", profile.getStringExtra(ConstantValues.SUPER_LIKE_INTENT_ID));
        assertEquals(Integer.toString(ann.id), profile.getStringExtra(SqlDatabaseHelper.USER_ID));
    }

    /**
     * Seeds a paid payment of kind "gift" from Ann to Bob for gift 1, which the gifts list must
     * show as "Rose" from Zoë.
     */
    void receivedGift() {
        Api.Payment payment = new Api.Payment();
        payment.kind = "gift";
        payment.user = ann.id;
        payment.to = bob.id;
        payment.giftId = 1;
        payment.paid = true;
        api().payments.add(payment);
    }

    @Test
    public void giftsReceivedShowOnceTheirPaymentIsDone() {
        MainActivity main = likesTab();
        receivedGift();
        // onNewIntent switches the running activity to the gifts list without building a new one.
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra(ConstantValues.NOTIFICATION_INTENT, ConstantValues.GIFTS_INTENT));
        waitUntil(() -> GiftsFragment.containerHolder != null && GiftsFragment.containerHolder.getChildCount() == 1);
        assertEquals("Rose", text(GiftsFragment.containerHolder.getChildAt(0), R.id.title));
        assertEquals("From Zoë", text(GiftsFragment.containerHolder.getChildAt(0), R.id.message));
    }

    /**
     * Bob opens the gift dialog from Ann's card; picking the second of three tiles stores one
     * unpaid payment of 150 addressed to Ann, and the dialog then shown quotes that payment's
     * account.
     */
    @Test
    public void aGiftFromACardOpensAPendingMpesaPayment() {
        likesTab();
        DiscoverTest.openDeck();
        DiscoverTest.topCard().findViewById(R.id.gift).performClick();
        waitUntil(() -> ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.giftContainer)).getChildCount() == 3);
        Dialog gifts = ShadowDialog.getLatestDialog();
        // The progress layout must be hidden once the tiles have loaded.
        assertEquals(View.GONE, gifts.findViewById(R.id.progressLayout).getVisibility());
        ViewGroup tiles = gifts.findViewById(R.id.giftContainer);
        assertEquals("Chocolate", text(tiles.getChildAt(1), R.id.title));
        tiles.getChildAt(1).performClick();
        waitUntil(() -> api().payments.size() == 1 && TestSupport.dialogMessage().contains(api().payments.get(0).account));
        Api.Payment payment = api().payments.get(0);
        assertEquals(150, payment.amount);
        assertEquals(ann.id, payment.to);
        assertFalse(payment.paid);
    }
}
