/*
 * Shows a swipeable deck of profile cards, filled in batches by the loadProfiles task, and reacts
 * each time a card leaves the deck. onCreateView puts the views into static fields, shows a
 * one-time intro dialog and sets up the deck. It also registers a removal listener that may start
 * the AddChoice service, may pop an ad dialog, and requests a new batch when the listener reports
 * 0. Loading depends on connectivity in onCreateView, onResume and the no-internet tap; when
 * offline, the deck is hidden and the noInternet panel shown. onCreateView and onResume also open
 * a sign-in or welcome screen when no user is stored.
 */
package com.lorvalor.tia.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.lorvalor.tia.MainActivity;
import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.Welcome;
import com.lorvalor.tia.async.loadProfiles;
import com.lorvalor.tia.auth.Login;
import com.lorvalor.tia.cardUtils.Card;
import com.lorvalor.tia.dialogs.adDialog;
import com.lorvalor.tia.dialogs.introDialog;
import com.lorvalor.tia.services.AddChoice;
import com.lorvalor.tia.services.getMatchesService;
import com.lorvalor.tia.utilities.ConstantValues;

import java.util.Arrays;

public class DiscoverFragment extends Fragment implements View.OnClickListener, Card.Callback {
    /**
     * These views are static, so code outside this fragment can reach them without an instance;
     * each onCreateView replaces them with the new view's widgets.
     */
    public static RelativeLayout noInternet,noProfiles,progressLayout;
    public static SwipePlaceHolderView swipeView;
    View rootView;
    /**
     * Swipe animation time in milliseconds, passed to SwipeDecor.setSwipeAnimTime below.
     */
    private int mAnimationDuration = 300;
    SharedPreferences sharedPreferences = null;
    SharedPreferences.Editor sharedPreferencesEditor = null;
    public static int AMOUNT;
    public static String CREDIT_AMOUNT;
    /**
     * Holds the ad dialog most recently created by the removal listener; each new ad replaces it.
     */
    public static adDialog adDialog;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.discover_fragment,container,false);
        swipeView = (SwipePlaceHolderView)rootView.findViewById(R.id.swipeView);
        noInternet = (RelativeLayout)rootView.findViewById(R.id.noInternet);
        progressLayout = (RelativeLayout)rootView.findViewById(R.id.progressLayout);
        noProfiles = (RelativeLayout)rootView.findViewById(R.id.noProfiles);

        //introScreen
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The intro appears only while the "onStart" preference is unset or false; it is set to
        // true right after showing, so it appears once per set of app preferences.
        if (!sharedPreferences.getBoolean("onStart", false)) {
                introDialog introDialog = new introDialog(getContext(),"Welcome to TIA","Swipe right to accept and left to reject profile");

                // The dialog's window attributes are copied into the shared MainActivity.lp and
                // then overridden, so only the size and dim amount differ from the dialog's
                // defaults.
                MainActivity.lp = new WindowManager.LayoutParams();
                MainActivity.metrics = getResources().getDisplayMetrics();


                MainActivity.lp.copyFrom(introDialog.getWindow().getAttributes());



                // Full screen width in pixels: on a 1080-pixel-wide display the dialog is 1080
                // pixels wide, and its height fits its content.
                MainActivity.lp.width = 1 * MainActivity.metrics.widthPixels;
                MainActivity.lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                introDialog.getWindow().setAttributes(MainActivity.lp);
                introDialog.getWindow().setDimAmount(0.5f);
                introDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Not cancelable, so the back key or a tap outside won't dismiss the intro.
                introDialog.setCancelable(false);


                introDialog.show();

                sharedPreferencesEditor = PreferenceManager
                        .getDefaultSharedPreferences(getContext())
                        .edit();
                // apply writes to disk in the background, but the in-memory value changes at once,
                // so a recreated view in the same process won't show the intro again.
                sharedPreferencesEditor.putBoolean("onStart", true);
                sharedPreferencesEditor.apply();
        }


        //set up the swipe view
        noInternet.setOnClickListener(this);
        swipeView.setVisibility(View.VISIBLE);
        swipeView.enableTouchSwipe();

        // Cards are sized to the full display; on API 16 or lower getDisplaySize returns (0,0).
        Point windowSize = getDisplaySize(getActivity().getWindowManager());

        // Undo is on, and up to three cards are drawn at once, each scaled by 0.01 relative to its
        // neighbour. The swipe_in and swipe_out layouts are the overlays shown while a card is
        // dragged in or out.
        swipeView.getBuilder()
                .setIsUndoEnabled(true)
                .setDisplayViewCount(3)
                .setSwipeDecor(new SwipeDecor()
                        .setPaddingTop(20)
                        .setRelativeScale(0.01f)
                        .setViewWidth(windowSize.x)
                        .setViewHeight(windowSize.y)
                        .setSwipeInMsgLayoutId(R.layout.swipe_in)
                        .setSwipeOutMsgLayoutId(R.layout.swipe_out)
                        .setSwipeAnimTime(mAnimationDuration)
                );


        // Runs after each card leaves the deck; the int the library passes in is named pos.
        swipeView.addItemRemoveListener( pos -> {

                 // Any exception in these steps is caught and dropped, so a failed service start
                 // or dialog does not interrupt swiping.
                 try{
                     //send stored choices
                 if (Tia.choiceCRUD.getProfiles(2)!=null ) {
                     Intent intent = new Intent(getContext(), AddChoice.class);
                     getContext().startService(intent);

                 }
                     //Random ad code
                 if (Arrays.asList(loadProfiles.rand).contains(Integer.toString(pos))) {
                     adDialog = new adDialog(getContext());

                     // Overwrites the shared MainActivity.lp with the ad dialog's own attributes
                     // before applying them back, so the ad keeps its own size.
                     MainActivity.lp.copyFrom(adDialog.getWindow().getAttributes());
                     adDialog.getWindow().setAttributes(MainActivity.lp);
                     adDialog.getWindow().setDimAmount(0.5f);
                     adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                     adDialog.setCancelable(false);

                     adDialog.show();
                 }


                         // When the listener reports 0, all card views are removed and a new batch
                         // is requested, with this fragment passed as the callback.
                         if (pos==0){
                             //load new cards
                        swipeView.removeAllViews();

                        new loadProfiles(getContext(),this).execute();

                     }
                 }catch (Exception e) {}
        });

        //check for connectivity on create view and load profiles
        if (!Tia.networkTools.checkConnectivity()) {
            // Offline: the deck is hidden and the noInternet panel shown; tapping that panel
            // retries through onClick.
            swipeView.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);

        }else{
            // Online: profiles are requested and the matches service is started; a failure to
            // start the service is ignored.
            new loadProfiles(getContext(),this).execute();

            //load matches
            try {
                Intent intent = new Intent(getContext(), getMatchesService.class);
                getContext().startService(intent);
            }catch (Exception e){}

        }
        // This check runs after loading has already started, so the requests go out even when no
        // user is stored, and the Login screen opens afterwards.
        if (!Tia.userCRUD.userExists()){
            //user is not logged in, return to login page
            Intent intent = new Intent(getContext(), Login.class);
            startActivity(intent);
        }
        return rootView;
    }




    /**
     * Returns the display size in pixels from DisplayMetrics when the API level is above 16. Older
     * devices, or any exception, give (0,0); a 1080x1920 display gives Point(1080,1920).
     */
    public static Point getDisplaySize(WindowManager windowManager) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
            } else {
                return new Point(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new Point(0, 0);
        }
    }

    /**
     * Converts dp to pixels with the system density and truncates the fraction: 10 dp at density
     * 2.625 gives 26.25, returned as 26.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density));
    }

    /**
     * Logs pos and loadProfiles.profileCount when the count is a multiple of mod, then decrements
     * the count and returns false in every case. With count 10 and mod 5 it logs and leaves 9; a
     * mod of 0 throws ArithmeticException.
     */
    public boolean displayAd(int pos, int mod) {

        if (loadProfiles.profileCount%mod==0) {

            Log.d("PROFILE_COUNT",Integer.toString(pos));
            Log.d("PROFILE_COUNT",Integer.toString(loadProfiles.profileCount));
            Log.d("PROFILE_COUNT_MOD",Integer.toString(loadProfiles.profileCount) + " mod "+ Integer.toString(mod));

        }
        loadProfiles.profileCount--;
        return  false;
    }

    @Override
    public void onClick(View view) {

            switch (view.getId()) {
                // Tapping the no-internet panel retries. If online, a new load starts; if offline,
                // the deck stays hidden and a toast shows ConstantValues.ERROR_INTERNET.
                case R.id.noInternet:
                    //load profiles
                    if (Tia.networkTools.checkConnectivity()) {
                        new loadProfiles(getContext(),this).execute();
                    }else{
                        swipeView.setVisibility(View.GONE);
                        noInternet.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), ConstantValues.ERROR_INTERNET,Toast.LENGTH_SHORT).show();
                    }
                    break;

            }

    }


    /**
     * These Card.Callback hooks are left empty; this fragment reacts to swipes through the removal
     * listener set in onCreateView.
     */
    @Override
    public void onSwipeUp() {

    }

    @Override
    public void onSwiping() {

    }

    @Override
    public void onSwipingEnd() {

    }

    /**
     * Runs on every resume, including right after onCreateView, so profiles are requested again
     * here whenever the device is online. Unlike onCreateView, a missing user leads to the Welcome
     * screen rather than Login.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (Tia.networkTools.checkConnectivity()) {
            new loadProfiles(getContext(),this).execute();

        }else{
            swipeView.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);

        }
        if (!Tia.userCRUD.userExists()) {
            //user is not logged in, return to welcome page
            Intent intent = new Intent(getContext(), Welcome.class);
            startActivity(intent);
        }
    }



}
