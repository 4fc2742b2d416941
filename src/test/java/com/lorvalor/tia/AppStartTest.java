package com.lorvalor.tia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.lorvalor.tia.auth.Login;
import com.lorvalor.tia.auth.NameNumberAge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationOpensItsDatabaseWithItsTables() {
        Cursor cursor = Tia.database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) names.append(cursor.getString(0)).append(' ');
        cursor.close();
        for (String table : new String[]{"tbl_users", "tbl_choices", "tbl_matches", "tbl_countries", "tbl_fcm", "tbl_interests"}) {
            assertTrue(names.toString(), names.toString().contains(table));
        }
    }

    @Test
    public void launcherOpensWelcomeWhichLeadsToLoginAndSignUp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorvalor.tia");
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        welcome.findViewById(R.id.login).performClick();
        assertEquals(Login.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.signUp).performClick();
        assertEquals(NameNumberAge.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
