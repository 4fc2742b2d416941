package com.lorvalor.tia.auth;

import android.content.Intent;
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
import com.lorvalor.tia.async.loginAsync;
import com.lorvalor.tia.utilities.ConstantValues;

/**
 * Log in with phone and password. loginAsync reads the two static fields.
 */
public class Login extends AppCompatActivity {

    public static EditText phone, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Log In");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4fc5cf")));

        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);

        // forgotPasswordAsync passes the phone whose password was just reset.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phone.setText(extras.getString(ConstantValues.PHONE_NUMBER));
        }

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tia.formFunctions.hasValue(phone, password)) {
                    Toast.makeText(Login.this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                } else if (!Tia.networkTools.checkConnectivity()) {
                    Toast.makeText(Login.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                } else {
                    new loginAsync(Login.this).execute();
                }
            }
        });
        findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, Recover.class);
                intent.putExtra(ConstantValues.PHONE_NUMBER, phone.getText().toString());
                startActivity(intent);
            }
        });
        findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, NameNumberAge.class));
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
