/*
 * Tests how MyFirebaseMessagingService turns data messages into notifications and the intents they
 * open, how push tokens are registered through registerDevice, and how the location alarm stores
 * and uploads the device position. deliver hands a freshly created service a message with a title
 * and optional body and returns every notification the shadow NotificationManager holds; tap sends
 * a notification's content intent and returns the next activity started; push joins them on the
 * newest notification, then cancels all so the next push starts from none. A body starting "#<id>
 * " supplies a user id, and notices split on colons. withText finds a notification by its
 * displayed text.
 */
package com.lorvalor.tia;

import static com.lorvalor.tia.TestSupport.api;
import static com.lorvalor.tia.TestSupport.text;
import static com.lorvalor.tia.TestSupport.waitForStart;
import static com.lorvalor.tia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvalor.tia.auth.NameNumberAge;
import com.lorvalor.tia.auth.Photos;
import com.lorvalor.tia.auth.SetPassword;
import com.lorvalor.tia.location.LocationBackgroundService;
import com.lorvalor.tia.myfirebase.MyFirebaseMessagingService;
import com.lorvalor.tia.myprofile.CreditHistory;
import com.lorvalor.tia.services.registerDevice;
import com.lorvalor.tia.profile.ViewProfile;
import com.lorvalor.tia.utilities.ConstantValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import stubserver.Api;

/** Pushes, notices, device registration and background location. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Each call builds and creates a new service instance.
     */
    static MyFirebaseMessagingService messaging() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Hands the service a data message as Firebase would and returns the notifications shown. */
    static List<Notification> deliver(String title, String body) {
        // Title and body go in as data entries, the form the service reads; body is left out when
        // null.
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", title);
        if (body != null) message.addData("body", body);
        messaging().onMessageReceived(message.build());
        // The list includes earlier notifications that were not cancelled.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification and returns the intent that opens. */
    static Intent tap(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled pending intent fails the test.
            throw new AssertionError(e);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Delivers a data message, taps its notification and returns the intent that opens. */
    static Intent push(String title, String body) {
        List<Notification> shown = deliver(title, body);
        // Returns null when no notification exists at all, which the empty-body and no-colon cases
        // rely on.
        if (shown.isEmpty()) return null;
        Intent opened = tap(shown.get(shown.size() - 1));
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        return opened;
    }

    @Test
    public void pushesOpenTheirScreens() {
        Api.User ann = TestSupport.register("Ann", "+254700000001", "2", "1");
        TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        // Tapping gives a MainActivity intent; that activity opens the main tab at position 1 and
        // starts ViewProfile with Ann's id as "user_id".
        Intent match = push("New Match", "#" + ann.id + " You matched with Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, match).setup().get();
        assertEquals(Integer.toString(ann.id), waitForStart(main, ViewProfile.class).getStringExtra("user_id"));
        assertEquals(1, ((TabLayout) main.findViewById(R.id.mainTabs)).getSelectedTabPosition());

        main = Robolectric.buildActivity(MainActivity.class, push("You have received a SuperLike", "#" + ann.id + " Ann Super Liked you")).setup().get();
        // The lambda needs an effectively final local, hence the copy of main.
        MainActivity likes = main;
        waitUntil(() -> ((ViewPager) likes.findViewById(R.id.viewPager)).getCurrentItem() == 1);

        // A gift push opens the gifts page, a credits push opens CreditHistory, and
        // contact-accepted and unknown titles open MainActivity.
        main = Robolectric.buildActivity(MainActivity.class, push("You have received a Gift", "A gift")).setup().get();
        assertEquals("Gifts", main.getSupportActionBar().getTitle().toString());
        assertEquals(CreditHistory.class.getName(), push("Credits Purchased", "5 Credits").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), push("Contact Request Accepted", "#" + ann.id + " Ann shared").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), push("Hello", "Anything").getComponent().getClassName());
    }

    @Test
    public void aNoticeOpensWithItsTitleTextAndImage() {
        TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        // After "#1 " the body splits on colons into a first part, the title and the message,
        // which the notice screen shows; its image must finish loading through Picasso.
        Intent notice = push("Notice", "#1 x:Welcome to TIA:Complete your profile");
        ViewNotification screen = Robolectric.buildActivity(ViewNotification.class, notice).setup().get();
        assertEquals("Welcome to TIA", text(screen.getWindow().getDecorView(), R.id.title));
        assertEquals("Complete your profile", text(screen.getWindow().getDecorView(), R.id.message));
        waitUntil(() -> ViewNotification.image.getDrawable() != null && ViewNotification.image.getDrawable().getClass().getName().contains("Picasso"));
    }

    @Test
    public void aNoticeWithOneColonOpensItsOwnNotice() {
        MyFirebaseMessagingService service = messaging();
        // Both messages go to one service instance; each notification must keep its own intent.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "New Match").addData("body", "#2 You matched with Ann").build());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "Notice").addData("body", "#1 x:Welcome to TIA").build());
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The shown text drops the "#1 " prefix; a one-colon notice still opens with id "1" and
        // "Welcome to TIA" as its title.
        Intent notice = tap(withText(shown, "x:Welcome to TIA"));
        assertEquals("1", notice.getStringExtra(ConstantValues.NOTIFICATION_INTENT));
        assertEquals("Welcome to TIA", notice.getStringExtra(ConstantValues.NOTIFICATION_TITLE));
    }

    @Test
    public void waitingNotificationsEachOpenTheirOwnScreen() {
        deliver("New Match", "#2 You matched with Ann");
        deliver("New Match", "#3 You matched with Eve");
        // Three notifications wait at once; tapping each, in any order, must open its own target,
        // so the two match intents keep user ids 3 and 2 and the super like, with no "#" in its
        // body, carries no user id.
        List<Notification> shown = deliver("You have received a SuperLike", "Eve Super Liked you");
        Intent superLike = tap(withText(shown, "Eve Super Liked you"));
        assertEquals(ConstantValues.SUPER_LIKE_INTENT, superLike.getStringExtra(ConstantValues.NOTIFICATION_INTENT));
        assertEquals(null, superLike.getStringExtra("user_id"));
        assertEquals("3", tap(withText(shown, "You matched with Eve")).getStringExtra("user_id"));
        assertEquals("2", tap(withText(shown, "You matched with Ann")).getStringExtra("user_id"));
    }

    static Notification withText(List<Notification> shown, String text) {
        for (Notification notification : shown) {
            // String.valueOf turns a missing text into "null", so the loop never throws on it.
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) return notification;
        }
        throw new AssertionError("No notification says " + text);
    }

    @Test
    public void pushesWithoutABodyOrANoticeWithoutColonsShowNothing() {
        assertEquals(null, push("New Match", null));
        assertEquals(null, push("Notice", "#1 no colons here"));
    }

    @Test
    public void aNewTokenIsRegisteredForTheUserUnlessTheServerRefusesIt() {
        Api.User bob = TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        // An empty token leaves no stored token after the registration services run.
        messaging().onNewToken("");
        TestSupport.runStartedServices();
        assertFalse(Tia.fcmCRUD.tokenExists());
        messaging().onNewToken("token-123");
        // A real token is sent once MainActivity is set up: the server user gets the token and
        // MainActivity.DEVICE_ID, and the local store records it.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.runStartedServices();
        assertEquals("token-123", bob.fcmToken);
        assertEquals(MainActivity.DEVICE_ID, bob.imei);
        assertTrue(Tia.fcmCRUD.tokenExists());
    }

    @Test
    public void aTokenIsMarkedSentOnlyWhenItsOwnRequestSucceeds() {
        TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        Tia.fcmCRUD.add("token-123");
        // One controller handles two intents; the store reflects each token's own request, true
        // while the server answers and false for the token sent after it stops.
        IntentServiceController<registerDevice> device = Robolectric.buildIntentService(registerDevice.class).create();
        device.handleIntent();
        assertTrue(Tia.fcmCRUD.tokenExists());
        Tia.fcmCRUD.add("token-456");
        TestTia.server.stop();
        device.handleIntent();
        assertFalse(Tia.fcmCRUD.tokenExists());
    }

    @Test
    public void aTokenHandedBeforeSignUpIsRegisteredForTheNewUser() {
        // Before any user exists the token is not stored as sent; finishing sign-up through
        // SetPassword and then starting MainActivity registers it for the new user.
        messaging().onNewToken("token-123");
        TestSupport.runStartedServices();
        assertFalse(Tia.fcmCRUD.tokenExists());
        Api.User ann = SignUpTest.verifiedStepOne();
        SetPassword signUp = Robolectric.buildActivity(SetPassword.class).setup().get();
        TestSupport.type(signUp, R.id.password, "secret1");
        TestSupport.type(signUp, R.id.confirmPassword, "secret1");
        TestSupport.click(signUp, R.id.next);
        waitForStart(signUp, Photos.class);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.runStartedServices();
        assertEquals("token-123", ann.fcmToken);
        assertTrue(Tia.fcmCRUD.tokenExists());
    }

    @Test
    public void theAlarmStoresAndUploadsTheDevicePosition() {
        Api.User bob = TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        Location nairobi = new Location(LocationManager.NETWORK_PROVIDER);
        nairobi.setLatitude(-1.2864);
        nairobi.setLongitude(36.8172);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(nairobi);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // An alarm is already scheduled before the receiver is called by hand.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        new com.lorvalor.tia.location.AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        Intent locationService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationBackgroundService.class.getName(), locationService.getComponent().getClassName());
        // The service is started with the intent the receiver queued, using flags 0 and start id
        // 1; the wait ends once the stored locations contain the simulated longitude.
        ServiceController<LocationBackgroundService> service = Robolectric.buildService(LocationBackgroundService.class, locationService).create().startCommand(0, 1);
        waitUntil(() -> Tia.userCRUD.getLocations() != null && Tia.userCRUD.getLocations().contains("36.8172"));
        String best = locations.getBestProvider(new Criteria(), true);
        // While running the service holds one location request on the best enabled provider, and
        // destroy removes it.
        assertEquals(1, shadowOf(locations).getLocationRequests(best).size());
        service.destroy();
        assertTrue(shadowOf(locations).getLocationRequests(best).isEmpty());
        // Running the queued services uploads the position, so the server copy of Bob's longitude
        // matches within 0.0001.
        TestSupport.runStartedServices();
        assertEquals(36.8172, bob.lng, 0.0001);
        // The static field is cleared so the assertions read the new sign-up screen's view, filled
        // with the town and country FakeGeocoder gives for the Nairobi coordinates.
        NameNumberAge.locality = null;
        NameNumberAge signUp = Robolectric.buildActivity(NameNumberAge.class).setup().get();
        assertEquals("Nairobi", NameNumberAge.locality.getText().toString());
        assertEquals("Kenya", NameNumberAge.countryName.getText().toString());
    }
}
