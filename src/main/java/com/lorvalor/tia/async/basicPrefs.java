/*
 * Submits the user's basic preferences by posting their stored gender and the chosen preference to
 * the "basics" endpoint with the stored bearer token. A ProgressDialog created in the constructor
 * is shown in onPreExecute and closed in onPostExecute. doInBackground reads the reply and stores
 * its "status" and "message" in fields. onPostExecute uses those fields to either open
 * MainActivity or show a toast. Several fields are static (codes, message, json, is), so their
 * values are shared by all instances and survive from one run to the next.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.MainActivity;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.auth.BasicPrefs;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.utilities.ConstantValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class basicPrefs extends AsyncTask<String, Integer, String> {
    /**
     * These are static, so other classes can read the last run's HTTP code and server message
     * after the task finishes. They keep that value until a later run overwrites them.
     */
    public static String codes,message;
    //connection
    int connection_timeout = 100000;
    /**
     * Both timeouts are 100,000 ms (100 seconds), ten times those in acceptRequest.
     */
    int socket_timeout = 100000;
    HttpParams http_params;
    /**
     * The response stream is static, so every instance writes and reads the same field.
     */
    static InputStream is;
    public static String json = "";
    static JSONObject jObj;
    JSONObject jsonObject = null;
    /**
     * regStatus alone decides whether MainActivity is opened; it starts false for each new
     * instance.
     */
    boolean subStatus= false, regStatus=false;
    public static String  id;

    JSONArray array = null;
    JSONObject tokenObject = null;
    JSONObject subscription = null;
    ProgressDialog pd;
    AppCompatActivity appCompatActivity;

    public basicPrefs(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        // The dialog is created with the activity as its context, so the task must be built while
        // that activity is alive.
        this.pd = new ProgressDialog(this.appCompatActivity);
        this.http_params = new BasicHttpParams();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.pd.setMessage("Working...");
        this.pd.setCancelable(false);
        this.pd.show();
    }

    @SuppressLint("WrongThread")
    @Override
    protected String doInBackground(String... params) {
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {
                    String url = ConstantValues.BASE_URL + "basics";
                    HttpPost httpPost = new HttpPost(url);
                    // Checking for connection timeout
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient(http_params);
                    //List Name value pairs
                    List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                    // Gender comes from the local user record and the preference from
                    // BasicPrefs.getGender applied to the static BasicPrefs.prefs. Both are read
                    // when the request runs, so prefs must be set before execute() is called.
                    nameValuePairs.add(new BasicNameValuePair("gender", Tia.userCRUD.getUser(SqlDatabaseHelper.USER_GENDER)));
                    nameValuePairs.add(new BasicNameValuePair("prefer", BasicPrefs.getGender(BasicPrefs.prefs)));

                    httpPost.addHeader("Accept", "application/json");
                    httpPost.addHeader("Authorization", "Bearer "+Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    HttpEntity entity=new UrlEncodedFormEntity(nameValuePairs);
                    httpPost.setEntity(entity);

                    HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
                    int responsecode = httpResponse.getStatusLine().getStatusCode();
                    codes=String.valueOf(responsecode);
                    // Only 504 counts as a failure here; other codes still have their body read.
                    // For example, a 422 with a well-formed reply body returns "422" and is
                    // handled like a success.
                    if (responsecode == 200) {

                    } else if (responsecode == 504) {
                        defaultHttpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";
                    }
                    Log.d("CODE", codes);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();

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
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    is.close();
                    json = stringBuilder.toString();
                } catch (Exception e) {
                    Log.d("ERROR_NET", "ERROR5");
                    return "Error";
                }
                // try parse the string to a JSON object
                try {
                    jsonObject = new JSONObject(json);
                    // regStatus is assigned before "message" is read. A reply like {"status":true}
                    // with no message sets regStatus to true and then returns "Error", so
                    // onPostExecute still opens MainActivity.
                    regStatus = jsonObject.getBoolean("status");
                    // A missing "message" throws JSONException and the task returns "Error".
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }
                // A cancel that arrives after parsing publishes progress and returns null instead
                // of the code.
                if (!isCancelled()) {
                    return codes;
                } else {
                    publishProgress(3);
                }
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        pd.dismiss();
        // Navigation depends only on regStatus; after a network failure regStatus stays false and
        // the retry text is toasted, otherwise the reply's message.
        if (regStatus) {
            // The current activity is not finished here, so it stays on the back stack behind
            // MainActivity.
            appCompatActivity.startActivity(new Intent(appCompatActivity, MainActivity.class));
        } else {
            // With no error and a null message, nothing is shown. For example,
            // {"status":false,"message":"Choose a preference"} toasts that text, and an "Error"
            // result toasts ERROR_RETRY instead.
            if ("Error".equals(result) || message!=null){
                Toast.makeText(appCompatActivity, "Error".equals(result) ? ConstantValues.ERROR_RETRY : message, Toast.LENGTH_SHORT).show();
            }
        }

    }


}
