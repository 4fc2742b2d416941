/*
 * Shows the gifts for one profile in a dialog with a banner ad. onCreate checks connectivity
 * first. When online, it shows giftContainer and starts a getGifts task with the activity and this
 * dialog. When offline, it shows the noInternet panel. The user ID and the three container views
 * are static, so code elsewhere can reach them without a reference to the dialog. Each new dialog
 * overwrites them: the ID in its constructor, the views in onCreate. Cancel and the close icon
 * both just dismiss.
 */
package com.lorvalor.tia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.getGifts;

public class giftsDialog extends Dialog implements
        View.OnClickListener {
    AppCompatActivity appCompatActivity;
    DisplayMetrics metrics;
    LinearLayout cancel;
    Context context;
    ImageView close;

    public static String profileUserID;
    AdView adView;

    public static FlexboxLayout giftContainer;
    public static RelativeLayout progressLayout;
    public static RelativeLayout noInternet;

    WindowManager.LayoutParams lp;

    /**
     * The cast below throws ClassCastException unless the context is an AppCompatActivity, which
     * getGifts receives in onCreate.
     */
    public giftsDialog(Context context, String userID) {
        super(context);
        this.context = context;
        lp = new WindowManager.LayoutParams();

        metrics = context.getResources().getDisplayMetrics();
        // Written at construction, before onCreate, so the static ID is already set when the gifts
        // task starts.
        profileUserID = userID;

        appCompatActivity = (AppCompatActivity) context;
    }

    /**
     * Takes the activity directly, so no cast is needed.
     */
    public giftsDialog(AppCompatActivity activity, String userID) {
        super(activity);
        this.context = activity;
        appCompatActivity = activity;

        lp = new WindowManager.LayoutParams();

        metrics = context.getResources().getDisplayMetrics();
        profileUserID = userID;

    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gifts_dialog);

        cancel = (LinearLayout) findViewById(R.id.cancel);
        giftContainer = (FlexboxLayout) findViewById(R.id.giftContainer);
        close = (ImageView) findViewById(R.id.close);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        noInternet = (RelativeLayout) findViewById(R.id.noInternet);
        adView = (AdView) findViewById(R.id.adView);

        // The progress layout is hidden in both branches.
        if (Tia.networkTools.checkConnectivity()) {

            giftContainer.setVisibility(View.VISIBLE);
            noInternet.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            //proceed to load gifts//

            new getGifts(appCompatActivity, this).execute();

        } else {

            giftContainer.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);

        }


        // The ad is requested whether or not the device is online.
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("AD_ERROR", "LOADED");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AD_ERROR", String.valueOf(errorCode));
            }

            @Override
            public void onAdOpened() {
                Log.d("AD_ERROR", "OPENED");
            }

            @Override
            public void onAdClicked() {
                Log.d("AD_ERROR", "CLICKED");
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                Log.d("AD_ERROR", "CLOSED");
            }

        });

        // Both controls route to onClick, where each one dismisses the dialog.
        cancel.setOnClickListener(this);
        close.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;

            case R.id.close:
                dismiss();
                break;
        }

    }

}
