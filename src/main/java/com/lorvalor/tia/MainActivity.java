package com.lorvalor.tia;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.progressDialog;
import com.lorvalor.tia.fragments.DiscoverFragment;
import com.lorvalor.tia.fragments.LikesFragment;
import com.lorvalor.tia.fragments.Settings;
import com.lorvalor.tia.likes.GiftsFragment;
import com.lorvalor.tia.profile.ViewProfile;
import com.lorvalor.tia.services.registerDevice;
import com.lorvalor.tia.utilities.ConstantValues;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Home of a logged-in user: Discover, Likes and Settings as three tabs. It also opens the screen a
 * notification points at and uploads the profile photo that Settings has the user pick.
 */
public class MainActivity extends AppCompatActivity {

    /** Window settings that the dialogs copy; set here before any fragment reads them. */
    public static WindowManager.LayoutParams lp;
    public static DisplayMetrics metrics;
    public static String DEVICE_ID;

    TabLayout tabs;
    Fragment[] fragments;
    GiftsFragment giftsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Tia.userCRUD.userExists()) {
            startActivity(new Intent(this, Welcome.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(ConstantValues.APP_NAME);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));

        lp = new WindowManager.LayoutParams();
        metrics = getResources().getDisplayMetrics();
        lp.width = metrics.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        DEVICE_ID = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        // A token that Firebase handed over before anyone was logged in is registered now.
        if (!Tia.fcmCRUD.getToken().isEmpty() && !Tia.fcmCRUD.tokenExists()) {
            startService(new Intent(this, registerDevice.class));
        }

        fragments = new Fragment[]{new DiscoverFragment(), new LikesFragment(), new Settings()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = fragments.length - 1; i >= 0; i--) {
            transaction.add(R.id.mainContainer, fragments[i]);
            if (i > 0) transaction.hide(fragments[i]);
        }
        transaction.commitNow();

        tabs = findViewById(R.id.mainTabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(fragments[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                show(fragments[tab.getPosition()]);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragments' views exist from onStart on, and the notification extras need them.
        handleNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleNotification(intent);
    }

    void show(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.mainContainer && f != fragment) transaction.hide(f);
        }
        transaction.show(fragment).commitNow();
    }

    /**
     * The notification extras: a match or super like opens that page of the Likes tab, a gift the
     * received gifts, and a new match's user_id that user's profile.
     */
    void handleNotification(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || fragments == null) return;
        String type = extras.getString(ConstantValues.NOTIFICATION_INTENT);
        if (ConstantValues.MATCHES_INTENT.equals(type) || ConstantValues.SUPER_LIKE_INTENT.equals(type)) {
            tabs.getTabAt(1).select();
            // The Likes pages' views exist only once the pager has been laid out, and selecting a
            // page refreshes its list through them.
            final ViewPager pager = findViewById(R.id.viewPager);
            final int page = ConstantValues.MATCHES_INTENT.equals(type) ? 0 : 1;
            if (ViewCompat.isLaidOut(pager)) {
                pager.setCurrentItem(page);
            } else {
                pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        pager.setCurrentItem(page);
                    }
                });
            }
        } else if (ConstantValues.GIFTS_INTENT.equals(type)) {
            if (giftsFragment == null) {
                giftsFragment = new GiftsFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.mainContainer, giftsFragment).commitNow();
            }
            show(giftsFragment);
            getSupportActionBar().setTitle("Gifts");
        }
        String userId = extras.getString(SqlDatabaseHelper.USER_ID);
        if (userId != null) {
            Intent profile = new Intent(this, ViewProfile.class);
            profile.putExtra(SqlDatabaseHelper.USER_ID, userId);
            startActivity(profile);
        }
    }

    /**
     * Settings starts the photo picker with this activity, so the picked photo arrives here. It is
     * uploaded as sign-up's Photos does, then becomes the stored and shown profile picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE || resultCode != RESULT_OK) return;
        if (!Tia.networkTools.checkConnectivity()) {
            Toast.makeText(this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
            return;
        }
        String path = Tia.utilities.getRealPathFromUri(CropImage.getActivityResult(data).getUri(), this);
        final progressDialog pd = new progressDialog(this);
        pd.title_ = "Photo Upload";
        pd.message_ = "Updating your Profile...";
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setCancelable(false);
        pd.show();

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("photo", "ka_pic.png", RequestBody.create(MediaType.parse("image/png"), new File(path)))
                .build();
        Request request = new Request.Builder()
                .url(ConstantValues.BASE_URL + "step4")
                .post(requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    pd.dismiss();
                    Toast.makeText(MainActivity.this, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String picture = null;
                try {
                    if (response.isSuccessful()) {
                        picture = new JSONObject(response.body().string()).getString("prof_pic");
                        Tia.userCRUD.update(Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ID), picture);
                    }
                } catch (Exception e) {
                    Log.d("UPLOAD_LOG", e.toString());
                }
                final String url = picture;
                runOnUiThread(() -> {
                    pd.dismiss();
                    if (url == null) {
                        Toast.makeText(MainActivity.this, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
                    } else {
                        Picasso.with(MainActivity.this).load(url).into(Settings.profile_image);
                    }
                });
            }
        });
    }
}
