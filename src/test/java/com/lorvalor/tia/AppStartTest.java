/*
 * Robolectric checks of app start-up: the application's database tables, the main screen for a
 * signed-in user, the form and network helpers, country search over seeded names, and the launcher
 * path through Welcome. Helpers are reached through Tia's static fields, with no activity needed
 * for most checks.
 */
package com.lorvalor.tia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.lorvalor.tia.auth.Login;
import com.lorvalor.tia.auth.NameNumberAge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.lorvalor.tia.utilities.Utilities;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationOpensItsDatabaseWithItsTables() {
        // Table names from sqlite_master are joined into one string and then searched, so each
        // check is a substring match.
        Cursor cursor = Tia.database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) names.append(cursor.getString(0)).append(' ');
        cursor.close();
        for (String table : new String[]{"tbl_users", "tbl_choices", "tbl_matches", "tbl_countries", "tbl_fcm", "tbl_interests"}) {
            // The message is the full list of names, so a failure shows what was actually found.
            assertTrue(names.toString(), names.toString().contains(table));
        }
    }

    @Test
    public void mainActivityShowsThreeTabsForAStoredUser() {
        TestSupport.signIn(TestSupport.register("Ann", "+254700000001", "2", "1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.mainTabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Likes", tabs.getTabAt(1).getText().toString());
        assertNotNull(main.findViewById(R.id.swipeView));
        assertNotNull(main.findViewById(R.id.viewPager));
        assertNotNull(main.findViewById(R.id.logout));
        // The static lp must be set once MainActivity has gone through setup.
        assertNotNull(MainActivity.lp);
    }

    @Test
    public void formAndNetworkChecks() {
        EditText filled = new EditText(RuntimeEnvironment.getApplication());
        filled.setText("Ann");
        EditText blank = new EditText(RuntimeEnvironment.getApplication());
        blank.setText("  ");
        assertTrue(Tia.formFunctions.hasValue(filled));
        assertFalse(Tia.formFunctions.hasValue(filled, blank));
        // Robolectric starts with a connected active network, and setting it to null makes the
        // check report offline.
        assertTrue(Tia.networkTools.checkConnectivity());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(Tia.networkTools.checkConnectivity());
        // 1250 gives "KES 1,250.00", with grouping and two decimals.
        assertEquals("KES 1,250.00", Utilities.toCurrencyFormat(1250));
    }

    @Test
    public void countrySearchFindsSeededNamesByPrefix() {
        // The countries table is seeded before it is searched.
        Tia.userCRUD.addCountries();
        ArrayList<String> found = new ArrayList<>();
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // The lower-case "ken" still finds "Kenya".
        Tia.userCRUD.searchCountry(RuntimeEnvironment.getApplication(), "ken", found, new ArrayAdapter<>(RuntimeEnvironment.getApplication(), 0, found), list);
        assertEquals("[Kenya]", found.toString());
        // The same list is reused, and a prefix that matches nothing empties it and shows a toast.
        Tia.userCRUD.searchCountry(RuntimeEnvironment.getApplication(), "Xq", found, new ArrayAdapter<>(RuntimeEnvironment.getApplication(), 0, found), list);
        assertTrue(found.isEmpty());
        assertEquals("Country Name seems Invalid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launcherOpensWelcomeWhichLeadsToLoginAndSignUp() {
        // The launcher intent builds Welcome. getNextStartedActivity removes each started intent
        // in turn, so each button is checked on its own.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorvalor.tia");
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        welcome.findViewById(R.id.login).performClick();
        assertEquals(Login.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.signUp).performClick();
        assertEquals(NameNumberAge.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
