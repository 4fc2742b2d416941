package com.lorvalor.tia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.auth.Login;
import com.lorvalor.tia.auth.NameNumberAge;

/**
 * Launcher screen. A stored user goes straight to MainActivity; anyone else chooses between
 * logging in and signing up.
 */
public class Welcome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Tia.userCRUD.userExists()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.welcome);
        getSupportActionBar().hide();

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Welcome.this, Login.class));
            }
        });
        findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Welcome.this, NameNumberAge.class));
            }
        });
    }
}
