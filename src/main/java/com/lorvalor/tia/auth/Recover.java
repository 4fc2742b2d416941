/*
 * Collects a phone number and starts a password-recovery request. The field is prefilled from the
 * PHONE_NUMBER extra when one is passed. A tap checks that the field has a value and that the
 * network is available, then runs forgotPasswordAsync with this activity; any failed check shows a
 * toast instead. phone is public static, so it is reachable without an instance of this activity.
 */
package com.lorvalor.tia.auth;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.forgotPasswordAsync;
import com.lorvalor.tia.utilities.ConstantValues;

public class Recover extends AppCompatActivity {

    Button recover;
    public static EditText phone;
    Bundle extras = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recover);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(new
                ColorDrawable(Color.parseColor("#4fc5cf")));

        phone = findViewById(R.id.phone);
        recover = findViewById(R.id.recover);

        // Null when the activity is launched without extras, leaving the field empty.
        extras = getIntent().getExtras();

        if(extras != null){
            phone.setText(extras.getString(ConstantValues.PHONE_NUMBER));
        }

        recover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filled-field check comes before connectivity, and every tap that passes both
                // starts a new request.
                if(Tia.formFunctions.hasValue(phone)){
                    if (Tia.networkTools.checkConnectivity()) {
                        new forgotPasswordAsync(Recover.this).execute();
                    } else {
                        Toast.makeText(Recover.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Recover.this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow finishes the activity; the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
