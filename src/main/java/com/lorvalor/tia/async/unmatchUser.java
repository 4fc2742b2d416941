/*
 * Removes a match with the profile currently shown in ViewProfile, run as an AsyncTask.
 * onPreExecute styles and shows a custom progressDialog. doInBackground posts ViewProfile.USER_ID
 * to BASE_URL + "unMatch" with a Bearer token fetched from Tia.userCRUD, then reads "status" and,
 * when that is false, "message" from the JSON reply. onPostExecute shows the outcome and starts
 * MainActivity on success. Unlike the sign-up steps, this class keeps its reply, message and
 * status fields per instance rather than static.
 */
package com.lorvalor.tia.async;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.MainActivity;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.progressDialog;
import com.lorvalor.tia.profile.ViewProfile;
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

public class unmatchUser extends AsyncTask<String, Integer, String> {
    /**
     * Both timeouts are in milliseconds: 10 seconds each for connecting and for reading, a tenth
     * of the sign-up steps' limits.
     */
    int connection_timeout = 10000;
    int socket_timeout = 10000;
    HttpParams http_params;
    InputStream is = null;
    public String json = null;
    public String message = null;
    public String codes;
    JSONObject jsonObject = null;
    /**
     * Starts false and is set only from a parsed reply, so every failure path reaches the toast
     * branch of onPostExecute.
     */
    boolean status = false;
    public AppCompatActivity appCompatActivity;
    /**
     * The dialog is created in onPreExecute rather than in the constructor, and onPostExecute
     * dismisses it.
     */
    progressDialog pd = null;


    public unmatchUser(AppCompatActivity appCompatActivity) {
        super();
        this.appCompatActivity = appCompatActivity;
        this.http_params = new BasicHttpParams();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        pd = new progressDialog(this.appCompatActivity);
        pd.title_ = "Working";
        pd.message_ = "Making submission.Please wait...";
        // ViewProfile.lp must exist before this runs. The window's current attributes are copied
        // into that shared object and then set back on the window, so the shared object ends up
        // holding this dialog's attributes.
        ViewProfile.lp.copyFrom(pd.getWindow().getAttributes());
        pd.getWindow().setAttributes(ViewProfile.lp);
        // The area behind the dialog is dimmed at 0.5, half of the full 1.0, and the window
        // background is made transparent.
        pd.getWindow().setDimAmount(0.5f);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {
        if (isCancelled()) return null;
        if (isCancelled()) {
            publishProgress(3);
            return null;
        }
        try {

            HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "unMatch");
            HttpConnectionParams.setConnectionTimeout(this.http_params, this.connection_timeout);
            HttpConnectionParams.setSoTimeout(this.http_params, this.socket_timeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(this.http_params);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("profileUserID", ViewProfile.USER_ID));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpPost.addHeader("Cache-Control", "no-cache");
            // The token is whatever getUser returns for SqlDatabaseHelper.USER_ACCESS_TOKEN;
            // stepThree is where an access token is passed to userCRUD.add.
            httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
            HttpResponse response = httpClient.execute(httpPost);
            int status = response.getStatusLine().getStatusCode();
            this.codes = String.valueOf(status);

            // As in the sign-up tasks, only 504 returns early here; other codes are read and
            // parsed.
            if (status == 200) {
            } else if (status == 504) {
                httpClient.getConnectionManager().shutdown();
                Log.d("ERROR_NET", "ERROR0");
                return "Error";
            }
            Log.d("JSON_CODE", this.codes);
            HttpEntity httpEntity = response.getEntity();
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
            BufferedReader reader = new BufferedReader(new InputStreamReader(this.is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            this.json = sb.toString();
        } catch (Exception e) {
            Log.d("ERROR_NET", "ERROR5");
            return "Error";
        }

        try {
            this.jsonObject = new JSONObject(this.json);
            this.status = this.jsonObject.getBoolean("status");
            // "message" is read only when status is false. A false reply without "message" throws
            // here, returns "Error" and leaves message null, so the generic ERROR_RETRY toast is
            // shown.
            if (this.status == false) {
                this.message = this.jsonObject.getString("message");
            }

        } catch (JSONException e) {
            Log.d("ERROR_NET", e.getMessage());
            return "Error";
        }
        if (isCancelled()) {
            publishProgress(3);
            return null;
        } else {
            return codes;
        }

    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        this.pd.dismiss();
        // Success is judged from the parsed status alone, not from result.
        if (this.status) {
            Toast.makeText(this.appCompatActivity, "User Unmatched", Toast.LENGTH_SHORT).show();
            // A new MainActivity is started with a plain Intent that carries no flags.
            this.appCompatActivity.startActivity(new Intent(this.appCompatActivity, MainActivity.class));
        } else {
            if (this.message != null) {
                Toast.makeText(this.appCompatActivity, this.message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.appCompatActivity, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
