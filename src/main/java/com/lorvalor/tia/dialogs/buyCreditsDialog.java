/*
 * Collects a credit count, prices it as ViewProfile.AMOUNT times that count, and launches
 * purchaseCredits on Buy. The watcher and the click handler communicate through the static
 * ViewProfile.CREDIT_AMOUNT. The watcher writes the typed text on every positive entry, and the
 * click handler passes that field to the task. The price line and Buy button appear when the text
 * parses to a positive integer and disappear otherwise.
 */
package com.lorvalor.tia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.purchaseCredits;
import com.lorvalor.tia.profile.ViewProfile;
import com.lorvalor.tia.utilities.ConstantValues;
import com.lorvalor.tia.utilities.Utilities;

public class buyCreditsDialog extends Dialog implements
        View.OnClickListener {
    DisplayMetrics metrics;

    LinearLayout cancel;
    Context context;
    EditText amount;
    TextView amountToPay;
    Button buy;


    WindowManager.LayoutParams lp;

    /**
     * The stored context is used later for the purchase task and the offline toast.
     */
    public buyCreditsDialog(Context context) {
        super(context);
        this.context = context;
        lp = new WindowManager.LayoutParams();

        metrics = context.getResources().getDisplayMetrics();

    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        // Must precede setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buy_credits);

        cancel = (LinearLayout) findViewById(R.id.cancel);
        amount = (EditText) findViewById(R.id.amount);
        amountToPay = (TextView) findViewById(R.id.amountToPay);
        buy = (Button) findViewById(R.id.buy);

        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {


                    // The length check keeps Integer.valueOf away from empty text. Zero and
                    // negatives go to the else branch. Non-numeric or out-of-int-range text
                    // throws, and the catch only logs it.
                    if (s.toString().length() > 0 && Integer.valueOf(s.toString()) > 0) {

                        // For example, entering "5" shows AMOUNT * 5 in currency format.
                        amountToPay.setText(
                                Utilities.toCurrencyFormat((ViewProfile.AMOUNT * Integer
                                        .valueOf(s.toString())))
                        );
                        // Saves the text exactly as entered, not the parsed value.
                        ViewProfile.CREDIT_AMOUNT = s.toString();

                        amountToPay.setVisibility(View.VISIBLE);
                        buy.setVisibility(View.VISIBLE);


                    } else {
                        // Resets the price text before hiding it.
                        amountToPay.setText(ConstantValues.SHILLINGS + " 0.00");

                        amountToPay.setVisibility(View.GONE);
                        buy.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    Log.d("NUM_ERROR", e.getMessage());
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });


        cancel.setOnClickListener(this);
        buy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;

            case R.id.buy:

                // Offline taps keep the dialog open and show a short toast instead.
                if (Tia.networkTools.checkConnectivity()) {

                    dismiss();
                    // Uses the static field's value at the moment of the click.
                    new purchaseCredits(context, ViewProfile.CREDIT_AMOUNT).execute();

                } else
                    Toast.makeText(context, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                break;
        }

    }


}
