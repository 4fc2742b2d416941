package com.lorvalor.tia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvalor.tia.R;
import com.lorvalor.tia.utilities.ConstantValues;

/**
 * M-Pesa pay-bill instructions for a payment the server has opened: the account to pay to and the
 * amount. Callers make it non-cancelable, so its OK button closes it.
 */
public class mpesaDialog extends Dialog {

    String account, amount;

    public mpesaDialog(Context context, String account, String amount) {
        super(context);
        this.account = account;
        this.amount = amount;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);

        ((TextView) findViewById(R.id.title)).setText("Pay with M-Pesa");
        ((TextView) findViewById(R.id.message)).setText("Go to M-Pesa, Lipa na M-Pesa, Pay Bill.\n\nAccount: " + account
                + "\nAmount: " + ConstantValues.SHILLINGS + " " + amount
                + "\n\nYou will be notified once the payment is received.");
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
