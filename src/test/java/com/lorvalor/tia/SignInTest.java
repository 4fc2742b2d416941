/*
 * These tests drive the log-in, password-recovery and log-out screens under Robolectric. Each one
 * types into views and clicks, then polls the main looper until a toast or a started activity
 * appears. It then checks the user stored through Tia.userCRUD and what the stub server recorded.
 * TestSupport.register puts users on the server, and TestSupport.signIn stores one in the app
 * without going through the screens.
 */
package com.lorvalor.tia;

import static com.lorvalor.tia.TestSupport.api;
import static com.lorvalor.tia.TestSupport.click;
import static com.lorvalor.tia.TestSupport.type;
import static com.lorvalor.tia.TestSupport.waitForStart;
import static com.lorvalor.tia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvalor.tia.auth.Login;
import com.lorvalor.tia.auth.Recover;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.fragments.Settings;
import com.lorvalor.tia.utilities.ConstantValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Api;

/** Log in, recover the password and log out, from their screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The phone is left untyped when it is null, for when the intent already carries it, as after
     * recovery. The request runs asynchronously, so the caller waits on the returned activity for
     * its toast or next screen.
     */
    static Login logIn(Intent intent, String phone, String password) {
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        if (phone != null) type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        click(login, R.id.next);
        return login;
    }

    @Test
    public void logInStoresTheUserAndInterestsAndOpensMain() {
        Api.User user = TestSupport.register("Zoë Wanjirũ", "+254700000001", "2", "1");
        // register already added "2", so the server now replies with two interests, and the stored
        // list is expected to include "Long Term Dating".
        user.wants.add("4");
        Login login = logIn(null, "+254700000001", "secret1");
        waitForStart(login, MainActivity.class);
        assertEquals(Integer.toString(user.id), Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ID));
        assertEquals("Zoë Wanjirũ", Tia.userCRUD.getUser(SqlDatabaseHelper.USER_NAME));
        assertEquals(user.token, Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
        // "1" is the preference passed to register, so this checks that the server's value reaches
        // local storage.
        assertEquals("1", Tia.userCRUD.getUser(SqlDatabaseHelper.USER_PREFERENCES));
        assertTrue(java.util.Arrays.asList(Tia.userCRUD.getInterests()).contains("Long Term Dating"));
    }

    @Test
    public void logInRefusesAWrongPasswordAndEmptyFields() {
        TestSupport.register("Ann", "+254700000001", "2", "1");
        // The empty password is refused with the fill-in toast before any request is made. The
        // wrong password then does reach the server and gets its refusal text.
        logIn(null, "+254700000001", "");
        waitForToast(ConstantValues.FILL_IN_ALL_FIELDS_ERROR);
        logIn(null, "+254700000001", "wrong-password");
        waitForToast("Wrong Phone Number or Password");
        // Neither failed attempt may leave a stored user behind.
        assertFalse(Tia.userCRUD.userExists());
    }

    @Test
    public void aTrueStatusWithoutTheUserLogsNobodyIn() throws Exception {
        // Every reply here has status true but carries no user. The app should show the message
        // and still neither store anyone nor open Main.
        TestSupport.answerEveryRequestWith("{\"status\":true,\"message\":\"Welcome back\"}");
        Login login = logIn(null, "+254700000001", "secret1");
        waitForToast("Welcome back");
        // started drains the activities started so far and returns null when MainActivity is not
        // among them.
        assertEquals(null, TestSupport.started(login, MainActivity.class));
        assertFalse(Tia.userCRUD.userExists());
    }

    @Test
    public void recoverWithoutAReplySaysToRetry() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.phone, "+254700000001");
        click(login, R.id.forgotPassword);
        // The intent that Login sent is used to build Recover, so whatever Login put in it, such
        // as the phone, reaches the new screen.
        Recover recover = Robolectric.buildActivity(Recover.class, waitForStart(login, Recover.class)).setup().get();
        // With the server down, the recovery request gets no reply and should end in the retry
        // toast.
        TestTia.server.stop();
        click(recover, R.id.recover);
        waitForToast(ConstantValues.ERROR_RETRY);
    }

    @Test
    public void recoverSendsANewPasswordThatLogsIn() {
        Api.User user = TestSupport.register("Ann", "+254700000001", "2", "1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.phone, "+254700000001");
        click(login, R.id.forgotPassword);
        Recover recover = Robolectric.buildActivity(Recover.class, waitForStart(login, Recover.class)).setup().get();
        assertEquals("+254700000001", TestSupport.text(recover.getWindow().getDecorView(), R.id.phone));
        click(recover, R.id.recover);
        // After a successful recovery, Recover goes back to Login, and this intent is what it
        // hands over.
        Intent back = waitForStart(recover, Login.class);
        // Each recorded SMS is an array whose element 1 is the text. The newest one must end with
        // the new password, which the server also stored as user.password.
        String sms = api().sms.get(api().sms.size() - 1)[1];
        assertTrue(sms.endsWith(user.password));
        Login again = logIn(back, null, user.password);
        assertEquals("+254700000001", TestSupport.text(again.getWindow().getDecorView(), R.id.phone));
        waitForStart(again, MainActivity.class);
    }

    @Test
    public void logOutClearsTheUserAndOpensWelcome() {
        TestSupport.signIn(TestSupport.register("Ann", "+254700000001", "2", "1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This test does not wait for a server reply before checking the result.
        main.findViewById(R.id.logout).performClick();
        waitForStart(main, Welcome.class);
        assertFalse(Tia.userCRUD.userExists());
    }

    @Test
    public void aRequestWithoutAValidTokenLogsOut() {
        Api.User user = TestSupport.signIn(TestSupport.register("Ann", "+254700000001", "2", "1"));
        // The app keeps the token that signIn stored, and the server's user now holds a different
        // one, so the app's next request is refused. The app should then clear the user and go
        // back to Login.
        user.token = "expired";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.updateProfile).performClick();
        waitForStart(main, Login.class);
        assertFalse(Tia.userCRUD.userExists());
    }
}
