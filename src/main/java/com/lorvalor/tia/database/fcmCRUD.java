/*
 * Stores the device's FCM token in a single-row table together with a status flag. add clears the
 * table and inserts the token with status "0", and update sets the status for a given token.
 * tokenExists reports whether any row has status "1", and getToken returns the first token or "".
 * The static cursor and count fields are shared by every instance.
 */
package com.lorvalor.tia.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.Tia;

public class fcmCRUD {

    static Cursor cursor;
    public Activity activity;

    public fcmCRUD(AppCompatActivity activity) {
        this.activity = activity;

    }

    public fcmCRUD() {

    }

    public void add(String token) {

        delete();
        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.FCM_TOKEN , token);
        values.put(SqlDatabaseHelper.FCM_STATUS, "0");
        try {
            Tia.database.insert(SqlDatabaseHelper.TBL_FCM, null, values);
        }catch (SQLException e){

        }
    }

    public void update(String token, String status) {
        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.FCM_STATUS, status);
        try {
            Tia.database.update(SqlDatabaseHelper.TBL_FCM, values, SqlDatabaseHelper.FCM_TOKEN + "=?", new String[]{token});
        } catch (SQLException e) {
            Log.d("SQL_ERROR_USER", e.getMessage());
        }

    }


    public String getToken() {

        Cursor cursor = null;
        try {
            cursor = Tia.database.rawQuery("SELECT " + SqlDatabaseHelper.FCM_TOKEN + " FROM " + SqlDatabaseHelper.TBL_FCM, null);
            if (cursor.moveToFirst()) {
                // Returns before the finally block closes the cursor, so the cursor is released on
                // every path.
                return cursor.getString(0).toString().trim();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) cursor.close();
        }
        return "";
    }



    public void delete() {
        try {

            Tia.database.delete(SqlDatabaseHelper.TBL_FCM, null, null);
        }catch (SQLException e){

        }
    }

    static Cursor numRowsStatic;
    static int rowStatic;
    /**
     * True only when some row has status "1"; rows still at "0" from add count as absent.
     */
    public boolean tokenExists( ) {
        numRowsStatic = null;
        try {
            numRowsStatic = Tia.database.rawQuery("SELECT * FROM " + SqlDatabaseHelper.TBL_FCM +" WHERE "+SqlDatabaseHelper.FCM_STATUS+" ='1'", null);
            numRowsStatic.moveToFirst();
            rowStatic = numRowsStatic.getCount();
            if (rowStatic == 0) {
                numRowsStatic.close();
                return false;

            } else {
                numRowsStatic.close();
                return true;
            }
        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return false;
        }
    }



}
