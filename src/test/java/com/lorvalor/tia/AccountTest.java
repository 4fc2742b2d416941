/*
 * Robolectric tests that drive the credits, profile, password, phone, photo and about screens
 * while reading and writing the stub API's records directly. Each test registers and signs in Bob,
 * builds MainActivity or a screen, and acts by clicking and typing. It then waits for a toast, a
 * view or a stub record to change, because the app's requests finish asynchronously. Stub lists
 * such as payments, spending and sms serve both to set up cases and to check what the server
 * received.
 */
package com.lorvalor.tia;

import static com.lorvalor.tia.TestSupport.api;
import static com.lorvalor.tia.TestSupport.click;
import static com.lorvalor.tia.TestSupport.text;
import static com.lorvalor.tia.TestSupport.type;
import static com.lorvalor.tia.TestSupport.waitForStart;
import static com.lorvalor.tia.TestSupport.waitForToast;
import static com.lorvalor.tia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.lorvalor.tia.auth.Login;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.fragments.Settings;
import com.lorvalor.tia.myprofile.ChangePasswordActivity;
import com.lorvalor.tia.myprofile.CreditHistory;
import com.lorvalor.tia.myprofile.PhotosActivity;
import com.lorvalor.tia.myprofile.ProfileUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import stubserver.Api;

import static org.robolectric.Shadows.shadowOf;

/** Credits and account settings, from their screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * This is set by each test's sign-in so that later steps can read and change the stub's record
     * of Bob.
     */
    Api.User bob;

    /**
     * Registers and signs Bob in, then builds MainActivity through create, start and resume so its
     * settings views can be clicked.
     */
    MainActivity settings() {
        bob = TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Adds an already-paid credits payment straight into the stub, so balance and history count it
     * as a finished purchase.
     */
    void paidCredits(int credits) {
        Api.Payment payment = new Api.Payment();
        payment.kind = "credits";
        payment.user = bob.id;
        payment.credits = credits;
        payment.paid = true;
        api().payments.add(payment);
    }

    @Test
    public void settingsShowsTheCreditBalance() {
        bob = TestSupport.signIn(TestSupport.register("Bob", "+254700000002", "1", "2"));
        paidCredits(3);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The balance comes from an asynchronous request, and its container stays hidden until
        // that request returns.
        waitUntil(() -> Settings.creditsContainer.getVisibility() == View.VISIBLE);
        assertEquals("3 Credits", Settings.credits.getText().toString());
    }

    @Test
    public void creditHistoryListsPurchasesAndSpendingOrSaysThereAreNone() {
        MainActivity main = settings();
        click(main, R.id.creditHistory);
        // waitForStart yields the intent MainActivity started, so the screen is built just as the
        // click opened it.
        CreditHistory history = Robolectric.buildActivity(CreditHistory.class, waitForStart(main, CreditHistory.class)).setup().get();
        // The first load, with no payments, shows the no-credits panel.
        waitUntil(() -> CreditHistory.noCredits.getVisibility() == View.VISIBLE);
        paidCredits(10);
        api().spending.add(new Object[]{bob.id, "Super Like for Ann", 5, new Date()});
        // A fresh CreditHistory reloads after a purchase of 10 and a spending of 5. That gives two
        // rows and a balance of 10 − 5 = 5.
        Robolectric.buildActivity(CreditHistory.class).setup();
        waitUntil(() -> CreditHistory.creditContainer.getChildCount() == 2);
        assertEquals("5", CreditHistory.credits.getText().toString());
        assertEquals(View.GONE, CreditHistory.noCredits.getVisibility());
    }

    @Test
    public void buyingCreditsOpensAPaymentThatCountsOncePaid() {
        settings();
        CreditHistory history = Robolectric.buildActivity(CreditHistory.class).setup().get();
        click(history, R.id.buyCredits);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.amount) != null);
        Dialog buy = ShadowDialog.getLatestDialog();
        ((EditText) buy.findViewById(R.id.amount)).setText("0");
        // An amount of 0 hides the buy button.
        assertEquals(View.GONE, buy.findViewById(R.id.buy).getVisibility());
        ((EditText) buy.findViewById(R.id.amount)).setText("4");
        // Four credits cost KES 40.00, so in this setup each credit costs 10.
        assertEquals("KES 40.00", text(buy.findViewById(R.id.amount).getRootView(), R.id.amountToPay));
        buy.findViewById(R.id.buy).performClick();
        waitUntil(() -> TestSupport.dialogMessage().contains("KES 40"));
        // The payment is open but unpaid, so the stub still gives a balance of 0.
        assertEquals(0, api().balance(bob));
        // Marking the stored payment paid makes the next load count it, giving one history row and
        // a balance of 4.
        api().payments.get(0).paid = true;
        Robolectric.buildActivity(CreditHistory.class).setup();
        waitUntil(() -> CreditHistory.creditContainer.getChildCount() == 1);
        assertEquals("4", CreditHistory.credits.getText().toString());
    }

    ProfileUpdateActivity openProfileEditor(MainActivity main) {
        click(main, R.id.updateProfile);
        return Robolectric.buildActivity(ProfileUpdateActivity.class, waitForStart(main, ProfileUpdateActivity.class)).setup().get();
    }

    @Test
    public void updatedProfileComesBackFromTheServer() {
        MainActivity main = settings();
        ProfileUpdateActivity editor = openProfileEditor(main);
        assertTrue(((Switch) editor.findViewById(R.id.womenSwitch)).isChecked());
        type(editor, R.id.username, "Kamau Wanjirũ");
        type(editor, R.id.bio, "Plays chess");
        click(editor, R.id.update);
        waitForToast("Profile updated Successfully");
        // The name in the stub shows that the update reached the server. Reopening the editor then
        // checks the local database and the refilled bio.
        assertEquals("Kamau Wanjirũ", bob.name);
        openProfileEditor(main);
        assertEquals("Kamau Wanjirũ", Tia.userCRUD.getUser(SqlDatabaseHelper.USER_NAME));
        assertEquals("Plays chess", ProfileUpdateActivity.bio.getText().toString());
    }

    @Test
    public void profileEditorKeepsOnePreferenceAndRefusesUnder18() {
        MainActivity main = settings();
        ProfileUpdateActivity editor = openProfileEditor(main);
        Switch women = editor.findViewById(R.id.womenSwitch);
        women.setChecked(false);
        // Unchecking the switch is undone with a toast, which keeps a preference on.
        waitForToast("You have to select at least one Option");
        assertTrue(women.isChecked());
        click(editor, R.id.date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2015, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date callback run before update is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(editor, R.id.update);
        waitForToast("You have to be Atleast 18yrs");
        // The refused update leaves the stub's birth date at its registration value.
        assertEquals("12/3/1995", bob.dob);
    }

    @Test
    public void changePasswordChecksTheCurrentOneAndTheNewOneLogsIn() {
        MainActivity main = settings();
        click(main, R.id.changePassword);
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, waitForStart(main, ChangePasswordActivity.class)).setup().get();
        type(screen, R.id.current, "wrong1");
        type(screen, R.id.newPassword, "newpass1");
        type(screen, R.id.confirmPassword, "newpass2");
        click(screen, R.id.update);
        // The mismatch is caught before the current password is checked at all.
        waitForToast("Passwords do not Match");
        type(screen, R.id.confirmPassword, "newpass1");
        click(screen, R.id.update);
        waitForToast("Current Password is wrong");
        // "secret1" is Bob's password, the same one used to log in later in this file.
        type(screen, R.id.current, "secret1");
        click(screen, R.id.update);
        waitForToast("Password Updated");
        Tia.userCRUD.logout();
        // Logging out and back in with the new password shows the server stored it.
        waitForStart(SignInTest.logIn(null, "+254700000002", "newpass1"), MainActivity.class);
    }

    @Test
    public void changePhoneNeedsTheCodeSentToTheNewNumber() {
        settings();
        ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        ChangePasswordActivity screen = controller.get();
        type(screen, R.id.updatePhone_, "+254711111111");
        click(screen, R.id.updatePhone);
        waitForToast("Enter Code Sent");
        // Leaving to read the text and coming back keeps the code row.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearOtp).getVisibility());
        click(screen, R.id.resendOPT);
        // Waits until the resend reaches the stub, whose text count covers the whole test.
        waitUntil(() -> api().sms.size() == 3);
        type(screen, R.id.opt, "0000x");
        click(screen, R.id.updatePhone);
        waitForToast("Invalid Code");
        // bob.phoneOtp holds the code the stub generated for the new number.
        type(screen, R.id.opt, bob.phoneOtp);
        click(screen, R.id.updatePhone);
        waitForToast("Phone Number Updated");
        assertEquals("+254711111111", bob.phone);
        Tia.userCRUD.logout();
        waitForStart(SignInTest.logIn(null, "+254711111111", "secret1"), MainActivity.class);
    }

    @Test
    public void profilePhotoIsUploadedAndShown() throws Exception {
        MainActivity main = settings();
        click(main, R.id.changeProfilePhoto);
        SignUpTest.pickPhoto(main, Color.BLUE);
        // The first wait is for the stub to store the upload. The second is for the local user
        // row's picture to end with that stored name.
        waitUntil(() -> bob.profPic != null);
        waitUntil(() -> Tia.userCRUD.getUser(SqlDatabaseHelper.USER_PIC).endsWith(bob.profPic));
    }

    @Test
    public void myPhotosShowsTheAlbum() {
        MainActivity main = settings();
        bob.album.add("gift1.png");
        bob.album.add("gift2.png");
        click(main, R.id.photos);
        Robolectric.buildActivity(PhotosActivity.class, waitForStart(main, PhotosActivity.class)).setup();
        // The album names are added to the stub before opening. Slot two passes only once Picasso
        // has set its own drawable there, which the class name tells apart from any other
        // drawable.
        waitUntil(() -> PhotosActivity.two.getDrawable() != null && PhotosActivity.two.getDrawable().getClass().getName().contains("Picasso"));
    }

    @Test
    public void aboutShowsTheApp() {
        MainActivity main = settings();
        click(main, R.id.about);
        About about = Robolectric.buildActivity(About.class, waitForStart(main, About.class)).setup().get();
        // "TIA" is the same text as APP_NAME.
        assertEquals("TIA", text(about.getWindow().getDecorView(), R.id.appName));
    }
}
