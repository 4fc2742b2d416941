/*
 * Shows the user's own photo album in six image slots. onCreate binds each slot to a static field
 * before anything else, then starts getBio with the stored user id only if the device is online.
 * Offline, a toast appears and the slots keep what the layout gives them. The up arrow finishes
 * the activity.
 */
package com.lorvalor.tia.myprofile;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.getBio;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.utilities.ConstantValues;

/**
 * The user's own album: getBio (type 1) loads up to six photos into the static slots.
 */
public class PhotosActivity extends AppCompatActivity {

    /**
     * These are static so getBio can reach them without a reference to the activity. Each onCreate
     * rebinds them to the views of the newest instance.
     */
    public static ImageView one, two, three, four, five, six;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_activity);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Photos");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));

        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        three = findViewById(R.id.three);
        four = findViewById(R.id.four);
        five = findViewById(R.id.five);
        six = findViewById(R.id.six);

        // The slots are bound above before the task starts, so its result has views to fill. The
        // argument 1 selects the type that getBio handles for this screen.
        if (Tia.networkTools.checkConnectivity()) {
            new getBio(this, Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ID), 1).execute();
        } else {
            Toast.makeText(this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, and the call to super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
