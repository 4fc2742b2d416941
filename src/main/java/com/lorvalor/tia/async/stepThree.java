/*
 * Finishes sign-up by setting the password, run as an AsyncTask after stepOne and stepTwo.
 * doInBackground posts the confirmed password from SetPassword and the id stored by stepOne to
 * BASE_URL + "step3". It then pulls status, message, an access token and a user-details array from
 * the JSON reply. On success, onPostExecute saves the first user record and the access token
 * through Tia.userCRUD and opens Photos; otherwise it toasts the last parsed message, if there is
 * one. The fields json, message, codes, is, accessToken and id are static and shared by all
 * instances.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.auth.Photos;
import com.lorvalor.tia.auth.SetPassword;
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

public class stepThree extends AsyncTask<String, Integer, String> {

    /**
     * Both timeouts are in milliseconds: 100 seconds for connecting and 100 for reading.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;
    HttpParams http_params;
    public static String json = "";
    JSONObject jsonObject = null;
    public static String message;
    public static String codes;
    static InputStream is;
    JSONObject jsonToken = null;
    /**
     * Static and public. It is filled from token.access_token and passed to userCRUD.add next to
     * the user's own api_token.
     */
    public static String accessToken;
    public static String api_token;
    JSONArray userArray = null;


    boolean regStatus = false;
    AppCompatActivity appCompatActivity;
    ProgressDialog pd;
    public static String id;

    public stepThree(AppCompatActivity appCompatActivity) {
        super();
        this.appCompatActivity = appCompatActivity;
        this.pd = new ProgressDialog(this.appCompatActivity);
        this.http_params = new BasicHttpParams();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        this.pd.setMessage("Working...");
        this.pd.setCancelable(false);
        this.pd.show();
    }


    @SuppressLint("WrongThread")
    @Override
    protected String doInBackground(String... params) {
        if (isCancelled()) return null;
        if (isCancelled()) {
            publishProgress(3);
            return null;
        }
        try {
            HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "step3");
            HttpConnectionParams.setConnectionTimeout(this.http_params, this.connection_timeout);
            HttpConnectionParams.setSoTimeout(this.http_params, this.socket_timeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(this.http_params);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("password", SetPassword.confirmPassword.getText().toString() ));
            // stepOne.id must already hold the id from a successful step1 reply; this class never
            // sets it.
            nameValuePairs.add(new BasicNameValuePair("user_id", stepOne.id ));

            // No charset is passed here, unlike the UTF-8 entity that stepOne builds.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            int status = response.getStatusLine().getStatusCode();
            this.codes = String.valueOf(status);

            // Only 504 stops here. Other non-200 codes still have their body read, and they fail
            // at the JSON step if the keys are missing.
            if (status == 200) {
            } else if (status == 504) {
                httpClient.getConnectionManager().shutdown();
                Log.d("ERROR_NET", "ERROR0");
                return "Error";
            }
            Log.d("CODE", this.codes);
            HttpEntity httpEntity = response.getEntity();
            this.is = httpEntity.getContent();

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
            // The body is decoded as UTF-8, and a "\n" is added after every line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(this.is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            this.is.close();
            this.json = sb.toString();
        } catch (Exception e) {
            Log.d("ERROR_NET", "ERROR5");
            return "Error";
        }

        // All five keys are required, and a missing one returns "Error". Keys read before the
        // missing one stay set, so onPostExecute can still see regStatus as true, with userArray
        // null.
        try {
            this.jsonObject = new JSONObject(this.json);
            this.regStatus = this.jsonObject.getBoolean("status");
            this.message = this.jsonObject.getString("message");
            this.jsonToken = this.jsonObject.getJSONObject("token");
            // The access token is nested: the reply must carry a "token" object that holds
            // "access_token".
            this.accessToken = jsonToken.getString("access_token");
            this.userArray = this.jsonObject.getJSONArray("userdetails");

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

        // userArray is tested as well as regStatus because "status" is parsed before
        // "userdetails".
        if (this.regStatus && this.userArray != null) {
            try {
                // Every argument is read from the first element of userdetails before add runs. An
                // empty array or a missing key therefore throws JSONException, and then nothing is
                // saved, no toast appears and Photos does not open. The empty strings fill the
                // slots for which this reply gives no value.
                Tia.userCRUD.add(Integer.toString( this.userArray.getJSONObject(0).getInt("id") ),
                        this.userArray.getJSONObject(0).getString("username"), "","",
                        this.userArray.getJSONObject(0).getString("phone"),
                        this.userArray.getJSONObject(0).getString("prof_pic"),
                        this.userArray.getJSONObject(0).getString("api_token"),
                        accessToken, this.userArray.getJSONObject(0).getString("gender"),
                        "", "",  this.userArray.getJSONObject(0).getString("locality"),
                        "", "", "" );
                // Photos opens only after add has returned, because the call follows add inside
                // the try.
                appCompatActivity.startActivity(new Intent(this.appCompatActivity, Photos.class));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("JSON_LOGIN_EX", e.getMessage());
            }
        } else {
            // If no reply was ever parsed, a failure ends without any message, since this branch
            // has no fallback toast.
            if (this.message != null) {
                Toast.makeText(appCompatActivity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
