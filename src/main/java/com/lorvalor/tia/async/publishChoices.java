/*
 * Uploads the choices held in Tia.choiceCRUD to the choices endpoint. When the server accepts
 * them, it reloads the profile deck by starting a new loadProfiles with the same context and card
 * callback. A non-cancellable progress dialog shows from onPreExecute until onPostExecute.
 * loadProfiles clears choiceCRUD before storing new profiles, so the reload has to follow a
 * successful upload, and chaining it from onPostExecute ensures that order.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.cardUtils.Card;
import com.lorvalor.tia.database.SqlDatabaseHelper;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class publishChoices extends AsyncTask<String, Integer, String> {
    /**
     * Timeouts in milliseconds, up to 100 seconds each for connecting and for waiting on data.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;
    Context appCompatActivity;
    ProgressDialog pd;
    HttpParams http_params;
    public static String codes;
    public static String message;
    public static String accessToken;
    public static String api_token;
    public static String id;
    static InputStream is;
    public static String json = "";
    JSONObject jsonObject = null;
    JSONObject jsonToken = null;
    JSONArray userArray = null;
    boolean regStatus = false;
    /**
     * Held only to hand on to the loadProfiles run, so the new cards report to the same listener.
     */
    Card.Callback callback;


    public publishChoices(Context appCompatActivity, Card.Callback callback) {
        this.appCompatActivity = appCompatActivity;
        // The dialog is built on the same context, so that context must be able to host a dialog.
        this.pd = new ProgressDialog(this.appCompatActivity);
        this.http_params = new BasicHttpParams();
        this.callback = callback;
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
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "choices");
                    HttpConnectionParams.setConnectionTimeout(this.http_params, this.connection_timeout);
                    HttpConnectionParams.setSoTimeout(this.http_params, this.socket_timeout);
                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient(this.http_params);


                    List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                    httpPost.addHeader("Accept", "application/json");
                    httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    // The body is whatever getProfiles(2) returns at send time, posted as the form
                    // field json with the stored bearer token.
                    nameValuePairs.add(new BasicNameValuePair("json", Tia.choiceCRUD.getProfiles(2)));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = defaultHttpClient.execute(httpPost);


                    int code = httpResponse.getStatusLine().getStatusCode();
                    codes = String.valueOf(code);
                    // Only a 504 stops here; other statuses still have their body parsed.
                    if (code == 504) {
                        defaultHttpClient.getConnectionManager().shutdown();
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
                    // The body is decoded as UTF-8. The 8 is the reader's buffer size in
                    // chars.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        sb.append(readLine + "\n");
                    }
                    is.close();
                    json = sb.toString();
                } catch (Exception e) {
                    Log.d("ERROR_NET", "ERROR5");
                    return "Error";
                }
                try {
                    // Only status is read; a body that is not a JSON object or lacks a boolean
                    // status ends with "Error" and leaves regStatus false.
                    jsonObject = new JSONObject(json);
                    regStatus = jsonObject.getBoolean("status");
                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }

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
    protected void onPostExecute(String error) {
        super.onPostExecute(error);

        this.pd.dismiss();
        // On failure the dialog closes and nothing else happens: no message is shown, the deck is
        // not reloaded, and this class leaves the stored choices in place.
        if (regStatus) {
            // Built here on the UI thread, as the loadProfiles constructor needs for its view
            // changes.
            new loadProfiles(appCompatActivity, this.callback).execute();
        }
    }
}
