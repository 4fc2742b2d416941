package com.lorvalor.tia.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.acceptRequest;
import com.lorvalor.tia.utilities.ConstantValues;

/**
 * Asks before sharing the phone number that the profile shown has asked for; Yes runs
 * acceptRequest.
 */
public class acceptRequestDialog extends introDialog {

    AppCompatActivity activity;

    public acceptRequestDialog(AppCompatActivity activity) {
        this(activity, "Accept Request", "Share your phone number with this match?");
    }

    acceptRequestDialog(AppCompatActivity activity, String title, String question) {
        super(activity, title, question);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        ((TextView) findViewById(R.id.ok)).setText("Yes");
        findViewById(R.id.cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onOk() {
        if (Tia.networkTools.checkConnectivity()) {
            dismiss();
            answer();
        } else {
            Toast.makeText(activity, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
        }
    }

    protected void answer() {
        new acceptRequest(activity).execute();
    }
}
