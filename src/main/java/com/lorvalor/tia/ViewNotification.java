package com.lorvalor.tia;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.async.getNotice;
import com.lorvalor.tia.utilities.ConstantValues;

/**
 * Shows a notice pushed to the user; getNotice loads its picture into the static image.
 */
public class ViewNotification extends AppCompatActivity {

    public static String id;
    public static ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_notification);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notice");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));

        image = (ImageView) findViewById(R.id.image);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getNotice reads the id from here, so it must be set before the task starts.
            id = extras.getString(ConstantValues.NOTIFICATION_INTENT);
            ((TextView) findViewById(R.id.title)).setText(extras.getString(ConstantValues.NOTIFICATION_TITLE));
            ((TextView) findViewById(R.id.message)).setText(extras.getString(ConstantValues.NOTIFICATION_MESSAGE));
        }
        if (id != null && Tia.networkTools.checkConnectivity()) {
            new getNotice(this).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
