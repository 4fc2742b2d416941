/*
 * Registers a new user as the first of three sign-up steps, run as an AsyncTask. onPreExecute
 * shows a non-cancellable progress dialog. doInBackground reads the form from static views in
 * NameNumberAge, posts it to BASE_URL + "step1" and parses the JSON reply. onPostExecute dismisses
 * the dialog and either opens TwoFactor or shows a toast. The server's id is kept in the static
 * field id, which stepTwo and stepThree send back, so this task has to succeed before either of
 * them runs.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.auth.NameNumberAge;
import com.lorvalor.tia.auth.TwoFactor;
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

public class stepOne extends AsyncTask<String, Integer, String> {

    /**
     * Both timeouts are in milliseconds, so each allows 100 seconds: one for opening the
     * connection and one for waiting on data.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;
    HttpParams http_params;
    /**
     * Static, like message, codes, is and id, so every instance writes the same values; message
     * keeps the text of the last parsed reply until another reply replaces it.
     */
    public static String json = "";
    JSONObject jsonObject = null;
    public static String message;
    public static String codes;
    static InputStream is;
    static JSONObject jObj;
    boolean subStatus = false;
    /**
     * Set only from the reply's "status" and starting false, so any failure before parsing sends
     * onPostExecute to the toast branch.
     */
    boolean regStatus = false;
    JSONArray array = null;
    JSONObject tokenObject = null;
    JSONObject subscription = null;
    AppCompatActivity appCompatActivity;
    ProgressDialog pd;
    public static String id;

    public stepOne(AppCompatActivity appCompatActivity) {
        super();
        this.appCompatActivity = appCompatActivity;
        this.pd = new ProgressDialog(this.appCompatActivity);
        this.http_params = new BasicHttpParams();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        this.pd.setMessage("Working...");
        // The dialog stays up until onPostExecute dismisses it, because the back key cannot close
        // it.
        this.pd.setCancelable(false);
        this.pd.show();
    }


    /**
     * The method reads EditText contents from the worker thread, which lint's WrongThread check
     * flags; the annotation silences that check.
     */
    @SuppressLint("WrongThread")
    @Override
    protected String doInBackground(String... params) {
        if (isCancelled()) return null;
        if (isCancelled()) {
            publishProgress(3);
            return null;
        }
        try {
            HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "step1");
            // The timeouts must be written into http_params before the client is built from it on
            // the following lines.
            HttpConnectionParams.setConnectionTimeout(this.http_params, this.connection_timeout);
            HttpConnectionParams.setSoTimeout(this.http_params, this.socket_timeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(this.http_params);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // Every value comes from a static widget or field of NameNumberAge, so that screen
            // must have filled them before the task starts.
            nameValuePairs.add(new BasicNameValuePair("name", NameNumberAge.name.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("phone", NameNumberAge.phoneNumber.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("gender", NameNumberAge.getGender(NameNumberAge.gender)));
            // The date of birth is joined as day/monthString/year. For example, a day field of
            // "07" and a year field of "1999" give "07/" + monthString + "/1999".
            nameValuePairs.add(new BasicNameValuePair("dob", NameNumberAge.date.getText().toString() + "/" + NameNumberAge.monthString + "/"+NameNumberAge.year_.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("country", NameNumberAge.countryName.getText().toString() ));
            nameValuePairs.add(new BasicNameValuePair("locality",NameNumberAge.locality.getText().toString() ));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            int status = response.getStatusLine().getStatusCode();
            this.codes = String.valueOf(status);

            // Only 504 is treated as a failure here. A 200 or any other code, such as 500, goes on
            // to body reading and fails later only if the body lacks the expected JSON keys.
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
            // The body is decoded as UTF-8. Each line is re-appended with "\n", so the parsed
            // text always ends with a newline.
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

        try {
            this.jsonObject = new JSONObject(this.json);
            // "status" is read first, so regStatus can already be true when "message" or "id" is
            // missing; the "Error" result then keeps TwoFactor from opening.
            this.regStatus = this.jsonObject.getBoolean("status");
            this.message = this.jsonObject.getString("message");
            // The id arrives as a JSON int and is stored as text, so 42 becomes "42", ready to use
            // as a form value in stepTwo and stepThree.
            this.id = Integer.toString(this.jsonObject.getInt("id"));

        } catch (JSONException e) {
            Log.d("ERROR_NET", e.getMessage());
            return "Error";
        }
        if (isCancelled()) {
            publishProgress(3);
            return null;
        } else {
            // On success the result is the HTTP code as text, e.g. "200".
            return codes;
        }

    }

    /**
     * TwoFactor opens only when regStatus is true and the reply carried an id, that is when the
     * result is not "Error". AsyncTask skips this method when the task was cancelled.
     */
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        this.pd.dismiss();

        if (this.regStatus && !"Error".equals(result)) {
            appCompatActivity.startActivity(new Intent(this.appCompatActivity, TwoFactor.class));
        } else {
            if (this.message != null) {
                Toast.makeText(this.appCompatActivity, this.message, Toast.LENGTH_SHORT).show();
            } else {
                // Reached only while no reply has been parsed in any run, because message is
                // static and only a parsed reply sets it.
                Toast.makeText(this.appCompatActivity, ConstantValues.GENERAL_ERROR, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
