package com.lorvalor.tia.async;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.auth.NameNumberAge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggests towns for the locality typed on NameNumberAge, looked up with the platform's Geocoder,
 * into its static city list.
 */
public class placeSuggestion extends AsyncTask<String, Integer, String> {

    AppCompatActivity activity;
    String query;
    List<String> places;

    public placeSuggestion(AppCompatActivity appCompatActivity) {
        this.activity = appCompatActivity;
    }

    /** Distinct place names for the query, at most five, nearest the country when one is given. */
    static List<String> lookUp(Context context, String query, String country) {
        List<String> names = new ArrayList<>();
        try {
            String search = country.isEmpty() ? query : query + ", " + country;
            for (Address address : new Geocoder(context, Locale.ENGLISH).getFromLocationName(search, 5)) {
                String name = address.getLocality() != null ? address.getLocality() : address.getFeatureName();
                if (name != null && !names.contains(name)) {
                    names.add(name);
                }
            }
        } catch (Exception e) {
            Log.d("PLACES", String.valueOf(e.getMessage()));
        }
        return names;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        query = NameNumberAge.locality.getText().toString().trim();
        NameNumberAge.searchLoader.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... strings) {
        places = lookUp(activity, query, NameNumberAge.countryName.getText().toString().trim());
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        NameNumberAge.searchLoader.setVisibility(View.GONE);
        // A shorter text typed meanwhile cleared searched, so these results are stale.
        if (!NameNumberAge.searched) {
            return;
        }
        NameNumberAge.citiesadapter.clear();
        NameNumberAge.citiesadapter.addAll(places);
        NameNumberAge.citiesadapter.notifyDataSetChanged();
        NameNumberAge.citiesListView.setVisibility(places.isEmpty() ? View.GONE : View.VISIBLE);
        NameNumberAge.dividerCities.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
