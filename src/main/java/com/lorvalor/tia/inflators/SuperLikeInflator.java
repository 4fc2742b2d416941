/*
 * Renders the "superlikes" array of a reply as rows, and each row opens ViewProfile for the
 * sender. The intent carries the sender's user id, a super-like marker and the super like's own
 * id. SuperLikeFragment's static no-results view is shown for an empty list or a reply that does
 * not parse. The intent is built once per row and captured by that row's listener.
 */
package com.lorvalor.tia.inflators;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.likes.SuperLikeFragment;
import com.lorvalor.tia.profile.ViewProfile;
import com.lorvalor.tia.utilities.ConstantValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per super like received; a tap opens the sender's profile to like back or decline.
 */
public class SuperLikeInflator {

    Context context;

    public SuperLikeInflator(Context context) {
        this.context = context;
    }

    public void add(JSONObject json, LinearLayout container) {
        container.removeAllViews();
        try {
            JSONArray superLikes = json.getJSONArray("superlikes");
            // This is set before the loop, so an empty array shows the panel with no rows under
            // it.
            SuperLikeFragment.noResults.setVisibility(superLikes.length() == 0 ? View.VISIBLE : View.GONE);
            for (int i = 0; i < superLikes.length(); i++) {
                JSONObject superLike = superLikes.getJSONObject(i);
                final Intent intent = new Intent(context, ViewProfile.class);
                intent.putExtra(SqlDatabaseHelper.USER_ID, superLike.getString("user_id"));
                // The key is also used as its own value, and it marks the intent as coming from a
                // super like.
                intent.putExtra(ConstantValues.SUPER_LIKE_INTENT, ConstantValues.SUPER_LIKE_INTENT);
                intent.putExtra(ConstantValues.SUPER_LIKE_INTENT_ID, superLike.getString("id"));
                UsersInflator.row(context, container, superLike.getString("prof_pic"), superLike.getString("username") + ", " + superLike.getString("age"),
                        "Super liked you").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            // This catch is also reached when the "superlikes" key is missing. Rows added before a
            // bad entry stay in place.
            SuperLikeFragment.noResults.setVisibility(View.VISIBLE);
        }
    }
}
