package com.lorvalor.tia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvalor.tia.R;

/**
 * First-run tip on the Discover tab: a title, a message and OK. Callers make it non-cancelable,
 * so OK closes it.
 */
public class introDialog extends Dialog {

    String title_, message_;

    public introDialog(Context context, String title, String message) {
        super(context);
        this.title_ = title;
        this.message_ = message;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);

        ((TextView) findViewById(R.id.title)).setText(title_);
        ((TextView) findViewById(R.id.message)).setText(message_);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
    }

    protected void onOk() {
        dismiss();
    }
}
