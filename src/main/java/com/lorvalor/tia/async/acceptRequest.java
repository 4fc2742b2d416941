/*
 * Accepts a request from the profile shown in ViewProfile by posting that profile's user ID to the
 * accept_request endpoint, using the stored access token as a bearer token. onPreExecute shows a
 * modal progress dialog sized through the shared ViewProfile.lp. doInBackground posts the form,
 * reads the reply into json and stores its boolean "status" in a field. onPostExecute reads that
 * field on the UI thread. The task's result is "Error" on any failure, the HTTP status code as
 * text on success, or null if cancelled. Whatever the outcome, the task refreshes matches when
 * online and finishes the calling activity.
 */
package com.lorvalor.tia.async;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.progressDialog;
import com.lorvalor.tia.profile.ViewProfile;
import com.lorvalor.tia.services.getMatchesService;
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
import org.json.JSONException;
import org.json.JSONObject;

public class acceptRequest extends AsyncTask<String, Integer, String> {

    public AppCompatActivity appCompatActivity;
    /**
     * Holds the HTTP status code as text; it is also the value doInBackground returns when the
     * reply parses.
     */
    public String codes;
    //connection
    int connection_timeout = 10000;
    /**
     * Both timeouts are 10,000 ms (10 seconds); they are applied to http_params just before the
     * client is built.
     */
    int socket_timeout = 10000;
    HttpParams http_params;
    InputStream is = null;
    public String json = null;
    JSONObject jsonObject = null;
    /**
     * Written in doInBackground and read in onPostExecute; it stays false unless the reply's
     * "status" parsed as true.
     */
    boolean status = false;

    progressDialog pd = null;

    public acceptRequest(AppCompatActivity appCompatActivity){

        this.appCompatActivity = appCompatActivity;
        this.http_params = new BasicHttpParams();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new progressDialog(appCompatActivity);
        progressDialog.title_ = "Working";
        progressDialog.message_ = "Making submission.Please wait...";
        // ViewProfile.lp is a shared static LayoutParams and must already be non-null, or this
        // line throws. The dialog's window attributes are copied into it and then applied back.
        ViewProfile.lp.copyFrom(pd.getWindow().getAttributes());
        pd.getWindow().setAttributes(ViewProfile.lp);
        pd.getWindow().setDimAmount(0.5f);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be dismissed by the user; onPostExecute is the only place that closes
        // it.
        pd.setCancelable(false);
        pd.show();

    }

    @Override
    protected String doInBackground(String... params) {
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {

                    String url = ConstantValues.BASE_URL+"accept_request";
                    HttpPost httpPost = new HttpPost(url);
                    // Checking for connection timeout
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient(http_params);
                    //List Name value pairs
                    List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                    // The accepted profile is taken from the static ViewProfile.USER_ID at the
                    // moment the request runs, not when the task was created.
                    nameValuePairs.add(new BasicNameValuePair("profileUserID",ViewProfile.USER_ID));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    httpPost.addHeader("Cache-Control","no-cache");
                    httpPost.addHeader("Authorization","Bearer "+ Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
                    int responsecode = httpResponse.getStatusLine().getStatusCode();
                    codes = String.valueOf(responsecode);
                    // Only 504 is handled as a failure here; any other code falls through and its
                    // body is still read and parsed. For example, a 500 reply whose body is
                    // {"status":false} returns "500", and the user sees "Already Accepted".
                    if (responsecode == 200) {

                    } else if (responsecode == 504) {
                        // The connection manager is shut down only on this path; the body is not
                        // read.
                        defaultHttpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";
                    }
                    Log.d("JSON_CODE", codes);

                    // The content stream is kept in the field "is" and consumed by the reading
                    // block below.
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

                    // The body is decoded as UTF-8 with an 8-char buffer, and each line gets
                    // "\n" appended, so json always ends with a newline.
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
                try {
                    jsonObject = new JSONObject(json);
                    // A missing or non-boolean "status" throws JSONException, which becomes
                    // "Error" even when the HTTP code was 200.
                    status = jsonObject.getBoolean("status");

                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }

                // A cancel that arrives after parsing publishes progress and then falls through to
                // return null instead of the code.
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
        // The dialog is dismissed first, so it closes on every outcome that reaches this method.
        pd.dismiss();
        // "Error" is the single sentinel string returned for every failure path in
        // doInBackground; a finished run returns the HTTP code and shows the reply's status.
        if (result != null && result.equalsIgnoreCase("Error")) {
            Toast.makeText(appCompatActivity, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
        } else {
            // After a parsed reply, the toast depends only on "status": true shows "Accepted!!"
            // and false shows "Already Accepted", whatever the HTTP code.
            if (status){
                Toast.makeText(appCompatActivity,"Accepted!!",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(appCompatActivity,"Already Accepted",Toast.LENGTH_SHORT).show();
            }
        }
        // The matches service is started whenever the device is online, even when the accept
        // request failed.
        if (Tia.networkTools.checkConnectivity()) {
            Intent calling = new Intent(appCompatActivity, getMatchesService.class);
            appCompatActivity.startService(calling);
        }
        // The calling screen is closed on every outcome, including errors, so the user returns to
        // the previous screen.
        appCompatActivity.finish();

    }

}
