// Stand-in for the Spotlight library (not served by any registry here): only the members the app calls.
package com.wooplr.spotlight.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers which spotlights (by usage id) the user has already seen. */
public class PreferencesManager {
    private final SharedPreferences preferences;

    public PreferencesManager(Context context) {
        preferences = context.getSharedPreferences("spotlight_view_preferences", Context.MODE_PRIVATE);
    }

    public boolean isDisplayed(String usageId) {
        return preferences.getBoolean(usageId, false);
    }

    public void setDisplayed(String usageId) {
        preferences.edit().putBoolean(usageId, true).apply();
    }
}
