/*
 * Drives the swipe deck of MainActivity under Robolectric and checks the results in the server
 * data that TestSupport.api() exposes, where a choice is keyed as viewer id and target id joined
 * by a colon. openDeck builds a MainActivity and returns once the deck is ready, and topCard reads
 * the visible card; LikesTest and ProfileTest reuse both. The tests cover swipes being uploaded
 * and the deck reloading after its last card, the intro dialog on the first run only, the
 * no-connection and retry panels, and the match cache that getMatchesService fills.
 */
package com.lorvalor.tia;

import static com.lorvalor.tia.TestSupport.api;
import static com.lorvalor.tia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.fragments.DiscoverFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Api;

/** The swipe deck, its intro and its panels, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * The wait accepts either outcome, cards or a visible no-profiles panel, so a user with
     * nothing to see also returns instead of timing out; the activity is settled before it is
     * handed back.
     */
    static MainActivity openDeck() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment loads the deck twice, from onCreateView and onResume.
        waitUntil(() -> DiscoverFragment.swipeView.getCardCount() > 0 || DiscoverFragment.noProfiles.getVisibility() == View.VISIBLE);
        TestSupport.settle();
        return main;
    }

    /** The card on top of the deck, which is drawn last. */
    static View topCard() {
        // With no cards the index is -1, and getChildAt returns null for it, so callers would fail
        // on findViewById.
        return DiscoverFragment.swipeView.getChildAt(DiscoverFragment.swipeView.getChildCount() - 1);
    }

    @Test
    public void swipingRecordsTheChoicesUploadsThemAndReloadsTheEmptyDeck() {
        // Three users share one pair of last arguments and Tom shares Bob's pair; the deck then
        // holds exactly three cards, so Tom is not offered to Bob. The first name has non-ASCII
        // letters, which must reach the card unchanged.
        Api.User ann = TestSupport.register("Zoë Wanjirũ", "+254700000001", "2", "1");
        Api.User eve = TestSupport.register("Eve", "+254700000003", "2", "1");
        Api.User joy = TestSupport.register("Joy", "+254700000005", "2", "1");
        TestSupport.register("Tom", "+254700000004", "1", "2");
        Api.User bob = TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        openDeck();
        assertEquals(3, DiscoverFragment.swipeView.getCardCount());
        assertEquals("Zoë Wanjirũ, " + Api.age(ann.dob), ((TextView) topCard().findViewById(R.id.nameAgeTxt)).getText().toString());
        // doSwipe(true) is stored as "1" and doSwipe(false) as "0"; both reach the server only
        // after runStartedServices runs the services the swipes started.
        DiscoverFragment.swipeView.doSwipe(true);
        DiscoverFragment.swipeView.doSwipe(false);
        TestSupport.runStartedServices();
        assertEquals("1", api().choices.get(bob.id + ":" + ann.id));
        assertEquals("0", api().choices.get(bob.id + ":" + eve.id));
        // The last card gone, the deck loads again: only Joy is still undecided on the server.
        DiscoverFragment.swipeView.doSwipe(true);
        // The reload is asynchronous, so the test polls for one card.
        waitUntil(() -> DiscoverFragment.swipeView.getCardCount() == 1);
        assertEquals("Joy, " + Api.age(joy.dob), ((TextView) topCard().findViewById(R.id.nameAgeTxt)).getText().toString());
    }

    @Test
    public void introShowsOnTheFirstRunOnly() {
        TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        openDeck();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals("Welcome to TIA", title.getText().toString());
        // Pressing OK must dismiss the intro dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the latest-dialog record means a null after the second openDeck proves that no
        // dialog was shown, so the first-run state has to outlive the first activity.
        ShadowDialog.reset();
        openDeck();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noConnectionAndNoProfilesShowTheirPanels() {
        TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        openDeck();
        // Bob is the only user, so the deck is empty and the no-profiles panel shows.
        assertEquals(View.VISIBLE, DiscoverFragment.noProfiles.getVisibility());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection; the next
        // activity must then show the no-internet panel and hide the deck.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.VISIBLE, DiscoverFragment.noInternet.getVisibility());
        assertEquals(View.GONE, DiscoverFragment.swipeView.getVisibility());
    }

    @Test
    public void aTrueStatusWithoutProfilesShowsTheRetryPanel() throws Exception {
        TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        // A reply with status true but no profile entries counts as a failed load: the no-internet
        // retry panel shows and the deck stays hidden.
        TestSupport.answerEveryRequestWith("{\"status\":true}");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> DiscoverFragment.noInternet.getVisibility() == View.VISIBLE);
        TestSupport.settle();
        assertEquals(View.GONE, DiscoverFragment.swipeView.getVisibility());
    }

    @Test
    public void matchServiceKeepsTheMatchesWithTheirRequestState() {
        Api.User ann = TestSupport.register("Ann", "+254700000001", "2", "1");
        Api.User bob = TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        api().choices.put(ann.id + ":" + bob.id, "1");
        api().choices.put(bob.id + ":" + ann.id, "1");
        api().matches.add(ann.id + ":" + bob.id);
        // Runs the service once, synchronously, from create through destroy; with no contact
        // request seeded, the cached match stores "N/A" as MATCH_REQUESTED_BY.
        Robolectric.buildIntentService(com.lorvalor.tia.services.getMatchesService.class).create().handleIntent().destroy();
        assertTrue(Tia.choiceCRUD.matchExists(Integer.toString(ann.id)));
        assertEquals("N/A", Tia.choiceCRUD.getMatch(SqlDatabaseHelper.MATCH_REQUESTED_BY, Integer.toString(ann.id)));
        // A run that gets no reply does not store the last reply again.
        TestTia.server.stop();
        Robolectric.buildIntentService(com.lorvalor.tia.services.getMatchesService.class).create().handleIntent().destroy();
        assertFalse(Tia.choiceCRUD.matchExists(Integer.toString(ann.id)));
    }
}
