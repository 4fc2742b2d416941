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
import com.lorvalor.tia.async.rejectRequest;
import com.lorvalor.tia.utilities.ConstantValues;

/**
 * Asks before answering the phone-number request of the profile shown; Yes runs rejectRequest.
 */
public class rejectRequestDialog extends Dialog {

    AppCompatActivity activity;

    public rejectRequestDialog(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);

        ((TextView) findViewById(R.id.title)).setText("Reject Request");
        ((TextView) findViewById(R.id.message)).setText("Decline this match's request for your phone number?");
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
                    new rejectRequest(activity).execute();
                } else {
                    Toast.makeText(activity, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
