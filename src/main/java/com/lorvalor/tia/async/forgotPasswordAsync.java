/*
 * Runs the password-recovery request for the phone number typed on the Recover screen and, when
 * the server accepts it, opens Login with that number. onPreExecute shows a non-cancelable
 * progress dialog, doInBackground posts the number to forgot_password and reads and parses the
 * reply, and onPostExecute closes the dialog and then either opens Login or shows a toast. The
 * branch in onPostExecute rests on the per-instance regStatus, while message, codes, json and the
 * body stream are static and shared by every instance. Recover.phone is read twice: on the worker
 * thread to build the request, and again when building the Login intent.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.auth.Login;
import com.lorvalor.tia.auth.Recover;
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
import org.apache.http.StatusLine;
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

public class forgotPasswordAsync extends AsyncTask<String, Integer, String> {
    /**
     * Both timeouts are in milliseconds, so each allows 100 seconds for connecting and for waiting
     * on data.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;
    /**
     * These fields are static, so each run overwrites what the previous run left. message is only
     * written for a reply whose status is false, so after a successful reply it still holds older
     * text.
     */
    public static String message, codes, api_token, accessToken, id;
    AppCompatActivity appCompatActivity;
    HttpParams http_params;
    static InputStream is = null;
    public static String json = "";
    JSONObject jsonObject = null, jsonToken = null;
    JSONArray userArray = null;
    ProgressDialog pd;

    /**
     * Becomes true only when the reply parses and its "status" is true, and every failure path
     * leaves it false.
     */
    boolean regStatus = false;

    public forgotPasswordAsync(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        pd = new ProgressDialog(this.appCompatActivity);
        http_params = new BasicHttpParams();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd.setMessage("Working...");
        pd.setCancelable(false);
        pd.show();
    }

    @SuppressLint("WrongThread")
    @Override
    protected String doInBackground(String... strings) {
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {

                try {
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "forgot_password");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
                    // The single form field "phone" carries the text of Recover.phone exactly as
                    // typed, untrimmed.
                    nameValuePair.add(new BasicNameValuePair("phone", Recover.phone.getText().toString()));

                    //Encoding POST data
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    HttpResponse response = httpClient.execute(httpPost);
                    StatusLine status = response.getStatusLine();
                    int status_code_ = status.getStatusCode();
                    codes = String.valueOf(status_code_);

                    // Only a 504 ends the run here. Any other non-200 status, such as 404 or 500,
                    // falls through and its body is read and parsed like a 200 reply, so a JSON
                    // error body with status false still reaches the user as its message.
                    if (status_code_ != 200) {

                        if (status_code_ == 504) {
                            httpClient.getConnectionManager().shutdown();

                            Log.d("ERROR_NET", "ERROR0");
                            return "Error";
                        }
                    }

                    Log.d("CODE", codes);
                    // The body stream is kept in the static field is, and the next try block reads
                    // it.
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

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
                    // The body is decoded as UTF-8. Each line gets "\n" appended, so the
                    // stored json always ends with a newline when non-empty.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    // json is public and static, so after the run forgotPasswordAsync.json holds
                    // the raw text of the latest reply.
                    json = sb.toString();

                } catch (Exception e) {
                    Log.d("ERROR_NET", "ERROR5");
                    return "Error";
                }

                try {

                    // For {"status":false,"message":"m"}, regStatus becomes false and message
                    // becomes "m". For {"status":true}, only regStatus changes. A reply without
                    // "status", or with status false but no "message", throws and returns "Error".
                    jsonObject = new JSONObject(json);

                    regStatus = jsonObject.getBoolean("status");
                    if (!regStatus)
                        message = jsonObject.getString("message");
                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }


                // The status text, such as "200", only needs to differ from "Error" for
                // onPostExecute. A task cancelled after parsing falls through and returns null
                // instead.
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
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The dialog is dismissed before either branch, so it closes whatever the outcome.
        pd.dismiss();

        // regStatus is true only when parsing got all the way through, so no run that returned
        // "Error" takes this branch.
        if (regStatus) {


            Intent intent = new Intent(appCompatActivity, Login.class);
            // The number is read from Recover.phone again here, so the Login screen gets the
            // field's current text.
            intent.putExtra(ConstantValues.PHONE_NUMBER, Recover.phone.getText().toString());
            appCompatActivity.startActivity(intent);

        } else {
            // A run that got no usable reply shows the retry text, not a message kept from an
            // earlier reply.
            String message = "Error".equals(s) ? ConstantValues.ERROR_RETRY : forgotPasswordAsync.message;
            // The local message hides the static field, which is why the line above names the
            // static one through the class. This check skips the toast when neither source holds
            // text.
            if (message != null) {
                Toast.makeText(appCompatActivity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
