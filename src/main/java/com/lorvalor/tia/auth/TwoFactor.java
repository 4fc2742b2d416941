package com.lorvalor.tia.auth;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.resendCode;
import com.lorvalor.tia.async.stepTwo;
import com.lorvalor.tia.utilities.ConstantValues;

/**
 * Sign-up step 2: the code sent by SMS, which stepTwo reads from the static field.
 */
public class TwoFactor extends AppCompatActivity {

    public static EditText smsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two_factor);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4fc5cf")));

        smsCode = findViewById(R.id.smsCode);

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tia.formFunctions.hasValue(smsCode)) {
                    Toast.makeText(TwoFactor.this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                } else if (!Tia.networkTools.checkConnectivity()) {
                    Toast.makeText(TwoFactor.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                } else {
                    new stepTwo(TwoFactor.this).execute();
                }
            }
        });
        findViewById(R.id.resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tia.networkTools.checkConnectivity()) {
                    new resendCode(TwoFactor.this).execute();
                } else {
                    Toast.makeText(TwoFactor.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
