/*
 * Keeps, in SQLite, the profiles offered to the user with the user's verdict on each, plus match
 * rows, reached only through the static Tia.database handle, which must be open before any call.
 * add stores a profile with an empty choice, update later writes the verdict for that profile's
 * user id, and getProfiles reads back either the undecided rows or the decided ones as a JSON
 * string. getUser, userExists, matchExists and getMatch read one value or a row count. clear and
 * clearMatches empty their tables.
 */
package com.lorvalor.tia.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.Tia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local store for profiles offered to the user (tbl_choices) and for their match records
 * (tbl_matches). All access goes through the shared Tia.database handle. The cursor fields are
 * reused across calls, so each query replaces the one before it; getUser and getMatch use and
 * close their own cursors.
 */
public class ChoiceCRUD {
    public Activity activity;
    /**
     * Row count from the latest userExists or matchExists query.
     */
    int rows;
    Cursor cursor, numRows;

    public ChoiceCRUD() {
        rows = 0;
    }

    public ChoiceCRUD(AppCompatActivity activity) {
        rows = 0;
        this.activity = activity;
    }

    public void add(String user_id, String username, String age, String location, String photo) {

        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.CHOICE_USER_ID, user_id);
        values.put(SqlDatabaseHelper.CHOICE_USERNAME, username);
        values.put(SqlDatabaseHelper.CHOICE_AGE, age);
        values.put(SqlDatabaseHelper.CHOICE_LOCALITY, location);
        values.put(SqlDatabaseHelper.CHOICE_PHOTO_URL, photo);
        // An empty choice marks the row as undecided: getProfiles(1) selects exactly the rows
        // where choice is '' and getProfiles(2) only the others.
        values.put(SqlDatabaseHelper.CHOICE, "");

        try {
            Tia.database.insert(SqlDatabaseHelper.TBL_CHOICES, null, values);
        } catch (SQLException ex) {
            Log.d("SQL_ERROR_USER", ex.getMessage());
        }
    }

    /**
     * Sets the choice on every tbl_choices row whose choice_userid equals user_id, so repeated
     * adds for one id are all updated; with no matching row nothing changes and no exception is
     * raised.
     */
    public void update(String user_id, String choice) {
        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.CHOICE, choice);
        String whereArgs[] = new String[1];
        whereArgs[0] = user_id;
        try {
            Tia.database.update(SqlDatabaseHelper.TBL_CHOICES, values, SqlDatabaseHelper.CHOICE_USER_ID + "=?", whereArgs);
        } catch (SQLException ex) {
            Log.d("SQL_CHOICE", ex.getMessage());
        }
    }

    /**
     * Type 1 returns a JSON array of undecided profiles, type 2 a JSON object holding a "choices"
     * array of decided ones, and any other type returns null.
     */
    public String getProfiles(int choiceType) {
        JSONObject jsonObject;
        JSONArray jsonArray = null;
        String profiles_url = null;
        String choice_url = null;
        // Read before the branch but used only by type 2 rows; it is "" when tbl_users has no row.
        String user_id = getUser(SqlDatabaseHelper.USER_ID);
        if ( choiceType== 1) {

            try {
                cursor = Tia.database.rawQuery("SELECT "
                                + SqlDatabaseHelper.CHOICE_PHOTO_URL + " , "
                                + SqlDatabaseHelper.CHOICE_USER_ID + " , "
                                + SqlDatabaseHelper.CHOICE_AGE + " , "
                                + SqlDatabaseHelper.CHOICE_USERNAME + " , "
                                + SqlDatabaseHelper.CHOICE_LOCALITY + " FROM "
                                + SqlDatabaseHelper.TBL_CHOICES + " WHERE "
                                + SqlDatabaseHelper.CHOICE + " =''",
                        null
                );

                if (cursor.moveToFirst()) {
                    jsonArray = new JSONArray();
                    int i = 0;
                    do {
                        try {
                            jsonObject = new JSONObject();
                            // A NULL column makes getString return null, so trim throws, and the
                            // outer catch turns that into a null result for the whole call.
                            jsonObject.put("url", cursor.getString(0).toString().trim());
                            jsonObject.put("profileUserID", cursor.getString(1).toString().trim());
                            jsonObject.put("age", cursor.getString(2).toString().trim());
                            jsonObject.put("name", cursor.getString(3).toString().trim());
                            jsonObject.put("location", cursor.getString(4).toString().trim());
                            // Indexes run 0, 1, 2 in cursor order, so put(i, ...) appends.
                            jsonArray.put(i, jsonObject);
                            i++;
                        } catch (JSONException ex) {
                            Log.d("JSON_ARRAY", ex.getMessage());
                            return null;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception ex) {
                Log.d("JSON_ARRAY", ex.getMessage());
                return null;
            }

            // Two undecided rows give "[{...},{...}]"; with none, jsonArray stays null and the
            // method returns null rather than "[]".
            if (jsonArray != null) {
                profiles_url = jsonArray.toString();
            }
            return profiles_url;

        } else if (choiceType == 2) {
            try {
                cursor = Tia.database.rawQuery("SELECT "
                                + SqlDatabaseHelper.CHOICE + " , "
                                + SqlDatabaseHelper.CHOICE_USER_ID + " FROM "
                                + SqlDatabaseHelper.TBL_CHOICES + " WHERE "
                                + SqlDatabaseHelper.CHOICE + " !=''",
                        null
                );
                if (cursor.moveToFirst()) {
                    jsonArray = new JSONArray();
                    int i = 0;
                    do {
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("choice", cursor.getString(0).toString().trim());
                            jsonObject.put("profileUserID", cursor.getString(1).toString().trim());
                            // Every type 2 entry carries an empty timestamp and the same userID,
                            // the current user's.
                            jsonObject.put("timestamp", "");
                            jsonObject.put("userID", user_id);
                            jsonArray.put(i, jsonObject);
                            i++;
                        } catch (JSONException ex) {
                            // Unlike type 1, a failing row here is logged and skipped while the
                            // loop continues.
                            Log.d("JSON_ARRAY", ex.getMessage());
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception ex) {
                Log.d("JSON_ARRAY", ex.getMessage());
                return null;
            }


            // With no decided rows jsonArray is null, and org.json's put with a null value removes
            // the key, so the result is "{}".
            JSONObject choicesObject = new JSONObject();
            try {
                choicesObject.put("choices", jsonArray);
                choice_url = choicesObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return choice_url;

        } else {
            return null;
        }

    }

    /**
     * Returns the named column from the first tbl_users row, or "" when the table is empty or the
     * query fails; col_name is joined into the SQL, so it must be a column name.
     */
    public String getUser(String col_name) {
        String user_id = "";
        try {
            Cursor cursor = Tia.database.rawQuery("SELECT " + col_name + " FROM " + SqlDatabaseHelper.TBL_USERS, null);
            if (cursor.moveToFirst()) {
                user_id = cursor.getString(0).trim();
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return user_id;
    }

    /**
     * True when tbl_users holds at least one row; an SQLException gives false.
     */
    public boolean userExists() {
        numRows = null;
        try {
            numRows = Tia.database.rawQuery("SELECT * FROM "
                    + SqlDatabaseHelper.TBL_USERS, null
            );
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return false;
            } else {
                numRows.close();
                return true;
            }
        } catch (SQLException ex) {
            Log.i("SQL_ERROR", ex.getMessage());

        }
        return false;
    }

    /**
     * A null where clause deletes every row; errors are dropped without logging.
     */
    public void clear() {
        try {
            Tia.database.delete(SqlDatabaseHelper.TBL_CHOICES, null, null);
        } catch (SQLException ex) {
        }
    }

    public void clearMatches() {
        try {
            Tia.database.delete(SqlDatabaseHelper.TBL_MATCHES, null, null);

        } catch (SQLException ex) {

        }
    }

    /**
     * No duplicate check here, so calling it twice for one id stores two rows; matchExists reports
     * whether any row exists.
     */
    public void addMatches(String id, String requestedBy, String phone, String status) {

        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.MATCH_USER_ID, id);
        values.put(SqlDatabaseHelper.MATCH_REQUESTED_BY, requestedBy);
        values.put(SqlDatabaseHelper.MATCH_PHONE, phone);
        values.put(SqlDatabaseHelper.MATCH_STATUS, status);

        try {
            Tia.database.insert(SqlDatabaseHelper.TBL_MATCHES, null, values);
        } catch (SQLException ex) {
            Log.d("SQL_ERROR_USER", ex.getMessage());
        }
    }

    /**
     * The id is bound as a parameter; String.valueOf turns a null id into the text "null", which
     * is then matched literally.
     */
    public boolean matchExists(String id) {
        numRows = null;
        try {
            numRows = Tia.database.rawQuery("SELECT * FROM "
                            + SqlDatabaseHelper.TBL_MATCHES + " WHERE "
                            + SqlDatabaseHelper.MATCH_USER_ID + " =?"
                    , new String[]{String.valueOf(id)}
            );
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return false;
            } else {
                numRows.close();
                return true;
            }
        } catch (SQLException ex) {
            Log.i("SQL_ERROR", ex.getMessage());

        }
        return false;
    }

    /**
     * Returns the named column of the first match row for this id, or "" when there is none or the
     * query fails.
     */
    public String getMatch(String col_name, String id) {
        String user_id = "";
        try {
            Cursor cursor = Tia.database.rawQuery("SELECT "
                            + col_name + " FROM "
                            + SqlDatabaseHelper.TBL_MATCHES + " WHERE "
                            + SqlDatabaseHelper.MATCH_USER_ID + " =?",
                    new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                user_id = cursor.getString(0).trim();
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return user_id;
    }
}
