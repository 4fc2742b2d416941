/*
 * Lets the user type a whole number of credits, shows the price as DiscoverFragment.AMOUNT times
 * that number, and starts a purchaseCredits task when Buy is tapped. The text watcher and the
 * click handler share state through the static DiscoverFragment.CREDIT_AMOUNT: each positive entry
 * writes the typed text there, and the Buy click reads it back. The price and the Buy button are
 * shown after an edit that parses to a positive integer and hidden after any other edit.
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
import com.lorvalor.tia.fragments.DiscoverFragment;
import com.lorvalor.tia.utilities.ConstantValues;
import com.lorvalor.tia.utilities.Utilities;

public class buyCardCreditsDialog extends Dialog implements
        View.OnClickListener {
    DisplayMetrics metrics;

    LinearLayout cancel;
    Context context;
    EditText amount;
    TextView amountToPay;
    Button buy;


    WindowManager.LayoutParams lp;

    /**
     * Keeps the context because the Buy handler hands it to purchaseCredits and uses it for the
     * no-connection toast.
     */
    public buyCardCreditsDialog(Context context) {
        super(context);
        this.context = context;
        lp = new WindowManager.LayoutParams();

        metrics = context.getResources().getDisplayMetrics();

    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        // Android requires the window feature to be requested before content is set, so this must
        // stay ahead of setContentView.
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


                    // Empty text stops at the length test before Integer.valueOf runs. "0" or "-3"
                    // parse but fail the positive test and take the else branch. Text that is not
                    // an int, such as "99999999999", throws NumberFormatException, which the catch
                    // below logs, leaving the views unchanged.
                    if (s.toString().length() > 0 && Integer.valueOf(s.toString()) > 0) {

                        // For example, typing "12" formats AMOUNT * 12, and "007" parses as 7.
                        amountToPay.setText(
                                Utilities.toCurrencyFormat((DiscoverFragment.AMOUNT * Integer
                                        .valueOf(s.toString())))
                        );
                        // Stores the raw text rather than the parsed number, so "007" is kept as
                        // typed.
                        DiscoverFragment.CREDIT_AMOUNT = s.toString();

                        amountToPay.setVisibility(View.VISIBLE);
                        buy.setVisibility(View.VISIBLE);


                    } else {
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

                if (Tia.networkTools.checkConnectivity()) {

                    // Without connectivity the dialog stays open and only a toast appears, so the
                    // user can try again.
                    dismiss();
                    // Sends whatever CREDIT_AMOUNT holds at click time.
                    new purchaseCredits(context, DiscoverFragment.CREDIT_AMOUNT).execute();

                } else
                    Toast.makeText(context, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                break;
        }

    }


}
