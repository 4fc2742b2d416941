/*
 * Shows a dialog with a title, a message and a shaking image. The text comes from the static
 * title_ and message_ fields, which onCreate reads once when the dialog is built. Placeholder text
 * is used unless both fields are non-null. Both constructors store the context used to load the
 * animation.
 */
package com.lorvalor.tia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.R;

public class progressDialog extends Dialog implements View.OnClickListener {

    DisplayMetrics metrics;
    TextView title, message;
    /**
     * Static, so a value set for one dialog stays for every later one until it is changed.
     */
    public static String title_, message_;

    WindowManager.LayoutParams lp;
    ImageView holdingBriefImg;

    public progressDialog(Context context) {
        super(context);
        this.context = context;
        lp = new WindowManager.LayoutParams();

        metrics = context.getResources().getDisplayMetrics();
    }


    public progressDialog(AppCompatActivity context) {
        super(context);
        this.context = context;
        lp = new WindowManager.LayoutParams();
        metrics = context.getResources().getDisplayMetrics();

    }

    Context context;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);

        holdingBriefImg = (ImageView) findViewById(R.id.holdingBriefImg);
        title = (TextView) findViewById(R.id.title);
        message = (TextView) findViewById(R.id.message);

        // If only one of the two is set, both fall back to placeholders.
        if (title_ != null && message_ != null) {
            title.setText(title_);
            message.setText(message_);
        } else {
            title.setText("Title");
            message.setText("Dialog Sample Message");
        }

        // Loads the shake animation through the stored context and starts it on the image as soon
        // as the dialog is created.
        Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.logo_shake);
        holdingBriefImg.startAnimation(shakeAnimation);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

}
