package com.lorvalor.tia.async;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.myprofile.ProfileUpdateActivity;

import java.util.List;

/**
 * Suggests towns for the locality typed on ProfileUpdateActivity, as placeSuggestion does for
 * sign-up.
 */
public class placeSuggestionProfileUpdate extends AsyncTask<String, Integer, String> {

    AppCompatActivity activity;
    String query;
    List<String> places;

    public placeSuggestionProfileUpdate(AppCompatActivity appCompatActivity) {
        this.activity = appCompatActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        query = ProfileUpdateActivity.locality.getText().toString().trim();
        ProfileUpdateActivity.searchLoader.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... strings) {
        places = placeSuggestion.lookUp(activity, query, ProfileUpdateActivity.country.getText().toString().trim());
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        ProfileUpdateActivity.searchLoader.setVisibility(View.GONE);
        if (!ProfileUpdateActivity.searched) {
            return;
        }
        ProfileUpdateActivity.citiesadapter.clear();
        ProfileUpdateActivity.citiesadapter.addAll(places);
        ProfileUpdateActivity.citiesadapter.notifyDataSetChanged();
        ProfileUpdateActivity.citiesListView.setVisibility(places.isEmpty() ? View.GONE : View.VISIBLE);
        ProfileUpdateActivity.dividerCities.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
