/*
 * These tests drive the six sign-up screens, each built on its own under Robolectric. The test
 * seeds the stub server and the static stepOne.id with the state the earlier steps would leave, so
 * each step can be tested alone. Each test types and clicks as a user would, waits for a toast or
 * the next screen, and then checks the server's user record or local storage. fillStepOne,
 * verifiedStepOne and pickPhoto are the shared setup that several tests reuse.
 */
package com.lorvalor.tia;

import static com.lorvalor.tia.TestSupport.api;
import static com.lorvalor.tia.TestSupport.click;
import static com.lorvalor.tia.TestSupport.type;
import static com.lorvalor.tia.TestSupport.waitForStart;
import static com.lorvalor.tia.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorvalor.tia.async.stepOne;
import com.lorvalor.tia.auth.BasicPrefs;
import com.lorvalor.tia.auth.Interests;
import com.lorvalor.tia.auth.NameNumberAge;
import com.lorvalor.tia.auth.Photos;
import com.lorvalor.tia.auth.SetPassword;
import com.lorvalor.tia.auth.TwoFactor;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Api;

/** The six sign-up steps, each from its screen against the stub server, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Fills every field of step one except the ones under test, then presses next without waiting.
     * A fresh activity is built on each call, so one test can try several bad inputs. A
     * genderIndex of 0 leaves gender unselected, as the "Select Gender" case shows.
     */
    static NameNumberAge fillStepOne(String phone, int birthYear, int genderIndex) {
        NameNumberAge activity = Robolectric.buildActivity(NameNumberAge.class).setup().get();
        type(activity, R.id.name, "Zoë Wanjirũ");
        type(activity, R.id.phoneNumber, phone);
        click(activity, R.id.date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (1995, 2, 12) is 12 March 1995, which the server
        // records as "12/3/1995".
        picker.updateDate(birthYear, 2, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is run so that the dialog's date callback reaches the form before the
        // next field is typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.countryName, "Ken");
        ListView countries = activity.findViewById(R.id.searchListView);
        // Typing "Ken" filters the country list, and the first match must be Kenya before it is
        // clicked.
        assertEquals("Kenya", countries.getItemAtPosition(0));
        shadowOf(countries).performItemClick(0);
        type(activity, R.id.locality, "Nairobi");
        // searchLoader is a static view. The test polls until it is hidden, and only then moves on
        // to gender.
        TestSupport.waitUntil(() -> NameNumberAge.searchLoader.getVisibility() == android.view.View.GONE);
        ((Spinner) activity.findViewById(R.id.gender)).setSelection(genderIndex);
        click(activity, R.id.next);
        return activity;
    }

    /** A user after step1 and step2, as TwoFactor leaves them. */
    static Api.User verifiedStepOne() {
        // register marks the user verified and gives them a password. Clearing the password leaves
        // them mid sign-up, and stepOne.id is set because the later screens look the user up
        // through it.
        Api.User user = TestSupport.register("Ann", "+254700000001", "2", "");
        user.password = null;
        stepOne.id = Integer.toString(user.id);
        return user;
    }

    @Test
    public void signUpStepOneSendsTheDetailsAndOpensTwoFactor() {
        NameNumberAge activity = fillStepOne("+254700000001", 1995, 2);
        waitForStart(activity, TwoFactor.class);
        // No user existed before this test, so the one step one created is the server's first.
        Api.User user = api().users.get(1);
        assertEquals("Zoë Wanjirũ", user.name);
        // The user entered 1995-03-12 in the date picker, and the server stores it as "12/3/1995".
        assertEquals("12/3/1995", user.dob);
        assertEquals("2", user.gender);
        assertEquals("Kenya", user.country);
        // The first SMS recorded is the one step one sent, and its text must contain the user's
        // OTP.
        assertTrue(api().sms.get(0)[1].contains(user.otp));
        // stepOne.id now holds the new id, which TwoFactor and SetPassword rely on.
        assertEquals(Integer.toString(user.id), stepOne.id);
    }

    @Test
    public void signUpStepOneChecksItsFieldsInOrder() {
        NameNumberAge activity = Robolectric.buildActivity(NameNumberAge.class).setup().get();
        click(activity, R.id.next);
        waitForToast("Fill in all the Fields");
        fillStepOne("not a phone!", 1995, 2);
        waitForToast("Phone looks Invalid");
        // A birth year of 2015 makes the user under 18, with everything else valid.
        fillStepOne("+254700000001", 2015, 2);
        waitForToast("You have to be Atleast 18yrs");
        fillStepOne("+254700000001", 1995, 0);
        waitForToast("Select Gender");
        // None of the rejected forms may have reached the server.
        assertTrue(api().users.isEmpty());
    }

    @Test
    public void aTrueStatusWithoutTheIdOrUserMovesNoFurther() throws Exception {
        // The reply has status true but no user id, so the screen shows the message and must not
        // open TwoFactor.
        TestSupport.answerEveryRequestWith("{\"status\":true,\"message\":\"Code sent\"}");
        NameNumberAge form = fillStepOne("+254700000001", 1995, 2);
        waitForToast("Code sent");
        assertEquals(null, TestSupport.started(form, TwoFactor.class));
        // answerEveryRequestWith stops the previous faulty server before starting one with the new
        // body, so SetPassword gets a true status without a user.
        TestSupport.answerEveryRequestWith("{\"status\":true,\"message\":\"Account created\"}");
        SetPassword activity = Robolectric.buildActivity(SetPassword.class).setup().get();
        type(activity, R.id.password, "secret1");
        type(activity, R.id.confirmPassword, "secret1");
        click(activity, R.id.next);
        waitForToast("Account created");
        assertEquals(null, TestSupport.started(activity, Photos.class));
    }

    @Test
    public void twoFactorVerifiesTheCodeAndRejectsAWrongOne() {
        Api.User user = TestSupport.register("Ann", "+254700000001", "2", "");
        // register marks the user verified, so it is unset here to make the code check meaningful.
        user.verified = false;
        user.password = null;
        stepOne.id = Integer.toString(user.id);
        TwoFactor activity = Robolectric.buildActivity(TwoFactor.class).setup().get();
        // "99999" is meant not to match the OTP the server generated.
        type(activity, R.id.smsCode, "99999");
        click(activity, R.id.next);
        waitForToast("Invalid Code");
        type(activity, R.id.smsCode, user.otp);
        click(activity, R.id.next);
        waitForStart(activity, SetPassword.class);
        assertTrue(user.verified);
    }

    @Test
    public void twoFactorResendsTheCodeOrShowsTheRefusal() {
        Api.User user = TestSupport.register("Ann", "+254700000001", "2", "");
        user.verified = false;
        stepOne.id = Integer.toString(user.id);
        TwoFactor activity = Robolectric.buildActivity(TwoFactor.class).setup().get();
        click(activity, R.id.resend);
        waitForToast("Sent");
        // There are two SMS messages: one from the step1 call inside register, and one from this
        // resend.
        assertEquals(2, api().sms.size());
        assertTrue(api().sms.get(1)[1].contains(user.otp));
        // Once the user is verified, the server refuses to resend, and its refusal text must be
        // what the app shows.
        user.verified = true;
        click(activity, R.id.resend);
        waitForToast("Nothing to resend");
    }

    @Test
    public void setPasswordStoresTheUserAndOpensPhotos() {
        Api.User user = verifiedStepOne();
        SetPassword activity = Robolectric.buildActivity(SetPassword.class).setup().get();
        type(activity, R.id.password, "secret1");
        type(activity, R.id.confirmPassword, "secret2");
        // The mismatched confirmation must be refused on the screen first. The same activity is
        // then corrected and submitted.
        click(activity, R.id.next);
        waitForToast("Passwords do not Match");
        type(activity, R.id.confirmPassword, "secret1");
        click(activity, R.id.next);
        waitForStart(activity, Photos.class);
        // The server keeps the password it was sent, and the token from its reply is stored
        // locally.
        assertEquals("secret1", user.password);
        assertEquals(user.token, Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
    }

    /** Picks an image through the cropper stand-in as a user would and hands the result back. */
    static void pickPhoto(Activity host, int color) throws Exception {
        // The host started the image cropper for a result. That request is replayed into a real
        // CropImageActivity, which in turn asks for an image.
        ShadowActivity.IntentForResult cropRequest = shadowOf(host).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        // The colour is part of the file name, so different colours picked in one test do not
        // overwrite each other's file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(new int[]{color, color, color, color}, 2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cropper's own image request is answered with the PNG's file URI, as a gallery would
        // answer it.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(crop.isFinishing());
        // The cropper's result code and intent are passed back to the host under the host's
        // original request.
        shadowOf(host).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void photosUploadsThePickedPhoto() throws Exception {
        Api.User user = TestSupport.signIn(TestSupport.register("Ann", "+254700000001", "2", ""));
        Photos activity = Robolectric.buildActivity(Photos.class).setup().get();
        // Pressing next before any photo is picked must be refused.
        click(activity, R.id.next);
        waitForToast("Upload at least 1 Photo");
        click(activity, R.id.photoA);
        // A cancelled pick with no data must produce the "No Photos Selected" toast.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitForToast("No Photos Selected");
        click(activity, R.id.photoA);
        pickPhoto(activity, Color.RED);
        // Next is clicked again on each poll until Interests is started, so the test does not
        // depend on when the upload ends.
        TestSupport.waitUntil(() -> {
            click(activity, R.id.next);
            return TestSupport.started(activity, Interests.class) != null;
        });
        assertEquals(1, user.album.size());
        // The album holds the photo's id, and the server must also hold the photo stored under it.
        assertNotNull(api().photo(user.album.get(0)));
    }

    @Test
    public void interestsSendsTheTickedChoices() {
        Api.User user = TestSupport.signIn(TestSupport.register("Ann", "+254700000001", "2", ""));
        Interests activity = Robolectric.buildActivity(Interests.class).setup().get();
        click(activity, R.id.next);
        waitForToast("Select at least One Option");
        ((CheckBox) activity.findViewById(R.id.hookups)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.long_dating)).setChecked(true);
        click(activity, R.id.next);
        waitForStart(activity, BasicPrefs.class);
        // register left wants as ["2"]. The ticked hook-ups and long-term-dating boxes replace
        // that with ["1", "4"].
        assertEquals("[1, 4]", user.wants.toString());
    }

    @Test
    public void basicPrefsSendsThePreferenceAndOpensMain() {
        Api.User user = TestSupport.signIn(TestSupport.register("Ann", "+254700000001", "2", ""));
        BasicPrefs activity = Robolectric.buildActivity(BasicPrefs.class).setup().get();
        ((Spinner) activity.findViewById(R.id.prefs)).setSelection(1);
        click(activity, R.id.next);
        waitForStart(activity, MainActivity.class);
        assertEquals("1", user.prefers);
    }
}
