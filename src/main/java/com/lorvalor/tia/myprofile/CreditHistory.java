/*
 * Shows the user's credit history and offers a way to buy credits. When online, onCreate fetches
 * the list with getMyCreditsTwo. When offline, it shows the noInternet placeholder, and tapping
 * that placeholder retries the fetch. The buy button and the noCredits placeholder both start
 * getCreditRateTwo. Views and layout values are public static fields shared across the process and
 * replaced by each onCreate, and MyFirebaseMessagingService opens this screen for credit-purchase
 * notifications.
 */
package com.lorvalor.tia.myprofile;

import static com.lorvalor.tia.Tia.networkTools;
import static com.lorvalor.tia.Tia.userCRUD;
import static com.lorvalor.tia.utilities.ConstantValues.ACTION_BAR_COLOR;
import static com.lorvalor.tia.utilities.ConstantValues.ERROR_INTERNET;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorvalor.tia.R;
import com.lorvalor.tia.Welcome;
import com.lorvalor.tia.async.getCreditRateTwo;
import com.lorvalor.tia.async.getMyCreditsTwo;

public class CreditHistory extends AppCompatActivity {
    public static int AMOUNT;
    public static String CREDIT_AMOUNT;
    public static LinearLayout creditContainer;
    public static CoordinatorLayout container;
    FloatingActionButton buyCredits;
    public static TextView credits, zero;
    /**
     * lp is only filled in here; this class does not apply it to any window.
     */
    public static DisplayMetrics metrics;
    public static WindowManager.LayoutParams lp;
    public static RelativeLayout noInternet, noCredits, progressLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_history);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Credit History");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ACTION_BAR_COLOR)));

        lp = new WindowManager.LayoutParams();
        metrics = getResources().getDisplayMetrics();
        // Full screen width in pixels, which the factor 1 leaves unchanged. For example, a screen
        // 1080 px wide gives lp.width 1080.
        lp.width = metrics.widthPixels * 1;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        buyCredits = (FloatingActionButton) findViewById(R.id.buyCredits);
        credits = (TextView) findViewById(R.id.credits);
        zero = (TextView) findViewById(R.id.zero);
        container = (CoordinatorLayout) findViewById(R.id.container);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        noInternet = (RelativeLayout) findViewById(R.id.noInternet);
        noCredits = (RelativeLayout) findViewById(R.id.noCredits);
        creditContainer = (LinearLayout) findViewById(R.id.creditContainer);


        buyCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkTools.checkConnectivity()) {
                    new getCreditRateTwo(CreditHistory.this).execute();
                } else {
                    Toast.makeText(CreditHistory.this, ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Hidden up front on both paths, and nothing in this class shows it again.
        noCredits.setVisibility(View.GONE);

        // When online, both placeholders are hidden and the fetch starts. This class does not
        // change the views after starting it.
        if (networkTools.checkConnectivity()) {
            noInternet.setVisibility(View.GONE);
            zero.setVisibility(View.GONE);
            new getMyCreditsTwo(this).execute();
        } else {

            // When offline, only the noInternet placeholder stays visible.
            zero.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
            noCredits.setVisibility(View.GONE);
            Toast.makeText(this, ERROR_INTERNET, Toast.LENGTH_SHORT).show();
        }

        // Tapping the offline placeholder retries loading the credits
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkTools.checkConnectivity()) {
                    noInternet.setVisibility(View.GONE);
                    zero.setVisibility(View.GONE);
                    new getMyCreditsTwo(CreditHistory.this).execute();
                } else {
                    // A failed retry keeps the placeholder shown so it can be tapped again.
                    zero.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(CreditHistory.this, ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The empty-state placeholder starts the same purchase flow as the buy button.
        noCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkTools.checkConnectivity()) {
                    new getCreditRateTwo(CreditHistory.this).execute();
                } else {
                    Toast.makeText(CreditHistory.this, ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs after the fetch has started. Welcome opens on top without finishing this activity,
        // so Back returns here.
        if (!userCRUD.userExists()) {
            startActivity(new Intent(this, Welcome.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow closes this screen.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the bar shows only the up arrow.
        return true;
    }

}
