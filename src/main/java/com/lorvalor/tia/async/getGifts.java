/*
 * Loads the gift catalogue from the server on a background thread and hands it to GiftsInflator
 * for display inside a gifts dialog. onPreExecute switches the dialog to its loading state.
 * doInBackground sends a GET with the stored access token and parses the body into jsonArray.
 * onPostExecute then either passes the array to the inflator or shows noInternet. The views
 * progressLayout, giftContainer and noInternet are static on the giftsDialog class, so every
 * instance and every run of this task shares them.
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.giftsDialog;
import com.lorvalor.tia.inflators.GiftsInflator;
import com.lorvalor.tia.utilities.ConstantValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;

public class getGifts extends AsyncTask<String,Integer,String> {

    HttpParams http_params;
    int connection_timeout = 10000;
    int socket_timeout = 10000;
    InputStream is = null;
    public String json = null;

    /**
     * Status code as text, set once a response arrives, even when the task then returns "Error" on
     * a 504.
     */
    public String codes;
    /**
     * The parsed catalogue; a failed parse leaves it null.
     */
    public JSONArray jsonArray = null;
    public Context context;
    /**
     * Dialog instance handed to GiftsInflator; the views toggled in this class are reached through
     * the giftsDialog class, not through this field.
     */
    giftsDialog giftsDialog_;

    boolean status = false;

    public getGifts(Context context, giftsDialog giftsDialog) {
        this.context = context;
        http_params = new BasicHttpParams();
        this.giftsDialog_ = giftsDialog;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Loading state: spinner shown, catalogue and error views hidden. A new run therefore
        // starts from the same state however the previous run ended.
        giftsDialog.progressLayout.setVisibility(View.VISIBLE);
        giftsDialog.giftContainer.setVisibility(View.GONE);
        giftsDialog.noInternet.setVisibility(View.GONE);
    }

    @Override
    protected String doInBackground(String... strings) {
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {
                    String url = ConstantValues.BASE_URL + "get_gifts";
                    // Sent as GET with no request body; only the two headers below are added.
                    HttpGet httpGet = new HttpGet(url);
                    HttpConnectionParams.setConnectionTimeout(http_params,
                            connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                    new ArrayList<>(2);
                    httpGet.addHeader("Cache-Control", "no-cache");
                    // The bearer token is read from the local user store on each run.
                    httpGet.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    HttpResponse response = httpClient.execute(httpGet);
                    int code = response.getStatusLine().getStatusCode();
                    codes = String.valueOf(code);
                    // Only 504 returns early. Other non-200 statuses fall through, so their body
                    // is read and json gets set. Example: a 500 with an HTML body sets json, fails
                    // the parse, and reaches onPostExecute with jsonArray null.
                    if (code != 200) {
                        if (code == 504) {
                            httpClient.getConnectionManager().shutdown();
                            Log.d("ERROR_NET", "ERROR0");
                            return "Error";
                        }
                    }
                    Log.d("JSON_CODE", codes);
                    HttpEntity httpEntity = response.getEntity();
                    is = httpEntity.getContent();
                } catch (UnsupportedEncodingException e) {
                    // UnsupportedEncodingException and ClientProtocolException both extend
                    // IOException, so they must be caught before the IOException clause to
                    // compile.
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
                    String line = null;

                    // Appends a newline after each line read, keeping the body's line breaks plus
                    // one trailing newline.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    is.close();
                    json = stringBuilder.toString();


                } catch (Exception e) {
                    Log.d("ERROR_NET", "ERROR5");
                    return "Error";

                }
                try {// parse the response body
                    // On JSONException jsonArray keeps its initial null, but json is already set,
                    // which still sends onPostExecute down the inflator branch.
                    jsonArray = new JSONArray(json);
                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }

                if (!isCancelled()) {


                    // Returns e.g. "200". When cancelled in the meantime, it publishes 3 and falls
                    // through to return null.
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
        // An AsyncTask instance runs only once, so json is either null from construction or the
        // body read in this run. Example: a 504 returns before the body is read, json stays null,
        // and the else branch runs.
        super.onPostExecute(result);
        // json is non-null once the body has been read; the inflator shows noInternet when it did
        // not parse into jsonArray.
        if(this.json!=null) {
            GiftsInflator giftsInflator = new GiftsInflator(context, giftsDialog_);
            giftsInflator.add(jsonArray, giftsDialog.giftContainer);
        } else {
            // Reached when the request or the body read failed. The spinner and the container are
            // hidden and noInternet shown.
            giftsDialog.progressLayout.setVisibility(View.GONE);
            giftsDialog.giftContainer.setVisibility(View.GONE);
            giftsDialog.noInternet.setVisibility(View.VISIBLE);
        }

    }


}
