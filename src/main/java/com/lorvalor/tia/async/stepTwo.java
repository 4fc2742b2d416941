/*
 * Checks the one-time SMS code as the second sign-up step, run as an AsyncTask. doInBackground
 * posts the code typed into TwoFactor.smsCode, together with stepOne.id, to BASE_URL + "step2". It
 * reads "status" and "message" from the JSON reply, and onPostExecute then opens SetPassword or
 * toasts the message. stepOne has to have stored an id first. This class's own static fields
 * message, json, codes and id are shared by every stepTwo instance.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.auth.SetPassword;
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

public class stepTwo extends AsyncTask<String, Integer, String> {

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
    static JSONObject jObj;
    boolean subStatus = false;
    /**
     * onPostExecute tests only this field to decide navigation. It starts false, so network and
     * read failures fall to the toast branch.
     */
    boolean regStatus = false;
    JSONArray array = null;
    JSONObject tokenObject = null;
    JSONObject subscription = null;
    AppCompatActivity appCompatActivity;
    ProgressDialog pd;
    public static String id;

    public stepTwo(AppCompatActivity appCompatActivity) {
        super();
        this.appCompatActivity = appCompatActivity;
        this.pd = new ProgressDialog(this.appCompatActivity);
        this.http_params = new BasicHttpParams();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        this.pd.setMessage("Working...");
        // Because the dialog is not cancellable, it stays up until onPostExecute dismisses it, and
        // AsyncTask skips that method for a cancelled task.
        this.pd.setCancelable(false);
        this.pd.show();
    }


    /**
     * Lets this method read TwoFactor's EditText from the worker thread without lint's WrongThread
     * warning.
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
            HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "step2");
            HttpConnectionParams.setConnectionTimeout(this.http_params, this.connection_timeout);
            HttpConnectionParams.setSoTimeout(this.http_params, this.socket_timeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(this.http_params);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("otp", TwoFactor.smsCode.getText().toString() ));
            // The key here is "id", while stepThree sends the same value under "user_id".
            nameValuePairs.add(new BasicNameValuePair("id", stepOne.id ));

            // The form is encoded without an explicit charset, unlike stepOne's UTF-8 entity.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            int status = response.getStatusLine().getStatusCode();
            this.codes = String.valueOf(status);

            // A 504 shuts down the connection manager and returns "Error"; every other code, 200
            // or not, continues to body reading.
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

        try {
            this.jsonObject = new JSONObject(this.json);
            // "status" is parsed before "message". A reply with "status": true but no "message"
            // returns "Error" yet leaves regStatus true, and onPostExecute still opens SetPassword
            // because it never looks at the result string.
            this.regStatus = this.jsonObject.getBoolean("status");
            this.message = this.jsonObject.getString("message");

        } catch (JSONException e) {
            Log.d("ERROR_NET", e.getMessage());
            return "Error";
        }
        if (isCancelled()) {
            publishProgress(3);
            return null;
        } else {
            // Returns the HTTP code as text, e.g. "200", which onPostExecute does not read.
            return codes;
        }

    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        this.pd.dismiss();

        if (this.regStatus) {
            appCompatActivity.startActivity(new Intent(this.appCompatActivity, SetPassword.class));
        } else {
            // There is no fallback toast, so a failure shows nothing if no reply has ever been
            // parsed.
            if (this.message != null) {
                Toast.makeText(this.appCompatActivity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
