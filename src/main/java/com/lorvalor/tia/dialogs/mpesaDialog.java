package com.lorvalor.tia.dialogs;

import android.content.Context;

import com.lorvalor.tia.utilities.ConstantValues;

/**
 * M-Pesa pay-bill instructions for a payment the server has opened: the account to pay to and the
 * amount. Callers make it non-cancelable, so its OK button closes it.
 */
public class mpesaDialog extends introDialog {

    public mpesaDialog(Context context, String account, String amount) {
        super(context, "Pay with M-Pesa", "Go to M-Pesa, Lipa na M-Pesa, Pay Bill.\n\nAccount: " + account
                + "\nAmount: " + ConstantValues.SHILLINGS + " " + amount
                + "\n\nYou will be notified once the payment is received.");
    }
}
