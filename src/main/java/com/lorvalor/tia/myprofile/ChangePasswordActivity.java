/*
 * Screen for changing the account password and phone number. The password button checks
 * connectivity, checks that all three fields are filled and checks that the new password equals
 * its confirmation, then runs changePassword. The phone button stores the typed number in the
 * static phoneNumber. Depending on the static phoneSent flag, it then runs changePhone to request
 * an OTP or confirmOTP to check it, and resendOPT repeats the request through resendOTP. Views,
 * the number and the flag are public static fields shared across the process, and each new
 * screen's onCreate replaces the views.
 */
package com.lorvalor.tia.myprofile;

import static com.lorvalor.tia.Tia.formFunctions;
import static com.lorvalor.tia.Tia.networkTools;
import static com.lorvalor.tia.utilities.ConstantValues.ACTION_BAR_COLOR;
import static com.lorvalor.tia.utilities.ConstantValues.ERROR_INTERNET;
import static com.lorvalor.tia.utilities.ConstantValues.FILL_IN_ALL_FIELDS_ERROR;
import static com.lorvalor.tia.utilities.ConstantValues.PASSWORD_MISMATCH;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.R;
import com.lorvalor.tia.async.changePassword;
import com.lorvalor.tia.async.changePhone;
import com.lorvalor.tia.async.confirmOTP;
import com.lorvalor.tia.async.resendOTP;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * These static view references stay set after the screen closes, until the next onCreate
     * reassigns them.
     */
    public static EditText current, newPassword, confirmPassword, updatePhone_, opt;
    Button update, updatePhone;
    /**
     * Set on each phone-update tap. Resend works only once it is non-null, and because it is
     * static it carries over to later screens in the same process.
     */
    public static String phoneNumber;
    /**
     * When false, the next phone-update tap requests an OTP. When true, it confirms the typed
     * code. It is reset when the screen is created.
     */
    public static boolean phoneSent;
    public static LinearLayout linearOtp;
    TextView resendOPT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_layout);

        // These calls assume the theme supplies an action bar. Without one, getSupportActionBar
        // returns null and onCreate throws.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Change Password / Phone");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ACTION_BAR_COLOR)));

        current = (EditText) findViewById(R.id.current);
        newPassword = (EditText) findViewById(R.id.newPassword);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        updatePhone_ = (EditText) findViewById(R.id.updatePhone_);
        opt = (EditText) findViewById(R.id.opt);
        linearOtp = (LinearLayout) findViewById(R.id.linearOtp);
        resendOPT = (TextView) findViewById(R.id.resendOPT);

        update = (Button) findViewById(R.id.update);
        updatePhone = (Button) findViewById(R.id.updatePhone);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the fields, so an offline tap always shows the
                // internet error first.
                if (networkTools.checkConnectivity()) {
                    if (formFunctions.hasValue(current,newPassword,confirmPassword)) {
                        // The comparison is made after trimming and is case-sensitive: "secret "
                        // matches "secret", but "Secret" does not.
                        if (newPassword.getText().toString().trim().equals(confirmPassword.getText().toString().trim())) {
                            new changePassword(ChangePasswordActivity.this).execute();
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, PASSWORD_MISMATCH, Toast.LENGTH_SHORT).show();
                        }
                    }  else {
                        Toast.makeText(ChangePasswordActivity.this, FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }

            }
        });

        updatePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkTools.checkConnectivity()) {
                    if (networkTools.checkConnectivity()) {
                        // Only hasValue is checked here, and the number is stored as typed,
                        // without the trim used for passwords.
                        if (formFunctions.hasValue(updatePhone_)) {
                            phoneNumber = updatePhone_.getText().toString();
                            // First tap requests an OTP, a later tap confirms it
                            if (!phoneSent) {
                                new changePhone(ChangePasswordActivity.this).execute();
                            } else {
                                new confirmOTP(ChangePasswordActivity.this).execute();
                            }
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }

            }
        });

        resendOPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkTools.checkConnectivity()) {
                    // With no stored number, the tap does nothing and shows no message.
                    if (phoneNumber != null) {
                        new resendOTP(ChangePasswordActivity.this).execute();
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A new screen hides the OTP row and starts the phone flow, so its first tap requests an
        // OTP. Leaving to read the code and coming back keeps the row.
        linearOtp.setVisibility(View.GONE);
        phoneSent = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Checks run in order: fields filled, then connectivity, then a match ignoring case, then
        // a length of at least 6. The first failure shows a toast, and an entry that passes every
        // check shows nothing here.
        int id = item.getItemId();
        if (id == R.id.save) {
            if (formFunctions.hasValue(current, newPassword, confirmPassword)) {
                if (networkTools.checkConnectivity()) {
                    if (newPassword.getText().toString().trim().equalsIgnoreCase(confirmPassword.getText().toString().trim())) {
                        if (newPassword.getText().toString().trim().length() < 6) {
                            Toast.makeText(this, "Password Has To Have 6 or More Characters", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "The Two Passwords Do Not Match", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
            }
        }
        else if (id == android.R.id.home) {
            // The up arrow closes this screen.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the bar carries only the up arrow.
        return true;
    }

}
