/*
 * Exercises the ViewProfile screen against the server data behind api(): loading a profile, liking
 * and super liking, answering a super like, contact requests, calling, reporting, unmatching,
 * photos and sharing. annAndBob registers Ann and signs in Bob, and matched also seeds likes in
 * both directions plus a match record, which several buttons depend on. open first runs
 * getMatchesService once, then builds the activity and waits until the name is filled, so
 * assertions read a loaded page through ViewProfile's static view fields. confirm checks the title
 * of the latest dialog before pressing its OK button.
 */
package com.lorvalor.tia;

import static com.lorvalor.tia.TestSupport.api;
import static com.lorvalor.tia.TestSupport.text;
import static com.lorvalor.tia.TestSupport.waitForStart;
import static com.lorvalor.tia.TestSupport.waitForToast;
import static com.lorvalor.tia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorvalor.tia.async.getBio;
import com.lorvalor.tia.async.publishChoice;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.profile.ViewProfile;
import com.lorvalor.tia.profile.ViewUserImages;
import com.lorvalor.tia.services.getMatchesService;
import com.lorvalor.tia.utilities.ConstantValues;

import in.myinnos.imagesliderwithswipeslibrary.SliderLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Api;

/** The profile page and what can be done from it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Filled by annAndBob and read by every test and seeding helper.
     */
    Api.User ann, bob;

    void annAndBob() {
        ann = TestSupport.register("Ann", "+254700000001", "2", "1");
        bob = TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
    }

    /**
     * Likes both ways plus one "ann:bob" match record make the pair count as matched for the
     * profile page.
     */
    void matched() {
        annAndBob();
        api().choices.put(ann.id + ":" + bob.id, "1");
        api().choices.put(bob.id + ":" + ann.id, "1");
        api().matches.add(ann.id + ":" + bob.id);
    }

    /**
     * The service runs synchronously before the activity exists, so the cache already reflects the
     * seeded matches and requests when the page reads it.
     */
    static ViewProfile open(Intent intent) {
        // The app keeps the match cache that the profile page reads up to date with this service.
        Robolectric.buildIntentService(getMatchesService.class).create().handleIntent().destroy();
        ViewProfile profile = Robolectric.buildActivity(ViewProfile.class, intent).setup().get();
        // A non-empty name marks the end of the profile load; tests then read the other views.
        waitUntil(() -> ViewProfile.name.getText().length() > 0);
        return profile;
    }

    ViewProfile open(Api.User user) {
        // The user id travels as a decimal string under SqlDatabaseHelper.USER_ID.
        return open(new Intent(RuntimeEnvironment.getApplication(), ViewProfile.class).putExtra(SqlDatabaseHelper.USER_ID, Integer.toString(user.id)));
    }

    static void confirm(String expectedTitle) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is checked first, so a click on the wrong dialog's OK fails here instead of
        // later.
        assertEquals(expectedTitle, text(dialog.findViewById(R.id.title).getRootView(), R.id.title));
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void aCardOpensTheProfileWithItsBio() {
        annAndBob();
        ann.bio = "Loves hiking";
        // Ann sits at the Nairobi coordinates and Bob at the Nakuru ones in FakeGeocoder; the
        // great-circle distance between the two points is about 137 km, the "137" asserted below,
        // and Ann's position resolves to "Nairobi".
        ann.lat = -1.2864;
        ann.lng = 36.8172;
        bob.lat = -0.3031;
        bob.lng = 36.0800;
        MainActivity main = DiscoverTest.openDeck();
        DiscoverTest.topCard().findViewById(R.id.info).performClick();
        // The card's info button starts ViewProfile; open builds that same intent into the
        // activity.
        ViewProfile profile = open(waitForStart(main, ViewProfile.class));
        assertEquals("Ann, " + Api.age(ann.dob), ViewProfile.name.getText().toString());
        assertEquals("Nairobi", ViewProfile.location.getText().toString());
        assertEquals("Meet New Friends", ViewProfile.wants.getText().toString().trim());
        assertEquals("Loves hiking", ViewProfile.bio.getText().toString());
        assertEquals("Men", ViewProfile.prefers.getText().toString());
        assertEquals("137", ViewProfile.distance.getText().toString());
        assertEquals(View.VISIBLE, ViewProfile.like.getVisibility());
        assertNotNull(profile.findViewById(R.id.adView));
    }

    @Test
    public void likingFromTheProfileMatchesOnlyOnTwoLikesAndOnce() {
        annAndBob();
        ViewProfile profile = open(ann);
        // A first like from Bob alone stores "1" for bob:ann, shows "Choice Added" and returns to
        // MainActivity, but makes no match.
        ViewProfile.like.performClick();
        waitForToast("Choice Added");
        waitForStart(profile, MainActivity.class);
        assertEquals("1", api().choices.get(bob.id + ":" + ann.id));
        assertFalse(api().isMatch(bob.id, ann.id));
        api().choices.put(ann.id + ":" + bob.id, "1");
        // With Ann's like seeded, Bob likes twice more; exactly one match record and two pushes
        // result, the first titled "New Match", so a repeated like does not match again.
        for (int i = 0; i < 2; i++) {
            ViewProfile again = open(ann);
            ViewProfile.like.performClick();
            waitForStart(again, MainActivity.class);
        }
        assertEquals(1, api().matches.size());
        assertEquals(2, api().pushes.size());
        assertEquals("New Match", api().pushes.get(0)[1]);
    }

    @Test
    public void superLikeFromACardIsFreeOnceADayThenPaidWithCredits() {
        annAndBob();
        TestSupport.register("Eve", "+254700000003", "2", "1");
        DiscoverTest.openDeck();
        // The first super like of the day is free: a toast confirms it and Ann gets the push. The
        // second, on the next top card (Eve is registered so that one exists), opens the
        // credit-purchase dialog instead.
        DiscoverTest.topCard().findViewById(R.id.superlike).performClick();
        waitForToast("You have Super Liked");
        assertEquals("You have received a SuperLike", api().pushes.get(0)[1]);
        DiscoverTest.topCard().findViewById(R.id.superlike).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.amount) != null);
        Dialog buy = ShadowDialog.getLatestDialog();
        ((EditText) buy.findViewById(R.id.amount)).setText("3");
        // 3 credits price as "KES 30.00", that is 10 per credit, and the payment stored is 30 and
        // unpaid; superLikes stays at 1, so the second super like was not sent.
        assertEquals("KES 30.00", text(buy.findViewById(R.id.amount).getRootView(), R.id.amountToPay));
        buy.findViewById(R.id.buy).performClick();
        waitUntil(() -> api().payments.size() == 1 && TestSupport.dialogMessage().contains(api().payments.get(0).account));
        Api.Payment payment = api().payments.get(0);
        assertEquals(30, payment.amount);
        assertFalse(payment.paid);
        assertEquals(1, api().superLikes.size());
    }

    @Test
    public void superLikeFromTheProfileSpendsCreditsOnceTheyArePaid() {
        annAndBob();
        ViewProfile profile = open(ann);
        // The first super like is free and sends Bob back to MainActivity; the second, on the same
        // page, opens the purchase dialog for 5 credits.
        ViewProfile.superlike.performClick();
        waitForToast("You have Super Liked Ann, " + Api.age(ann.dob));
        waitForStart(profile, MainActivity.class);
        ViewProfile.superlike.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.amount) != null);
        Dialog buy = ShadowDialog.getLatestDialog();
        ((EditText) buy.findViewById(R.id.amount)).setText("5");
        buy.findViewById(R.id.buy).performClick();
        waitUntil(() -> api().payments.size() == 1);
        // The balance counts only paid payments: 0 while the payment is pending, 5 once its paid
        // flag is set, then 5 minus SUPER_LIKE_CREDITS after the third press spends credits.
        assertEquals(0, api().balance(bob));
        api().payments.get(0).paid = true;
        assertEquals(5, api().balance(bob));
        ViewProfile.superlike.performClick();
        waitForToast("You have Super Liked Ann, " + Api.age(ann.dob));
        assertEquals(5 - Api.SUPER_LIKE_CREDITS, api().balance(bob));
        assertEquals(2, api().superLikes.size());
    }

    @Test
    public void answeringASuperLikeWithALikeMakesAMatch() {
        annAndBob();
        Api.SuperLike superLike = new Api.SuperLike();
        superLike.id = 1;
        superLike.from = ann.id;
        superLike.to = bob.id;
        api().superLikes.add(superLike);
        // SUPER_LIKE_INTENT is passed as both key and value, with the super like id "1"; the page
        // then hides its own super like button.
        ViewProfile profile = open(new Intent(RuntimeEnvironment.getApplication(), ViewProfile.class)
                .putExtra(SqlDatabaseHelper.USER_ID, Integer.toString(ann.id))
                .putExtra(ConstantValues.SUPER_LIKE_INTENT, ConstantValues.SUPER_LIKE_INTENT)
                .putExtra(ConstantValues.SUPER_LIKE_INTENT_ID, "1"));
        assertEquals(View.GONE, ViewProfile.superlike.getVisibility());
        ViewProfile.like.performClick();
        waitForToast("Choice Added");
        waitForStart(profile, MainActivity.class);
        // superLike.state is read from the same object the list holds, so the server side must
        // have updated it to 1 in place.
        assertTrue(api().isMatch(ann.id, bob.id));
        assertEquals(1, superLike.state);
    }

    @Test
    public void aProfileThatDoesNotLoadOffersARetry() throws Exception {
        annAndBob();
        // Loads once normally, then every reply carries status true and only a username; the new
        // page must show the no-internet panel with its progress bar hidden.
        open(ann);
        TestSupport.answerEveryRequestWith("{\"status\":true,\"0\":{\"username\":\"Ann\"}}");
        Robolectric.buildActivity(ViewProfile.class, new Intent(RuntimeEnvironment.getApplication(), ViewProfile.class)
                .putExtra(SqlDatabaseHelper.USER_ID, Integer.toString(ann.id))).setup();
        waitUntil(() -> ViewProfile.noInternet.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ViewProfile.progressBar.getVisibility());
    }

    @Test
    public void tasksMadeBeforeTheFirstRunsKeepTheirOwnUserAndChoice() {
        annAndBob();
        Api.User eve = TestSupport.register("Eve", "+254700000003", "2", "1");
        ViewProfile profile = open(ann);
        // Four tasks are built but only the first two run; the later ones, for Ann with choice
        // "0", must not change the user or choice held by the earlier ones. Results: the page
        // shows Eve, bob:eve is "1", and no bob:ann entry exists.
        getBio load = new getBio(profile, Integer.toString(eve.id), 2);
        publishChoice like = new publishChoice(profile, "{\"choices\":[{\"choice\":\"1\",\"profileUserID\":\"" + eve.id + "\",\"timestamp\":\"\",\"userID\":\"" + bob.id + "\"}]}");
        new getBio(profile, Integer.toString(ann.id), 2);
        new publishChoice(profile, "{\"choices\":[{\"choice\":\"0\",\"profileUserID\":\"" + ann.id + "\",\"timestamp\":\"\",\"userID\":\"" + bob.id + "\"}]}");
        load.execute();
        like.execute();
        TestSupport.settle();
        assertEquals("Eve, " + Api.age(eve.dob), ViewProfile.name.getText().toString());
        assertEquals("1", api().choices.get(bob.id + ":" + eve.id));
        assertFalse(api().choices.containsKey(bob.id + ":" + ann.id));
    }

    @Test
    public void photosOpenInTheSliderAndTheProfileCanBeShared() {
        annAndBob();
        // Two album images give the slider two pages.
        ann.album.add("default.png");
        ann.album.add("gift1.png");
        ViewProfile profile = open(ann);
        ViewProfile.image.performClick();
        ViewUserImages images = Robolectric.buildActivity(ViewUserImages.class, waitForStart(profile, ViewUserImages.class)).setup().get();
        assertEquals(2, ((SliderLayout) images.findViewById(R.id.slider)).getPager().getAdapter().getCount());
        ViewProfile.share.performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(profile).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Ann"));
    }

    @Test
    public void aMatchCanRequestThePhoneNumber() {
        matched();
        ViewProfile profile = open(ann);
        // For a match the like button is hidden and the phone-request button shows; pressing it
        // stores a request from Bob and sends Ann a "Contact Request" push.
        assertEquals(View.GONE, ViewProfile.like.getVisibility());
        assertEquals(View.VISIBLE, ViewProfile.phoneRequest.getVisibility());
        ViewProfile.phoneRequest.performClick();
        waitForToast(ConstantValues.SUCCESS_POSTING);
        assertEquals(bob.id, api().requests.get(0).from);
        assertEquals("Contact Request", api().pushes.get(0)[1]);
    }

    /**
     * Seeds an incoming request from Ann to the matched Bob and returns the stored object, so
     * tests see the status the server writes into it.
     */
    Api.ContactRequest requestFromAnn() {
        matched();
        Api.ContactRequest request = new Api.ContactRequest();
        request.from = ann.id;
        request.to = bob.id;
        api().requests.add(request);
        return request;
    }

    @Test
    public void aRequestCanBeAccepted() {
        Api.ContactRequest request = requestFromAnn();
        ViewProfile profile = open(ann);
        // With a request from Ann waiting, the page offers accept instead of request; accepting
        // sets status 1, finishes the page and toasts "Accepted!!".
        assertEquals(View.GONE, ViewProfile.phoneRequest.getVisibility());
        assertEquals(View.VISIBLE, ViewProfile.acceptRequest.getVisibility());
        ViewProfile.acceptRequest.performClick();
        confirm("Accept Request");
        waitUntil(profile::isFinishing);
        assertEquals(1, request.status);
        assertEquals("Accepted!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestCanBeRejected() {
        Api.ContactRequest request = requestFromAnn();
        ViewProfile profile = open(ann);
        ViewProfile.rejectRequestFAB.performClick();
        confirm("Reject Request");
        waitUntil(profile::isFinishing);
        // Rejecting sets status 2.
        assertEquals(2, request.status);
    }

    @Test
    public void anAcceptedRequestLetsTheRequesterCall() {
        matched();
        Api.ContactRequest request = new Api.ContactRequest();
        request.from = bob.id;
        request.to = ann.id;
        // A request Bob sent that Ann accepted (status 1) shows the call button.
        request.status = 1;
        api().requests.add(request);
        ViewProfile profile = open(ann);
        assertEquals(View.VISIBLE, ViewProfile.callPhone.getVisibility());
        // The permission is granted before the click, so the page starts an ACTION_CALL intent to
        // Ann's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ViewProfile.callPhone.performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+254700000001", call.getDataString());
    }

    @Test
    public void aMatchCanBeReportedAndUnmatched() {
        matched();
        ViewProfile profile = open(ann);
        ViewProfile.bottomOptions.performClick();
        TestSupport.settle();
        // The bottom sheet's root view is kept, so both options are clicked on the same sheet.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.report).getRootView();
        sheet.findViewById(R.id.report).performClick();
        waitForToast("User reported");
        // Index 1 of the report entry holds the reported user's id, here Ann's.
        assertEquals(ann.id, api().reports.get(0)[1]);
        sheet.findViewById(R.id.unmatch).performClick();
        waitForToast("User Unmatched");
        waitForStart(profile, MainActivity.class);
        // Unmatching removes the match, and the page returns to MainActivity.
        assertFalse(api().isMatch(ann.id, bob.id));
    }
}
