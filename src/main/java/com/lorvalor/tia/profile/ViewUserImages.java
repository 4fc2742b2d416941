/*
 * Shows the image URLs in ViewProfile.images as a full-screen swipeable gallery, with a
 * transparent action bar laid over the slides and an up arrow that closes the activity. onCreate
 * builds one slide per URL, in list order. The list is read only once, so it must be filled before
 * this activity starts, and later changes to it are not shown.
 */
package com.lorvalor.tia.profile;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.R;

import in.myinnos.imagesliderwithswipeslibrary.SliderLayout;
import in.myinnos.imagesliderwithswipeslibrary.SliderTypes.BaseSliderView;
import in.myinnos.imagesliderwithswipeslibrary.SliderTypes.TextSliderView;

public class ViewUserImages extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, View.OnClickListener {

    SliderLayout slider;

    public static ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features can only be requested before content is set, so this call comes before
        // super.onCreate and setContentView. The overlay lets the slider draw beneath the action
        // bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_user_images);


        // Zero elevation and a ColorDrawable of 0, which is fully transparent, remove the bar's
        // shadow and background. Only the up arrow stays visible over the images.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0));

        slider = (SliderLayout) findViewById(R.id.slider);

        // Each URL gets its own TextSliderView, added in list order. An empty list leaves the
        // slider with no slides.
        for (int i = 0; i < ViewProfile.images.size(); i++) {

            Log.d("IMAGES_PROF", ViewProfile.images.get(i));

            TextSliderView textSliderView = new TextSliderView(this);

            // If setting up a slide throws, the exception is logged. The slide is still given a
            // bundle and added below, possibly without its image or click listener.
            try {
                textSliderView
                        .description("")
                        .descriptionSize(20)
                        .image(ViewProfile.images.get(i))
                        .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                        .setOnSliderClickListener(this);
            } catch (Exception e) {
                Log.d("SLIDER_", e.getMessage());
            }
            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", "");

            slider.addSlider(textSliderView);
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id belongs to the up arrow enabled in onCreate. finish() closes the gallery,
        // and the call then still passes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }
}
