package com.lorvalor.tia.dialogs;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.async.rejectRequest;

/**
 * Asks before declining the phone-number request of the profile shown; Yes runs rejectRequest.
 */
public class rejectRequestDialog extends acceptRequestDialog {

    public rejectRequestDialog(AppCompatActivity activity) {
        super(activity, "Reject Request", "Decline this match's request for your phone number?");
    }

    @Override
    protected void answer() {
        new rejectRequest(activity).execute();
    }
}
