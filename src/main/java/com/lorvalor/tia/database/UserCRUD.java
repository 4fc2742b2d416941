/*
 * Keeps one signed-in user row plus that user's interests, last location, country list and prompts
 * in local SQLite tables, reached through the shared Tia.database handle. Writing a new user first
 * runs logout, which empties the user, location, interest, match and prompt tables and marks the
 * FCM token unsent, so the users table holds at most one row. Reads turn rows into string arrays
 * or JSON strings for callers. The countries table is filled once from Countries.country and then
 * read for the full list and for prefix search in a list view.
 */
package com.lorvalor.tia.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.auth.NameNumberAge;
import com.lorvalor.tia.utilities.Countries;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local storage for the signed-in user, interests, location, countries and prompts, all through
 * the shared Tia.database handle. The cursor and row-count fields are reused by most methods, so
 * one instance should not serve overlapping calls; getUser and the interest reads use their own
 * cursors.
 */
public class UserCRUD {

    /**
     * Set only by the activity constructor; no method shown here reads it.
     */
    public Activity activity;
    int rows = 0;
    Cursor numRows,cursor;
    String[] elementArray;
    public UserCRUD() {

    }

    public UserCRUD( AppCompatActivity activity) {
        this.activity = activity;
    }


    /**
     * Calls logout first, so the insert always lands in an emptied users table and any earlier
     * user's interests, location, matches and prompts are gone. Insert failures are logged and
     * otherwise ignored.
     */
    public void add(String UserId,String name,String email,String username,String phone,String pic,String apiToken,String accessToken,String gender,String dob,String preferences,String address,String radius,String country,String bio) {

        logout();
        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.USER_ID, UserId);
        values.put(SqlDatabaseHelper.USER_NAME, name);
        values.put(SqlDatabaseHelper.USER_USERNAME , username);
        values.put(SqlDatabaseHelper.USER_EMAIL, email);
        values.put(SqlDatabaseHelper.USER_PHONE, phone);
        values.put(SqlDatabaseHelper.USER_PIC, pic);
        values.put(SqlDatabaseHelper.USER_API_TOKEN,apiToken);
        values.put(SqlDatabaseHelper.USER_ACCESS_TOKEN,accessToken);
        values.put(SqlDatabaseHelper.USER_GENDER,gender);
        values.put(SqlDatabaseHelper.USER_DOB,dob);
        values.put(SqlDatabaseHelper.USER_PREFERENCES,preferences);
        values.put(SqlDatabaseHelper.USER_LOCALITY,address);
        values.put(SqlDatabaseHelper.USER_RADIUS,radius);
        values.put(SqlDatabaseHelper.USER_COUNTRY,country);
        values.put(SqlDatabaseHelper.USER_BIO,bio);
        try {
            Tia.database.insert(SqlDatabaseHelper.TBL_USERS, null, values);
        } catch (SQLException e) {
            Log.d("SQL_ERROR_USER", e.getMessage());
        }

    }

    /**
     * Expects at least eleven values in this order: name (also written as username), email, phone,
     * pic, gender, dob, preferences, locality, radius, bio, country. Fewer values throw
     * ArrayIndexOutOfBoundsException, which is not caught. Bio comes before country here, unlike
     * in add.
     */
    public void update(String UserId,String...fields) {

        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.USER_NAME, fields[0]);
        values.put(SqlDatabaseHelper.USER_USERNAME , fields[0]);
        values.put(SqlDatabaseHelper.USER_EMAIL, fields[1]);
        values.put(SqlDatabaseHelper.USER_PHONE, fields[2]);
        values.put(SqlDatabaseHelper.USER_PIC, fields[3]);
        values.put(SqlDatabaseHelper.USER_GENDER,fields[4]);
        values.put(SqlDatabaseHelper.USER_DOB,fields[5]);
        values.put(SqlDatabaseHelper.USER_PREFERENCES,fields[6]);
        values.put(SqlDatabaseHelper.USER_LOCALITY,fields[7]);
        values.put(SqlDatabaseHelper.USER_RADIUS,fields[8]);
        values.put(SqlDatabaseHelper.USER_BIO,fields[9]);
        values.put(SqlDatabaseHelper.USER_COUNTRY,fields[10]);


        try {
            Tia.database.update(SqlDatabaseHelper.TBL_USERS, values, SqlDatabaseHelper.USER_ID + "=?", new String[]{UserId});
        } catch (SQLException e) {
            Log.d("SQL_ERROR_USER", e.getMessage());
        }

    }

    /**
     * With exactly one string after the id, Java picks this fixed-arity overload over the varargs
     * one, so only the picture column changes.
     */
    public void update(String UserId,String pic) {

        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.USER_PIC, pic);
        try {
            Tia.database.update(SqlDatabaseHelper.TBL_USERS, values, SqlDatabaseHelper.USER_ID + "=?", new String[]{UserId});
        } catch (SQLException e) {
            Log.d("SQL_ERROR_USER", e.getMessage());
        }

    }


    /**
     * The name is checked first, so this path never inserts a second row with the same name; a
     * later call with a new code for that name is ignored.
     */
    public void addInterests(String name,String code) {

        if (!interestExists(name)) {

            ContentValues values = new ContentValues();
            values.put(SqlDatabaseHelper.INTEREST_NAME, name);
            values.put(SqlDatabaseHelper.INTEREST_CODE, code);
            try {
                Tia.database.insert(SqlDatabaseHelper.TBL_INTERESTS, null, values);
            } catch (SQLException e) {
                Log.d("SQL_ERROR_USER", e.getMessage());
            }

        }
    }


    /**
     * Matches the name exactly and returns true for one or more rows; an SQLException is logged
     * and reported as false.
     */
    public boolean interestExists(String name) {
        numRows = null;
        try {
            numRows = Tia.database.rawQuery("SELECT * FROM " + SqlDatabaseHelper.TBL_INTERESTS + " WHERE " + SqlDatabaseHelper.INTEREST_NAME + " =?", new String[]{name});
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return false;

            } else {
                numRows.close();
                return true;
            }
        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return false;
        }
    }

    /**
     * A null where clause deletes every interest row; errors are swallowed.
     */
    public void clearInterests() {
        try {
            Tia.database.delete(SqlDatabaseHelper.TBL_INTERESTS, null, null);
        } catch (SQLException e) {

        }
    }

    /**
     * True when at least one row was removed; this call is outside any try block.
     */
    public boolean deleteInterest(String name) {
        return Tia.database.delete(SqlDatabaseHelper.TBL_INTERESTS, SqlDatabaseHelper.INTEREST_NAME + "=?", new String[]{name}) > 0;
    }


    /**
     * Returns an empty array when the table is empty, but null on any exception, so callers must
     * handle both.
     */
    public String[] getInterests() {

        List<String> list = new ArrayList<String>();

        try {

            Cursor cursor = Tia.database.rawQuery("SELECT " + SqlDatabaseHelper.INTEREST_NAME + " FROM " + SqlDatabaseHelper.TBL_INTERESTS, null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(0).trim());
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("INTERESTS", e.getMessage());
            return null;
        }

        return list.toArray(new String[list.size()]);

    }

    /**
     * With stored codes 3 and 7 the result is {"interests":[{"choice":"3"},{"choice":"7"}]}. A
     * read error returns null, while an empty table gives {"interests":[]}.
     */
    public String getInterestsArray() {

        JSONArray array=new JSONArray();

        try {

            Cursor cursor = Tia.database.rawQuery("SELECT " + SqlDatabaseHelper.INTEREST_CODE + " FROM " + SqlDatabaseHelper.TBL_INTERESTS, null);
            int i=0;
            if (cursor.moveToFirst()) {
                do {



                    JSONObject obj=new JSONObject();
                    obj.put("choice",cursor.getString(0));
                    // i tracks the next free index so objects are appended in cursor order.
                    array.put(i,obj);
                    i++;

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("INTERESTS", e.getMessage());
            return null;
        }

        JSONObject jsonObject=new JSONObject();
        try {

            jsonObject.put("interests",array);
        }catch (Exception e){

        }
        return jsonObject.toString();

    }


    /**
     * colName goes straight into the SQL text. Only the first user row is read, and the result is
     * "" when there is no row, or when the value is null, since trim then throws and the exception
     * is caught.
     */
    public String getUser(String colName) {

        String s = "";

        try {
            Cursor cursor = Tia.database.rawQuery("SELECT " + colName + " FROM " + SqlDatabaseHelper.TBL_USERS, null);
            if (cursor.moveToFirst()) {
                s = cursor.getString(0).trim();

            }
            cursor.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * True when the users table holds any row.
     */
    public boolean userExists() {
        numRows = null;
        try {
            numRows = Tia.database.rawQuery("SELECT * FROM " + SqlDatabaseHelper.TBL_USERS, null);
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return false;
            } else {
                numRows.close();
                return true;
            }


        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return false;
        }
    }


    /**
     * Clearing first keeps only the latest fix in the location table.
     */
    public void addLocation(String lat, String lon,String timeStamp) {

        deleteLocation();

        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.LAT, lat);
        values.put(SqlDatabaseHelper.LONG, lon);
        values.put(SqlDatabaseHelper.TIME_STAMP, timeStamp);
        try {

            Tia.database.insert(SqlDatabaseHelper.TBL_LOCATION, null, values);
        } catch (SQLException e) {

        }

    }


    public void deleteLocation() {
        try {

            Tia.database.delete(SqlDatabaseHelper.TBL_LOCATION, null, null);

        } catch (SQLException e) {

        }
    }


    /**
     * Every entry is tagged with the current user id from getUser, for example
     * {"Location":[{"lat":..,"long":..,"timestamp":..,"userID":..}]}. The query is outside any try
     * block, so a failure there reaches the caller.
     */
    public String getLocations() {

        JSONArray array = new JSONArray();
        String userId=getUser(SqlDatabaseHelper.USER_ID);
        cursor = Tia.database.rawQuery("SELECT " + SqlDatabaseHelper.LAT + " , " + SqlDatabaseHelper.LONG + " , "+ SqlDatabaseHelper.TIME_STAMP + " FROM " + SqlDatabaseHelper.TBL_LOCATION, null);
        if (cursor.moveToFirst()) {

            int i = 0;

            do {
                // A row whose JSON build fails is skipped without advancing i, so the array has no
                // gaps.
                try {
                    JSONObject j = new JSONObject();
                    j.put("lat", cursor.getString(0).toString().trim());
                    j.put("long", cursor.getString(1).toString().trim());
                    j.put("timestamp", cursor.getString(2).toString().trim());
                    j.put("userID", userId);
                    array.put(i, j);
                    i = i + 1;
                } catch (JSONException e) {

                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Location", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * All deletes share one try block, so an SQLException stops the remaining tables from being
     * cleared.
     */
    public void logout(){
        try {
            Tia.database.delete(SqlDatabaseHelper.TBL_USERS, null, null);
            Tia.database.delete(SqlDatabaseHelper.TBL_LOCATION, null, null);
            Tia.database.delete(SqlDatabaseHelper.TBL_LOCATIONS, null, null);
            Tia.database.delete(SqlDatabaseHelper.TBL_INTERESTS, null, null);
            // The device's FCM token is kept, unsent, so that it is registered for the next user.
            Tia.fcmCRUD.update(Tia.fcmCRUD.getToken(), "0");
            Tia.database.delete(SqlDatabaseHelper.TBL_MATCHES, null, null);
            Tia.database.delete(SqlDatabaseHelper.TBL_PROMPTS, null, null);
        }catch (SQLException e){

        }

    }

    /**
     * Clears only the location and notes tables; the user row and interests stay.
     */
    public void beforeSync(){
        try {


            Tia.database.delete(SqlDatabaseHelper.TBL_LOCATION, null, null);
            Tia.database.delete(SqlDatabaseHelper.TBL_NOTES, null, null);

        }catch (SQLException e){

        }
    }

    /**
     * <p> Add countries </p>
     */
    public void addCountries(){
        // Runs only when the table is empty, so repeat calls never duplicate countries.
        if(!countriesExists()) {

            try {
                Tia.database.delete(SqlDatabaseHelper.TBL_COUNTRIES, null, null);
            }catch (SQLException e){
            }

            for (int i=0;i<Countries.country.length;i++){
                ContentValues values = new ContentValues();
                // The id is the array index as text, so Countries.country[0] gets id "0".
                values.put(SqlDatabaseHelper.COUNTRY_ID,Integer.toString(i));
                values.put(SqlDatabaseHelper.COUNTRY_NAME,Countries.country[i]);
                try {
                    Tia.database.insert(SqlDatabaseHelper.TBL_COUNTRIES, null, values);
                } catch (SQLException e) {
                    // A failed insert is logged and the loop goes on with the next country.
                    Log.d("SQL_ERROR_countr", e.getMessage());
                }
            }
        }
    }

    public String[] countries() {
        // The array is sized from the distinct-name count before the ordered read fills it.
        elementArray = new String[count("SELECT DISTINCT " + SqlDatabaseHelper.COUNTRY_NAME + " FROM " + SqlDatabaseHelper.TBL_COUNTRIES)];

        int i = 0;

        try {
            cursor = Tia.database.rawQuery("SELECT DISTINCT " + SqlDatabaseHelper.COUNTRY_NAME + " FROM " + SqlDatabaseHelper.TBL_COUNTRIES + " ORDER BY " + SqlDatabaseHelper.COUNTRY_NAME + " COLLATE NOCASE ASC", null);
            if (cursor.moveToFirst()) {
                do {
                    // Blank names are skipped and do not advance i.
                    if (cursor.getString(0).toString().trim().length() > 0) {
                        elementArray[i] = cursor.getString(0).toString().trim();
                        i = i + 1;
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return elementArray;
    }

    /**
     * Returns the number of rows any query yields, and 0 on SQLException.
     */
    public int count(String sqlQuery) {
        numRows = null;
        try {
            numRows = Tia.database.rawQuery(sqlQuery, null);
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return 0;
            } else {
                numRows.close();
                return rows;
            }
        } catch (SQLException e) {

            return 0;

        }

    }

    /**
     * True when the countries table has any row; addCountries uses this to decide whether to seed.
     */
    public boolean countriesExists() {
        numRows = null;
        try {
            numRows = Tia.database.rawQuery("SELECT * FROM " + SqlDatabaseHelper.TBL_COUNTRIES, null);
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return false;
            } else {
                numRows.close();
                return true;
            }


        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return false;
        }
    }


    public void searchCountry(Context context, String countryName, ArrayList<String> countryList, ArrayAdapter<String> countryAdapter, ListView countryListView) {

        countryList.clear();

        try {

            // A blank search leaves the list cleared but does not notify the adapter or change
            // visibility.
            if (countryName.trim().length() > 0) {

                // The "%" suffix makes this a prefix match: input "Ca" becomes "Ca%". Results are
                // ordered case-insensitively and capped at five.
                cursor = Tia.database.rawQuery("SELECT " + SqlDatabaseHelper.COUNTRY_NAME + " FROM " + SqlDatabaseHelper.TBL_COUNTRIES + " WHERE " + SqlDatabaseHelper.COUNTRY_NAME + " LIKE  ? " + " ORDER BY " + SqlDatabaseHelper.COUNTRY_NAME + " COLLATE NOCASE ASC LIMIT 5", new String[]{countryName + "%"});

                if (cursor.moveToFirst()) {

                    do {
                        countryList.add(cursor.getString(0).toString().trim());

                    } while (cursor.moveToNext());
                }

                cursor.close();

                // Results show the list and hide the divider; no match does the reverse and shows
                // a toast.
                if (countryList.size() > 0) {
                    countryListView.setVisibility(View.VISIBLE);
                    if(NameNumberAge.divider!=null) {
                        NameNumberAge.divider.setVisibility(View.GONE);
                    }
                } else {
                    countryListView.setVisibility(View.GONE);
                    if(NameNumberAge.divider!=null) {
                        NameNumberAge.divider.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(context, "Country Name seems Invalid", Toast.LENGTH_SHORT).show();
                }

                countryAdapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SQL_ERROR", e.getMessage());
        }

    }


    /**
     * Matches the prompt name exactly; true for one or more rows, false on SQLException.
     */
    public boolean promptExists(String name) {
        numRows = null;
        try {
            numRows = Tia.database.rawQuery("SELECT * FROM " + SqlDatabaseHelper.TBL_PROMPTS + " WHERE " + SqlDatabaseHelper.PROMPT_NAME + " =?", new String[]{name});
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return false;

            } else {
                numRows.close();
                return true;
            }
        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return false;
        }
    }
}
