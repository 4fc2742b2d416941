/*
 * Displays one other user's profile and lets the viewer like, dislike, super like, share, request
 * or accept a phone number, call, or open report/unmatch options. onCreate binds views into public
 * static fields, reads intent extras into static strings, then picks which action buttons show
 * from the local match record, starts a bio load and a matches service when online, and queues
 * first-use spotlight tours. A single onClick dispatches every button by view id, and most network
 * actions are gated on the same connectivity check. The static fields are shared with the async
 * tasks and dialogs that receive this activity, and each new onCreate overwrites them.
 */
package com.lorvalor.tia.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.getBio;
import com.lorvalor.tia.async.publishChoice;
import com.lorvalor.tia.async.publishSuperLikeChoice;
import com.lorvalor.tia.async.requestNumber;
import com.lorvalor.tia.async.sendSuperLikeRequest;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.acceptRequestDialog;
import com.lorvalor.tia.dialogs.giftsDialog;
import com.lorvalor.tia.dialogs.rejectRequestDialog;
import com.lorvalor.tia.services.getMatchesService;
import com.lorvalor.tia.utilities.ConstantValues;
import com.wooplr.spotlight.prefs.PreferencesManager;
import com.wooplr.spotlight.utils.SpotlightSequence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener; every clickable view is routed through onClick below.
 */
public class ViewProfile extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static view references hold whatever the most recent onCreate found, so they point at the
     * newest ViewProfile instance.
     */
    public static TextView name, wants, prefers, bio, location, distance, viewImgs;
    public static DisplayMetrics metrics;
    public static WindowManager.LayoutParams lp;
    public static FloatingActionButton superlike, like, dislike, share,
            phoneRequest, acceptRequest, rejectRequestFAB, callPhone, gift;
    public static LinearLayout noInternet, bottomOptions,
            wantsLayout, preferLayout, bioLayout;
    public static LinearLayout bottomFabs;
    public static RelativeLayout distanceLayout;
    public static ScrollView scrollview;
    public static ImageView image;
    public static ProgressBar progressBar;
    /**
     * Filled from intent extras in onCreate only when extras exist; if a launch has no extras, the
     * values from an earlier launch remain.
     */
    public static String USER_ID, FROM_MATCHES_INTENT, MATCH_STATUS, REQUESTED_BY, SUPER_LIKE_INTENT, SUPER_LIKE_ID, CREDIT_AMOUNT,USER_NAME;
    /**
     * Static and created once with the class, so its contents persist across activity instances.
     */
    public static List<String> images = new ArrayList<>();
    AdView adView;
    public static int AMOUNT = 0;
    /**
     * Holds the launch intent's extras; null when the activity was started without any.
     */
    Bundle extras = null;

    /**
     * Its listener shows the ad after a delay once a load completes, and only after the "l"
     * spotlight has been displayed.
     */
    private InterstitialAd mInterstitialAd;

    @SuppressLint({"RestrictedApi", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content,
        // otherwise the framework throws; this lets the transparent action bar overlay the
        // profile.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_profile);
        getSupportActionBar().setElevation(0.0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shared layout params reused by the gift, accept and reject dialogs in onClick.
        lp = new WindowManager.LayoutParams();
        //adjust dialog layout
        metrics = getResources().getDisplayMetrics();
        // Width is the full screen width in pixels, for example 1080 on a 1080-pixel-wide display.
        lp.width = 1 * metrics.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        noInternet = (LinearLayout) findViewById(R.id.noInternet);
        bottomFabs = (LinearLayout) findViewById(R.id.bottomFabs);
        wantsLayout = (LinearLayout) findViewById(R.id.wantsLayout);
        preferLayout = (LinearLayout) findViewById(R.id.preferLayout);
        bioLayout = (LinearLayout) findViewById(R.id.bioLayout);
        bottomOptions = (LinearLayout) findViewById(R.id.bottomOptions);
        adView = (AdView) findViewById(R.id.adView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        image = (ImageView) findViewById(R.id.image);
        like = (FloatingActionButton) findViewById(R.id.like);
        gift = (FloatingActionButton) findViewById(R.id.gift);
        share = (FloatingActionButton) findViewById(R.id.share);
        dislike = (FloatingActionButton) findViewById(R.id.dislike);
        phoneRequest = (FloatingActionButton) findViewById(R.id.phoneRequest);
        acceptRequest = (FloatingActionButton) findViewById(R.id.acceptRequest);
        rejectRequestFAB = (FloatingActionButton) findViewById(R.id.rejectRequest);
        callPhone = (FloatingActionButton) findViewById(R.id.callPhone);
        superlike = (FloatingActionButton) findViewById(R.id.superlike);
        name = (TextView) findViewById(R.id.name);
        wants = (TextView) findViewById(R.id.wants);
        prefers = (TextView) findViewById(R.id.prefers);
        location = (TextView) findViewById(R.id.location);
        distance = (TextView) findViewById(R.id.distance);
        bio = (TextView) findViewById(R.id.bio);
        viewImgs = (TextView) findViewById(R.id.viewImgs);
        distanceLayout = (RelativeLayout) findViewById(R.id.distanceLayout);
        animate();

        // The gift button is hidden on every load, so its onClick case is not reachable from this
        // screen as set up here.
        gift.setVisibility(View.GONE);

        // Read before the visibility logic, since USER_ID decides which match record is consulted
        // below.
        extras = getIntent().getExtras();

        //disable fab buttons on load (show accordingly when intent has extras)
        acceptRequest.setVisibility(View.GONE);
        // Accept, reject and call start hidden and are shown only by the matching branch below.
        rejectRequestFAB.setVisibility(View.GONE);
        callPhone.setVisibility(View.GONE);

        //get extras passed to the activity
        if (extras != null) {
            // Each key is read with getString, so an absent key stores null in its field.
            USER_ID = extras.getString(SqlDatabaseHelper.USER_ID);
            FROM_MATCHES_INTENT = extras.getString(ConstantValues.MATCHES_INTENT);
            MATCH_STATUS = extras.getString(ConstantValues.REQUEST_STATUS);
            REQUESTED_BY = extras.getString(ConstantValues.SENDER_ID);
            SUPER_LIKE_INTENT = extras.getString(ConstantValues.SUPER_LIKE_INTENT);
            SUPER_LIKE_ID = extras.getString(ConstantValues.SUPER_LIKE_INTENT_ID);
        }

        // Remembers which spotlight keys have already been shown, so each tour appears once.
        final PreferencesManager mPreferencesManager = new PreferencesManager(ViewProfile.this);
        //show respective components based on the mode of intent
        //Enable/disable buttons based on the status of the choices made, whether a match exists or not

        if (Tia.choiceCRUD.matchExists(USER_ID)) {
            // A match exists, so like, dislike and super like are hidden and the phone-number flow
            // decides the remaining buttons.
            try {
                like.setVisibility(View.GONE);
                dislike.setVisibility(View.GONE);
                superlike.setVisibility(View.GONE);
                //no phone request made yet: offer to request the number
                if (Tia.choiceCRUD.getMatch(SqlDatabaseHelper.MATCH_REQUESTED_BY, USER_ID).equalsIgnoreCase(ConstantValues.NOT_AVAILABLE)) {
                    // The match has NOT_AVAILABLE as its requester, meaning no phone request yet,
                    // so the request button shows with a one-time spotlight.
                    phoneRequest.setVisibility(View.VISIBLE);
                    if (getWindow().getDecorView().getRootView() != null) {
                        getWindow().getDecorView().getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mPreferencesManager.isDisplayed("rpn"))
                                    SpotlightSequence.getInstance(ViewProfile.this, null)
                                            .addSpotlight(phoneRequest, "Request Phone Number", "Click to request the Phone Number of the user.\n\nThis option appears after you Match with the other user.", "rpn")
                                            .startSequence();
                            }
                        });
                    }

                } else {
                    phoneRequest.setVisibility(View.GONE);
                    // Compares the stored requester with the signed-in user's id, trimmed and
                    // case-insensitively; equal means the viewer made the request.
                    if (Tia.choiceCRUD.getMatch(SqlDatabaseHelper.MATCH_REQUESTED_BY, USER_ID).trim().equalsIgnoreCase(Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ID).trim())) {
                        //show callPhone only when a phone number is available and the status is not 2
                        if (!Tia.choiceCRUD.getMatch(SqlDatabaseHelper.MATCH_PHONE, USER_ID).equalsIgnoreCase(ConstantValues.NOT_AVAILABLE) &&
                                !Tia.choiceCRUD.getMatch(SqlDatabaseHelper.MATCH_STATUS, USER_ID).equalsIgnoreCase("2")) {
                            // The viewer asked, a number is stored and the status is not "2", so
                            // the call button is offered.
                            callPhone.setVisibility(View.VISIBLE);
                            if (getWindow().getDecorView().getRootView() != null) {
                                getWindow().getDecorView().getRootView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses the same "rpn" key as the phone-request spotlight,
                                        // so once either has been shown this one is skipped.
                                        if (!mPreferencesManager.isDisplayed("rpn"))
                                            SpotlightSequence.getInstance(ViewProfile.this, null)
                                                    .addSpotlight(callPhone, "Call Phone Number", "Click to call the Phone Number.\n\nThis option appears after you Match with the other user and the user accepts your Phone Number Request.", "rpn")
                                                    .startSequence();
                                    }
                                });
                            }
                        }
                    } else {
                        // The other user made the request, so the viewer gets accept and reject
                        // instead.
                        phoneRequest.setVisibility(View.GONE);
                        //offer accept/reject only while no phone number is shared and the status is not 2
                        if (Tia.choiceCRUD.getMatch(SqlDatabaseHelper.MATCH_PHONE, USER_ID).equalsIgnoreCase(ConstantValues.NOT_AVAILABLE) &&
                                !Tia.choiceCRUD.getMatch(SqlDatabaseHelper.MATCH_STATUS, USER_ID).equalsIgnoreCase("2")) {
                            // Shown only while no number is stored and the status is not "2";
                            // otherwise the else branch hides both.
                            acceptRequest.setVisibility(View.VISIBLE);
                            rejectRequestFAB.setVisibility(View.VISIBLE);
                            try {
                                if (getWindow().getDecorView().getRootView() != null) {
                                    if (getWindow().getDecorView().isAttachedToWindow()) {
                                    getWindow().getDecorView().getRootView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The two-step tour is skipped once "jpr", the key of
                                            // its last step, is marked displayed.
                                            if (!mPreferencesManager.isDisplayed("jpr"))
                                                SpotlightSequence.getInstance(ViewProfile.this, null)
                                                        .addSpotlight(acceptRequest, "Accept Request", "Click to accept the Phone Number request.\n\nThis option appears after you Match with the other user.", "ar")
                                                        .addSpotlight(rejectRequestFAB, "Reject Request", "Click to reject the Phone Number request made by the other user.\n\nThis option appears after you Match with the other user", "jpr")
                                                        .startSequence();
                                        }
                                    });
                                    }
                                }
                            } catch (Exception ex) {

                            }
                        } else {
                            acceptRequest.setVisibility(View.GONE);
                            rejectRequestFAB.setVisibility(View.GONE);
                        }

                    }

                }
            } catch (Exception ex) {
                // Any failure in reading the match record lands here and is logged, leaving
                // buttons in whatever state they had reached.
                Log.d("USER_ERROR", ex.getMessage());
            }
        } else if (SUPER_LIKE_INTENT == null){
            // No match and not opened from a super like, so the super like button is offered; like
            // and dislike keep their layout visibility.
            superlike.setVisibility(View.VISIBLE);
        }else {
            //opened from a super like: hide the superlike button
            superlike.setVisibility(View.GONE);
        }

        //load the profile when online, otherwise show the "no internet" view
        if (Tia.networkTools.checkConnectivity()) {
            // Online: hides the offline view, loads the profile bio for USER_ID, and starts the
            // service that collects matches.
            ViewProfile.noInternet.setVisibility(View.GONE);
            //get the bio of the userId passed to the activity
            new getBio(ViewProfile.this, USER_ID, 2).execute();
            //start service to collect user matches
            startService(new Intent(this, getMatchesService.class));
        } else {
            //set visibility of "NoInternet" to Visible
            ViewProfile.noInternet.setVisibility(View.VISIBLE);
        }

        //set on click listeners for various components
        noInternet.setOnClickListener(this);
        // Tapping the photo opens the image gallery screen.
        image.setOnClickListener(this);
        like.setOnClickListener(this);
        dislike.setOnClickListener(this);
        share.setOnClickListener(this);
        bottomOptions.setOnClickListener(this);
        phoneRequest.setOnClickListener(this);
        acceptRequest.setOnClickListener(this);
        rejectRequestFAB.setOnClickListener(this);
        callPhone.setOnClickListener(this);
        superlike.setOnClickListener(this);

        // The banner ad loads immediately; its listener only logs events.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Created here, but the shown code makes no load request for it, so its onAdLoaded runs
        // only if a load happens elsewhere.
        mInterstitialAd = new InterstitialAd(this);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("AD_ERROR", "LOADED");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("AD_ERROR", String.valueOf(i));
            }

            @Override
            public void onAdOpened() {
                Log.d("AD_ERROR", "OPENED");
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdClicked() {
                Log.d("AD_ERROR", "CLICKED");
            }

        });
        // When an interstitial finishes loading, it may be shown after a delay.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad waits until the "l" like spotlight has been displayed, so it never
                // appears during the first tour.
                if (mPreferencesManager.isDisplayed("l")) {
                    //delay ad showing for a while
                    Handler handler = new Handler();
                    // Delays the show by AD_DURATION_LONG milliseconds on the main thread's
                    // handler.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mInterstitialAd.show();
                        }
                    }, ConstantValues.AD_DURATION_LONG); //Delay


                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("AD_ERROR_", String.valueOf(i));
            }

            @Override
            public void onAdOpened() {
                Log.d("AD_ERROR_", "OPENED");
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdClicked() {
                Log.d("AD_ERROR_", "CLICKED");
            }

        });

        // Posted so the tour runs after onCreate returns and the target views are attached and
        // measured.
        if (getWindow().getDecorView().getRootView() != null) {
            getWindow().getDecorView().getRootView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Six steps with keys "l", "d", "s", "distance", "o" and "i"; the "l" key
                        // also gates the interstitial above.
                        SpotlightSequence.getInstance(ViewProfile.this, null)
                                .addSpotlight(like, "Like a Profile", "Click to like a profile.\n\nMatch after the user likes back.", "l")
                                .addSpotlight(dislike, "Dislike a Profile ", "Click to Dislike a profile.", "d")
                                .addSpotlight(superlike, "Super Like", "Click to Super Like a profile\n\nThe other user will immediately take Notice.\n\n1 Free Super Like per day.", "s")
                                .addSpotlight(distanceLayout, "Distance", "The relative distance between you and the other user.", "distance")
                                .addSpotlight(bottomOptions, "Report / Unmatch User", "Community Policing : Click to Report User or Unmatch.", "o")
                                .addSpotlight(viewImgs, "View Images", "Click anywhere on the Photo to view more Photos.", "i")
                                .startSequence();
                    } catch (Exception ex) {

                    }
                }
            });
        }

    }

    /**
     * Runs the distance badge's entrance animation; any exception is ignored and onCreate
     * continues.
     */
    public void animate(){
        try {
            // The animation resource's duration is overridden to 500 milliseconds before it
            // starts.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.distance_anim);
            animation.setDuration(500);
            distanceLayout.setAnimation(animation);
            distanceLayout.animate();
            animation.start();
        }catch (Exception ex){

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's up arrow is handled; it closes this screen, and the item still
        // goes to the superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; every listener set in onCreate maps to one case.
        switch (v.getId()) {

            case R.id.noInternet:
                // Retry: when connectivity returns, the offline view hides and the bio reloads;
                // unlike onCreate, the matches service is not started here.
                if (Tia.networkTools.checkConnectivity()) {
                    ViewProfile.noInternet.setVisibility(View.GONE);
                    //get the bio of the userId passed to the activity
                    new getBio(ViewProfile.this, USER_ID, 2).execute();
                } else {
                    ViewProfile.noInternet.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.image:
                // Opens the image viewer without extras.
                startActivity(new Intent(ViewProfile.this, ViewUserImages.class));
                break;
            case R.id.like:
                //check connectivity before any action
                if (Tia.networkTools.checkConnectivity()) {
                    // A plain profile view publishes a normal choice; one opened from a super like
                    // answers that super like instead.
                    if (SUPER_LIKE_INTENT == null) {
                        try {
                            //build the choice payload and publish it
                            JSONArray jsonArray = new JSONArray();
                            JSONObject choiceObject = new JSONObject();
                            // Choice "1" is sent for like; dislike below sends "0" with the same
                            // payload shape.
                            choiceObject.put("choice", "1");
                            choiceObject.put("profileUserID", USER_ID);
                            choiceObject.put("timestamp", "");
                            choiceObject.put("userID", Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ID));
                            // The payload is
                            // {"choices":[{"choice":"1","profileUserID":USER_ID,"timestamp":"","userID":<own
                            // id>}]}, one element at index 0.
                            jsonArray.put(0, choiceObject);
                            JSONObject sendObject = new JSONObject();
                            sendObject.put("choices", jsonArray);
                            new publishChoice(ViewProfile.this, sendObject.toString()).execute();
                        } catch (JSONException ex) {
                            Log.d("JSON_ARRAY", ex.getMessage());
                        }
                    } else {
                            // Answers the super like with "1" for like; dislike sends "2".
                            new publishSuperLikeChoice(ViewProfile.this, "1").execute();

                    }
                } else {
                    Toast.makeText(ViewProfile.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.dislike:
                if (Tia.networkTools.checkConnectivity()) {
                    if (SUPER_LIKE_INTENT == null) {
                        try {
                            //build the choice payload and publish it
                            JSONArray jsonArray = new JSONArray();
                            JSONObject choiceObject = new JSONObject();
                            // Same payload as like, with choice "0".
                            choiceObject.put("choice", "0");
                            choiceObject.put("profileUserID", USER_ID);
                            choiceObject.put("timestamp", "");
                            choiceObject.put("userID", Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ID));
                            jsonArray.put(0, choiceObject);
                            JSONObject sendObject = new JSONObject();
                            sendObject.put("choices", jsonArray);
                            new publishChoice(ViewProfile.this, sendObject.toString()).execute();
                        } catch (JSONException ex) {
                            Log.d("JSON_ARRAY", ex.getMessage());
                        }
                    } else {
                        // Super like answer for dislike.
                        new publishSuperLikeChoice(ViewProfile.this, "2").execute();
                    }
                } else {
                    Toast.makeText(ViewProfile.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.gift:
                // Built with the profile's USER_ID, laid out with the shared lp, dimmed to half,
                // transparent background, and not cancelable by back or outside tap.
                giftsDialog dialog = new giftsDialog(ViewProfile.this, USER_ID);
                // lp is first filled from the dialog window's own attributes and then applied
                // back, so the shared object is rewritten each time a dialog opens.
                lp.copyFrom(dialog.getWindow().getAttributes());
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().setDimAmount(0.5f);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.share:
                Intent shareOptions = new Intent();
                shareOptions.setAction(Intent.ACTION_SEND);
                // The text embeds USER_NAME; if USER_NAME is null the check below skips the
                // chooser and nothing opens.
                shareOptions.putExtra(Intent.EXTRA_TEXT, "You might find "+USER_NAME+" interesting" + "\n\n" + "http://share.example/app");
                shareOptions.putExtra(Intent.EXTRA_SUBJECT, "Join "+ConstantValues.APP_NAME+" to meet People you like");
                shareOptions.setType("text/plain");
                // Opens a system chooser so the user picks the app that receives the plain-text
                // share.
                if (USER_NAME != null){
                    startActivity(Intent.createChooser(shareOptions, "Recommend "+USER_NAME+" to your Friends"));
                }

                break;
            case R.id.phoneRequest:
                //check internet connectivity
                if (Tia.networkTools.checkConnectivity()) {
                    // Sends a phone-number request for the current profile through an async task
                    // holding this activity.
                    new requestNumber(ViewProfile.this).execute();
                } else {
                    Toast.makeText(ViewProfile.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.acceptRequest:
                // Accept and reject use the same dialog setup as the gift dialog: shared lp, half
                // dim, transparent background, not cancelable.
                acceptRequestDialog acceptRequestDialog = new acceptRequestDialog(ViewProfile.this);
                lp.copyFrom(acceptRequestDialog.getWindow().getAttributes());
                acceptRequestDialog.getWindow().setAttributes(lp);
                acceptRequestDialog.getWindow().setDimAmount(0.5f);
                acceptRequestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                acceptRequestDialog.setCancelable(false);
                acceptRequestDialog.show();
                break;
            case R.id.rejectRequest:
                rejectRequestDialog rejectRequestDialog = new rejectRequestDialog(ViewProfile.this);
                lp.copyFrom(rejectRequestDialog.getWindow().getAttributes());
                rejectRequestDialog.getWindow().setAttributes(lp);
                rejectRequestDialog.getWindow().setDimAmount(0.5f);
                rejectRequestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                rejectRequestDialog.setCancelable(false);
                rejectRequestDialog.show();
                break;
            case R.id.callPhone:
                // Without CALL_PHONE the permission is requested with code 1 and no call is placed
                // on this tap.
                if (!ViewProfile.hasPermissions(ViewProfile.this, Manifest.permission.CALL_PHONE)) {
                    ActivityCompat.requestPermissions(ViewProfile.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            1);
                } else {
                    try {
                        Intent callforwarding = new Intent(Intent.ACTION_CALL);
                        // The stored number is prefixed with "tel:+", so a stored "123456789"
                        // dials tel:+123456789; any failure starting the call is ignored.
                        callforwarding.setData(Uri.parse("tel:+" + Tia.choiceCRUD.getMatch(SqlDatabaseHelper.MATCH_PHONE, USER_ID)));
                        startActivity(callforwarding);
                    } catch (Exception ex) {

                    }
                }
                break;
            case R.id.bottomOptions:
                // Opens the report/unmatch bottom sheet through this activity's support fragment
                // manager.
                BottomDialogFragment bottomSheetDialog = BottomDialogFragment.getInstance();
                bottomSheetDialog.show(getSupportFragmentManager(), "Custom Bottom Sheet");
                break;
            case R.id.superlike:
                if (Tia.networkTools.checkConnectivity()) {
                    // Sends a super like for the current profile when online, otherwise shows the
                    // no-internet toast.
                    new sendSuperLikeRequest(ViewProfile.this).execute();

                } else {
                    Toast.makeText(ViewProfile.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
                break;


        }
    }


    //Check for permission
    public static boolean hasPermissions(Context context, String... permissions) {
        // The check runs only on Android 6.0 and later with a non-null context and permission
        // list; in every other case the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Returns false at the first permission not granted, so all listed permissions
                // must be granted for true.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        // Reached when every permission is granted or when the check was skipped.
        return true;
    }
}
