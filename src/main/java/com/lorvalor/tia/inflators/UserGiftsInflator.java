package com.lorvalor.tia.inflators;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvalor.tia.likes.GiftsFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per gift the user has received, with who sent it.
 */
public class UserGiftsInflator {

    Context context;

    public UserGiftsInflator(Context context) {
        this.context = context;
    }

    public void add(JSONObject json, LinearLayout container) {
        container.removeAllViews();
        try {
            JSONArray gifts = json.getJSONArray("gifts");
            GiftsFragment.noResults.setVisibility(gifts.length() == 0 ? View.VISIBLE : View.GONE);
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject gift = gifts.getJSONObject(i);
                UsersInflator.row(context, container, gift.getString("image"), gift.getString("name"), "From " + gift.getString("sender"));
            }
        } catch (Exception e) {
            // A reply that did not parse leaves json null.
            GiftsFragment.noResults.setVisibility(View.VISIBLE);
        }
    }
}
