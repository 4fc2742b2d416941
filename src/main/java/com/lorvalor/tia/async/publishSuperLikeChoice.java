/*
 * Sends the user's answer to a pending super like to the server on a background thread, then tells
 * the user whether the server accepted it. The constructor stores the context and the action
 * value. doInBackground posts the id held in ViewProfile.SUPER_LIKE_ID and that action, with a
 * bearer token read from the local user store. It then reads the reply into json and parses its
 * boolean "status". onPostExecute runs on the UI thread and reads only status, showing a toast and
 * opening MainActivity when status is true.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.tia.MainActivity;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.profile.ViewProfile;
import com.lorvalor.tia.utilities.ConstantValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class publishSuperLikeChoice extends AsyncTask<String,Integer,String> {

    /**
     * Static, so every instance shares one stream; doInBackground assigns it from the response
     * entity and reads and closes it in the next try block.
     */
    static InputStream is = null;
    HttpParams http_params;
    /**
     * Both timeouts are in milliseconds, 100000 ms = 100 s; doInBackground copies them into
     * http_params before the client is built.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;

    public static String id;
    /** This task's action, "1" or "2". */
    String choice;
    /**
     * Static and shared by every instance; json starts as "" and is overwritten with each response
     * body, with a newline after every line.
     */
    public static String codes, message, json = "";

    Context appCompatActivity;
    JSONObject jsonObject = null;
    /**
     * Stays false on every failure path, because it is assigned only after a successful parse, so
     * onPostExecute then shows the retry toast.
     */
    boolean status = false;

    ProgressDialog pd;

    /**
     * action_ is sent unchanged as the "action" form field.
     */
    public publishSuperLikeChoice(Context appCompatActivity, String action_) {
        this.appCompatActivity = appCompatActivity;
        http_params = new BasicHttpParams();
        choice = action_;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @SuppressLint("WrongThread")
    @Override
    protected String doInBackground(String... params) {
        // A task cancelled before it starts skips the network call and returns null.
        if (!isCancelled()) {
            if (!isCancelled()) {

                try {
                    String url_reg = ConstantValues.BASE_URL + "handleSuperLike";

                    HttpPost httpPost = new HttpPost(url_reg);

                    // TO SET THE CONNECTION TIMEOUT (Optional but recommended)...
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);

                    // SETTING SOCKET TIMEOUT (Optional but recommended)...
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);

                    // The client is built after the timeouts are written into http_params, so it
                    // picks them up; setting them afterwards would have no effect on this client.
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);


                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                    httpPost.addHeader("Accept", "application/json");


                    // The token is read from the local database on every run, giving a header of
                    // the form "Bearer <token>".
                    httpPost.addHeader("Authorization","Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    // The id comes from a static field of ViewProfile, not from the execute()
                    // arguments, so that field must hold the target id before the task runs.
                    nameValuePairs.add(new BasicNameValuePair("id", ViewProfile.SUPER_LIKE_ID));
                    nameValuePairs.add(new BasicNameValuePair("action", choice));


                    // The body is form-encoded, for example id=42&action=1.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    codes = String.valueOf(statusCode);

                    // Only 504 aborts here; any other code, such as 401 or 500, falls through and
                    // its body is still read and parsed for "status".
                    if (statusCode == 200) { // 200 represents HTTP OK
                    } else if (statusCode == 504) {
                        httpClient.getConnectionManager().shutdown();

                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";

                    }


                    Log.d("CODE", codes);

                    is = httpResponse.getEntity().getContent();
                } catch (UnsupportedEncodingException e) {
                    Log.d("ERROR_NET", "ERROR1");
                    return "Error";
                } catch (ClientProtocolException e) {
                    Log.d("ERROR_NET", "ERROR2");
                    return "Error";
                } catch (IOException e) {
                    Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                    return "Error";
                } catch (Exception e) {
                    Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                    return "Error";
                }

                try {
                    // A reader of 8 characters reads line by line and adds "\n" after each line,
                    // so a body of "{...}" becomes "{...}\n" before parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    json = sb.toString();
                } catch (Exception e) {
                    Log.d("ERROR_NET", "ERROR5");
                    return "Error";
                }
//                parsing json from given String(json)
                try {
                    // A body that is not a JSON object, or that lacks a boolean "status", throws
                    // here and returns "Error" with status still false.
                    jsonObject = new JSONObject(json);
                    status = jsonObject.getBoolean("status");

                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }
                // Returns the status code as text, for example "200"; onPostExecute ignores it and
                // decides by status alone.
                if (!isCancelled()) {
                    return codes;
                } else {
                    publishProgress(3);
                }
            } else {
                publishProgress(3);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // When the task is cancelled, AsyncTask calls onCancelled instead of this method, so
        // neither toast appears.
        if (status) {
            //Start Destination activity..
            Toast.makeText(appCompatActivity, "Choice Added", Toast.LENGTH_SHORT).show();
            // Starts MainActivity from the stored context, which must be able to start activities.
            appCompatActivity.startActivity(new Intent(appCompatActivity, MainActivity.class));

        } else {

            Toast.makeText(appCompatActivity, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();

        }

    }
}
