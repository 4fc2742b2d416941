package com.lorvalor.tia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvalor.tia.utilities.ConstantValues;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.Api;

/** Helpers for driving the app's screens against the stub server. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Api api() {
        return TestTia.server.api;
    }

    private static HttpServer faulty;

    /** Points the app at a server that answers every request with this body, as a faulty API would. */
    public static void answerEveryRequestWith(String body) throws IOException {
        if (faulty != null) faulty.stop(0);
        faulty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        faulty.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        faulty.start();
        ConstantValues.BASE_URL = "http://127.0.0.1:" + faulty.getAddress().getPort() + "/api/";
    }

    /**
     * Runs the main looper until the condition holds; the app's tasks work on real threads, and the
     * host's clock moves on with the waiting so that delayed messages arrive.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets the app's AsyncTasks finish and the main looper deliver their results. The tasks run one
     * after another, so a marker queued behind them runs once they are done; results that start
     * further tasks are followed until none come.
     */
    public static void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                if (!done.await(15, TimeUnit.SECONDS)) throw new AssertionError("Tasks still running");
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    public static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The intent of the given screen among those started since the last look, or null. */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        return null;
    }

    /** Waits for the activity to start the given screen and returns its intent. */
    public static Intent waitForStart(Activity activity, Class<?> screen) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = started(activity, screen)) != null);
        return started[0];
    }

    /** Runs, as the system would, the IntentServices that the app has started so far. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A user who finished sign-up on the server, with the given gender ("1"/"2") and preference ("1"/"2"/"3"). */
    public static Api.User register(String name, String phone, String gender, String prefers) {
        Map<String, String> form = new HashMap<>();
        form.put("name", name);
        form.put("phone", phone);
        form.put("gender", gender);
        form.put("dob", "12/3/1995");
        form.put("country", "Kenya");
        form.put("locality", "Nairobi");
        api().call("step1", "", form, null);
        Api.User user = api().users.get(api().users.size());
        user.verified = true;
        user.password = "secret1";
        user.prefers = prefers;
        user.wants.add("2");
        return user;
    }

    /** Stores the user in the app as a log in does, with a fresh token from the server. */
    @SuppressWarnings("unchecked")
    public static Api.User signIn(Api.User user) {
        Map<String, String> form = new HashMap<>();
        form.put("phone", user.phone);
        form.put("password", user.password);
        Map<String, Object> reply = (Map<String, Object>) api().call("login", "", form, null);
        Tia.userCRUD.add(Integer.toString(user.id), user.name, "", "", user.phone, "", "", user.token, user.gender,
                user.dob, user.prefers, user.locality, "100", user.country, user.bio);
        Tia.userCRUD.addInterests("Meet New Friends", "2");
        return user;
    }

    /** The message of the dialog shown last, or "". */
    public static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View message = dialog == null ? null : dialog.findViewById(R.id.message);
        return message == null ? "" : ((TextView) message).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
