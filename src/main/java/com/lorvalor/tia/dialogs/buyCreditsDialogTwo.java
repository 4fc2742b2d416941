/*
 * Takes a credit count, shows CreditHistory.AMOUNT times that count as currency, and starts
 * purchaseCreditsTwo when Buy is pressed. State passes from the text watcher to the click handler
 * only via the static CreditHistory.CREDIT_AMOUNT. Each edit that parses to a positive integer
 * stores the raw text there, and the Buy click reads it when launching the task. Any other edit
 * hides the price and the Buy button.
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
import com.lorvalor.tia.async.purchaseCreditsTwo;
import com.lorvalor.tia.myprofile.CreditHistory;
import com.lorvalor.tia.utilities.ConstantValues;
import com.lorvalor.tia.utilities.Utilities;

public class buyCreditsDialogTwo extends Dialog implements
        View.OnClickListener {
    DisplayMetrics metrics;

    LinearLayout cancel;
    Context context;
    EditText amount;
    TextView amountToPay;
    Button buy;


    WindowManager.LayoutParams lp;

    /**
     * The context is kept for purchaseCreditsTwo and for the toast shown when offline.
     */
    public buyCreditsDialogTwo(Context context) {
        super(context);
        this.context = context;
        lp = new WindowManager.LayoutParams();

        metrics = context.getResources().getDisplayMetrics();

    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        // Must run before setContentView, since Android refuses feature requests once content is
        // set.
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


                    // Empty input short-circuits before parsing. "0" and negative values fail the
                    // positive check. Text that Integer.valueOf cannot parse, including values
                    // past the int range, throws and is only logged by the catch below.
                    if (s.toString().length() > 0 && Integer.valueOf(s.toString()) > 0) {

                        // For example, "3" displays AMOUNT * 3, and "03" parses to 3 as well.
                        amountToPay.setText(
                                Utilities.toCurrencyFormat((CreditHistory.AMOUNT * Integer
                                        .valueOf(s.toString())))
                        );
                        // Keeps the raw string, so "03" is passed on unchanged.
                        CreditHistory.CREDIT_AMOUNT = s.toString();

                        amountToPay.setVisibility(View.VISIBLE);
                        buy.setVisibility(View.VISIBLE);


                    } else {
                        // Resets the total text to a zero amount before both views are hidden.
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

                // When there is no connection the dialog is not dismissed; the user sees a toast
                // and can retry.
                if (Tia.networkTools.checkConnectivity()) {

                    dismiss();
                    // Reads the static field at click time rather than the EditText.
                    new purchaseCreditsTwo(context, CreditHistory.CREDIT_AMOUNT).execute();

                } else
                    Toast.makeText(context, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                break;
        }

    }


}
