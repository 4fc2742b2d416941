package com.lorvalor.tia.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.acceptRequest;
import com.lorvalor.tia.utilities.ConstantValues;

/**
 * Asks before answering the phone-number request of the profile shown; Yes runs acceptRequest.
 */
public class acceptRequestDialog extends Dialog {

    AppCompatActivity activity;

    public acceptRequestDialog(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);

        ((TextView) findViewById(R.id.title)).setText("Accept Request");
        ((TextView) findViewById(R.id.message)).setText("Share your phone number with this match?");
        ((TextView) findViewById(R.id.ok)).setText("Yes");
        findViewById(R.id.cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tia.networkTools.checkConnectivity()) {
                    dismiss();
                    new acceptRequest(activity).execute();
                } else {
                    Toast.makeText(activity, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
