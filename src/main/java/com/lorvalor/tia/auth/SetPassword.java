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
import com.lorvalor.tia.async.stepThree;
import com.lorvalor.tia.utilities.ConstantValues;

/**
 * Sign-up step 3: the password, typed twice; stepThree sends the confirmation field.
 */
public class SetPassword extends AppCompatActivity {

    EditText password;
    public static EditText confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4fc5cf")));

        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.confirmPassword);

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tia.formFunctions.hasValue(password, confirmPassword)) {
                    Toast.makeText(SetPassword.this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                } else if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
                    Toast.makeText(SetPassword.this, ConstantValues.PASSWORD_MISMATCH, Toast.LENGTH_SHORT).show();
                } else if (!Tia.networkTools.checkConnectivity()) {
                    Toast.makeText(SetPassword.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                } else {
                    new stepThree(SetPassword.this).execute();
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
