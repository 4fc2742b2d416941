package com.lorvalor.tia.cardUtils;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the JSON array of ChoiceCRUD.getProfiles(1) into Profiles, in order.
 */
public class ProfileInflator {

    public static List<Profile> loadProfiles(Context context, String json) {
        List<Profile> profiles = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                profiles.add(new Profile(object.getString("name"), object.getString("age"),
                        object.getString("location"), object.getString("url"), object.getString("profileUserID")));
            }
        } catch (JSONException e) {
            Log.d("PROFILES", e.toString());
        }
        return profiles;
    }
}
