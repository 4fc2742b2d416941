// Stand-in for the Spotlight library (not served by any registry here): only the members the app calls.
package com.wooplr.spotlight.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.prefs.PreferencesManager;

import java.util.ArrayDeque;
import java.util.Queue;

/** Shows each added spotlight's title and text next to its view, one after another, once per usage id. */
public class SpotlightSequence {
    private final Activity activity;
    private final PreferencesManager preferences;
    private final Queue<Object[]> queue = new ArrayDeque<>();

    private SpotlightSequence(Activity activity) {
        this.activity = activity;
        this.preferences = new PreferencesManager(activity);
    }

    public static SpotlightSequence getInstance(Activity activity, SpotlightConfig config) {
        // The config is ignored in this stub, which shows a plain popup text box under the target.
        // The library draws its spotlight overlay around the target view instead.
        return new SpotlightSequence(activity);
    }

    public SpotlightSequence addSpotlight(View target, String title, String subtitle, String usageId) {
        queue.add(new Object[]{target, title, subtitle, usageId});
        return this;
    }

    public void startSequence() {
        Object[] next;
        do {
            next = queue.poll();
        } while (next != null && preferences.isDisplayed((String) next[3]));
        if (next == null || activity.isFinishing()) return;
        final String usageId = (String) next[3];
        TextView text = new TextView(activity);
        text.setText(next[1] + "\n\n" + next[2]);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.parseColor("#E6333333"));
        text.setPadding(32, 32, 32, 32);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        text.setOnClickListener(v -> popup.dismiss());
        popup.setOnDismissListener(() -> {
            preferences.setDisplayed(usageId);
            startSequence();
        });
        popup.showAsDropDown((View) next[0]);
    }
}
