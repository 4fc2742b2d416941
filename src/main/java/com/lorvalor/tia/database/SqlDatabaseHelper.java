/*
 * Names every table and column the app's SQLite database uses, builds CREATE TABLE statements from
 * those names, and creates the database file through SQLiteOpenHelper. getInstance hands out one
 * shared helper bound to the application context. Android calls onCreate the first time the file
 * is opened, which runs the nine statements in order. Classes such as ChoiceCRUD build their
 * queries from these same static names, so schema and queries stay in step.
 */
package com.lorvalor.tia.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Changing any name below affects only new installs: onUpgrade does nothing, so existing
     * databases keep their old columns and queries using the new name would fail.
     */
    public static String TBL_CHOICES = "tbl_choices";
    public static String CHOICE = "choice";
    public static String CHOICE_USER_ID = "choice_userid";
    public static String CHOICE_USERNAME = "choice_username";
    public static String CHOICE_AGE = "choice_age";
    public static String CHOICE_PHOTO_URL = "choice_photo_url";
    public static String CHOICE_LOCALITY = "choice_locality";

    /**
     * Used as a column of tbl_location.
     */
    public static String TIME_STAMP = "timestamp";
    public static String TBL_LOCATION = "tbl_location";
    public static String LAT = "latidude";
    public static String LONG = "longitude";
   
    public static String TBL_INTERESTS = "tbl_interests";
    public static String INTEREST_NAME = "name";
    public static String INTEREST_CODE = "code";


    public static String TBL_COUNTRIES = "tbl_countries";
    public static String COUNTRY_ID = "country_id";
    public static String COUNTRY_NAME = "country_name";

    public static String USER_USERNAME = "user_username";
    public static String USER_EMAIL = "user_email";
    public static String USER_ID = "user_id";
    public static String USER_NAME = "user_name";
    public static String USER_PHONE = "user_phone";
    public static String USER_PIC = "user_pic";
    public static String USER_ACCESS_TOKEN = "user_access_token";
    public static String USER_API_TOKEN = "user_api_token";
    public static String USER_GENDER = "user_gender";
    public static String USER_DOB = "user_dob";
    public static String USER_BIO = "user_bio";
    public static String USER_PREFERENCES = "user_prefs";
    public static String USER_LOCALITY = "user_locality";
    public static String USER_COUNTRY = "country";
    public static String USER_RADIUS = "user_radius";
    public static String TBL_USERS = "tbl_users";


    public static String LOCATION_ID = "location_id";
    public static String LOCATION_NAME = "location_name";
    public static String TBL_LOCATIONS = "tbl_locations";

    public static String FCM_TOKEN = "token";
    /**
     * FCM_STATUS and MATCH_STATUS share "status"; this works because column names only need to be
     * unique within one table.
     */
    public static String FCM_STATUS = "status";
    public static String TBL_FCM = "tbl_fcm";


    /**
     * The column ChoiceCRUD filters match rows by in matchExists and getMatch.
     */
    public static String MATCH_USER_ID = "id";
    public static String MATCH_REQUESTED_BY = "requestedBy";
    public static String MATCH_STATUS = "status";
    public static String MATCH_PHONE = "phone";
    public static String TBL_MATCHES = "tbl_matches";

    public static String TBL_PROMPTS = "tbl_prompt";
    public static String PROMPT_NAME = "prompt_name";


    public static String TBL_NOTES = "tbl_notes";

    /**
     * Passing DB_VER to SQLiteOpenHelper means raising it makes Android call onUpgrade on existing
     * databases.
     */
    public static String DB_NAME = "tia_ks.db";
    public static int DB_VER = 1;
    /**
     * Set once by getInstance and then reused.
     */
    public static SqlDatabaseHelper sInstance;

    /**
     * Each table gets an autoincrement integer key and every data column is TEXT, including ages
     * and dates, so comparisons on them are string comparisons.
     */
    public static String CREATE_TBL_USERS = "CREATE TABLE "
            + TBL_USERS + " (" +
            "app_user_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + USER_NAME + " TEXT , "
            + USER_USERNAME + " TEXT , "
            + USER_PHONE + " TEXT , "
            + USER_EMAIL + " TEXT , "
            + USER_ID + " TEXT , "
            + USER_PIC + " TEXT , "
            + USER_ACCESS_TOKEN + " TEXT , "
            + USER_API_TOKEN + " TEXT , "
            + USER_GENDER + " TEXT , "
            + USER_DOB + " TEXT , "
            + USER_BIO + " TEXT , "
            + USER_PREFERENCES + " TEXT , "
            + USER_LOCALITY + " TEXT , "
            + USER_RADIUS + " TEXT , "
            + USER_COUNTRY + " TEXT" + ")";


    public static String CREATE_TBL_INTERESTS = "CREATE TABLE "
            + TBL_INTERESTS + " (" +
            "app_interests_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + INTEREST_NAME + " TEXT  , "
            + INTEREST_CODE + " TEXT " + ")";

    /**
     * The choice column holds '' until ChoiceCRUD.update writes a verdict.
     */
    public static String CREATE_TBL_CHOICES = "CREATE TABLE "
            + TBL_CHOICES + " (" +
            "app_choice_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + CHOICE + " TEXT , "
            + CHOICE_USER_ID + " TEXT  , "
            + CHOICE_LOCALITY + " TEXT  ,"
            + CHOICE_USERNAME + " TEXT  , "
            + CHOICE_AGE + " TEXT  , "
            + CHOICE_PHOTO_URL + " TEXT " + ")";


    public static String CREATE_TBL_LOCATION = "CREATE TABLE "
            + TBL_LOCATION + " (" +
            "app_location_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + LAT + " TEXT , "
            + LONG + " TEXT  , "
            + TIME_STAMP + " TEXT " + ")";

    public static String CREATE_TBL_LOCATIONS = "CREATE TABLE "
            + TBL_LOCATIONS + " (" +
            "app_location_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + LOCATION_ID + " TEXT , "
            + LOCATION_NAME + " TEXT" + ")";

    public static String CREATE_TBL_FCM = "CREATE TABLE "
            + TBL_FCM + " (" +
            "app_fcm_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + FCM_TOKEN + " TEXT  , "
            + FCM_STATUS + " TEXT " + ")";


    public static String CREATE_TBL_COUNTRIES = "CREATE TABLE "
            + TBL_COUNTRIES + " (" +
            "country_fcm_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + COUNTRY_ID + " TEXT  , "
            + COUNTRY_NAME + " TEXT " + ")";

    public static String CREATE_TBL_MATCHES = "CREATE TABLE "
            + TBL_MATCHES + " (" +
            "match_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + MATCH_USER_ID + " TEXT , "
            + MATCH_STATUS + " TEXT , "
            + MATCH_REQUESTED_BY + " TEXT  , "
            + MATCH_PHONE + " TEXT" + ")";

    /**
     * The key is named as in tbl_countries; that is allowed because key names only need to be
     * unique within a table.
     */
    public static String CREATE_TBL_PROMPTS = "CREATE TABLE "
            + TBL_PROMPTS + " (" +
            "country_fcm_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + PROMPT_NAME + " TEXT " + ")";


    /**
     * Constructing the helper opens nothing; the file is created or opened on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public SqlDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }


    /**
     * Synchronized so two threads cannot both see null and build two helpers; the application
     * context keeps the shared helper from holding on to an activity.
     */
    public static synchronized SqlDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SqlDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * All statements share one try, so the first failing statement skips every table after it, and
     * the error is only logged.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {


        Log.d("CREATE_DATABASE", "CREATED");
        try {
            sqLiteDatabase.execSQL(CREATE_TBL_USERS);
            sqLiteDatabase.execSQL(CREATE_TBL_LOCATION);
            sqLiteDatabase.execSQL(CREATE_TBL_LOCATIONS);
            sqLiteDatabase.execSQL(CREATE_TBL_CHOICES);
            sqLiteDatabase.execSQL(CREATE_TBL_FCM);
            sqLiteDatabase.execSQL(CREATE_TBL_INTERESTS);
            sqLiteDatabase.execSQL(CREATE_TBL_COUNTRIES);
            sqLiteDatabase.execSQL(CREATE_TBL_MATCHES);
            sqLiteDatabase.execSQL(CREATE_TBL_PROMPTS);
         

        } catch (SQLException ex) {
            Log.d("SQL_ERROR_ONCREATE", ex.getMessage().toString());
        }
    }

    /**
     * The body is empty, so increasing DB_VER leaves existing tables and columns unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
