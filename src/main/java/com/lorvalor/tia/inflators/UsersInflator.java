/*
 * Holds the static row helper, which CreditLogInflater, GiftsInflator, SuperLikeInflator and
 * UserGiftsInflator all use, and fills MatchesFragment's list from a reply. Each match row opens
 * ViewProfile with the match's user id, a matches marker, and the request status and sender id.
 * Those last two are read from the match's nested "requests" object.
 */
package com.lorvalor.tia.inflators;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalor.tia.R;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.likes.MatchesFragment;
import com.lorvalor.tia.profile.ViewProfile;
import com.lorvalor.tia.utilities.ConstantValues;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per match of get_matches; a tap opens the match's profile with the request state.
 */
public class UsersInflator {

    Context context;

    public UsersInflator(Context context) {
        this.context = context;
    }

    /** Adds a row with a picture, a title and a line of text to the container, and returns it. */
    static View row(Context context, ViewGroup container, String picture, String title, String message) {
        // Inflating with attachToRoot false returns the row itself, so it can be filled before
        // addView and handed back for a click listener. With true, the call would return the
        // container instead.
        View row = LayoutInflater.from(context).inflate(R.layout.list_row, container, false);
        ((TextView) row.findViewById(R.id.title)).setText(title);
        ((TextView) row.findViewById(R.id.message)).setText(message);
        // A null or empty picture leaves the layout's own image untouched, and CreditLogInflater
        // always passes null.
        if (picture != null && !picture.isEmpty()) {
            Picasso.with(context).load(picture).into((ImageView) row.findViewById(R.id.image));
        }
        // The row is added before it is returned, so callers only attach listeners and never add
        // it themselves.
        container.addView(row);
        return row;
    }

    public void addMatches(JSONObject json, LinearLayout container) {
        container.removeAllViews();
        try {
            JSONArray matches = json.getJSONArray("matches");
            MatchesFragment.noResults.setVisibility(matches.length() == 0 ? View.VISIBLE : View.GONE);
            for (int i = 0; i < matches.length(); i++) {
                JSONObject match = matches.getJSONObject(i);
                // A match with no "requests" object throws here, and the loop stops at that match.
                JSONObject requests = match.getJSONObject("requests");
                final Intent intent = new Intent(context, ViewProfile.class);
                intent.putExtra(SqlDatabaseHelper.USER_ID, match.getString("user_id"));
                intent.putExtra(ConstantValues.MATCHES_INTENT, ConstantValues.MATCHES_INTENT);
                // The request state travels as strings exactly as the server sent them, with no
                // check of its values.
                intent.putExtra(ConstantValues.REQUEST_STATUS, requests.getString("request_status"));
                intent.putExtra(ConstantValues.SENDER_ID, requests.getString("requestedBy"));
                row(context, container, match.getString("prof_pic"), match.getString("username") + ", " + match.getString("age"),
                        match.getString("locality")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            // The no-results view is shown even if some matches were already added above it.
            MatchesFragment.noResults.setVisibility(View.VISIBLE);
        }
    }
}
