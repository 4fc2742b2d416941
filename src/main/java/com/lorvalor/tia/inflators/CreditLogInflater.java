/*
 * Turns a JSON array of credit log entries into rows and toggles CreditHistory's shared no-credits
 * panel. Each entry needs credits, description and date, and each row is built by
 * UsersInflator.row with no picture.
 */
package com.lorvalor.tia.inflators;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvalor.tia.myprofile.CreditHistory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per credit purchase or spending; with none, CreditHistory's no-credits panel shows.
 */
public class CreditLogInflater {

    Context context;

    public CreditLogInflater(Context context) {
        this.context = context;
    }

    /**
     * The container is cleared first, so a reload replaces the rows instead of appending to them.
     */
    public void add(JSONArray log, LinearLayout container) {
        container.removeAllViews();
        CreditHistory.noCredits.setVisibility(log == null || log.length() == 0 ? View.VISIBLE : View.GONE);
        if (log == null) {
            return;
        }
        try {
            for (int i = 0; i < log.length(); i++) {
                JSONObject entry = log.getJSONObject(i);
                int credits = entry.getInt("credits");
                // Only positive amounts get a sign added: 10 gives "+10 Credits, ..." and -5 gives
                // "-5 Credits, ...".
                UsersInflator.row(context, container, null, entry.getString("description"),
                        (credits > 0 ? "+" : "") + credits + " Credits, " + entry.getString("date"));
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop, keeps the rows already added, and shows the panel
            // as well.
            CreditHistory.noCredits.setVisibility(View.VISIBLE);
        }
    }
}
