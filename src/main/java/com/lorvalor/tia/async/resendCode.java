/*
 * Asks the server's resend_otp endpoint to resend a code for the user id held in stepOne.id,
 * showing a platform ProgressDialog while the request runs. The constructor builds the dialog and
 * onPreExecute shows it. doInBackground posts the form, reads the reply into the static json and
 * parses its "status" into regStatus and its "message" into the static message. onPostExecute
 * dismisses the dialog and shows "Sent" on success, otherwise the server's message. The static
 * fields keep their values from one task to the next.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class resendCode extends AsyncTask<String, Integer, String>{

    AppCompatActivity appCompatActivity;
    ProgressDialog pd;
    HttpParams http_params;
    /**
     * Both timeouts are in milliseconds, i.e. 100 seconds for connecting and for each socket read.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;

    /**
     * These fields are static, so every resendCode instance reads and writes the same stream,
     * reply text, code and message, and the values outlive each task.
     */
    static InputStream is;
    public static String json = "";
    public static String codes;
    public static String accessToken,id,api_token, message;

    JSONObject jsonObject = null;
    JSONObject jsonToken = null;
    JSONArray userArray = null;

    /**
     * Per-instance and false for each new task, so only a reply parsed by this task can make
     * onPostExecute show "Sent".
     */
    boolean regStatus = false;

    public resendCode(AppCompatActivity appCompatActivity){
        this.appCompatActivity = appCompatActivity;
        // The dialog is created with the activity as its context when the task is built, and
        // onPreExecute only sets its text and shows it.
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

    /**
     * The annotation only silences Android lint's thread check for this method.
     */
    @SuppressLint("WrongThread")
    @Override
    protected String doInBackground(String... params) {
        if(!isCancelled()){
            if(isCancelled()){
                publishProgress(3);
            }
            else {
                try {
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL +
                            "resend_otp");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);

                    List<NameValuePair> provDetails = new ArrayList<NameValuePair>(2);
                    // The only form field is user_id, taken from the static stepOne.id; this
                    // request carries no Authorization header.
                    provDetails.add(new BasicNameValuePair("user_id", stepOne.id));

                    httpPost.setEntity(new UrlEncodedFormEntity(provDetails));

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    codes = String.valueOf(statusCode);

                    // Only 504 returns early; any other status has its body read and parsed.
                    if (statusCode == 200) {
                    } else if (statusCode == 504) {
                        httpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";
                    }
                    Log.d("CODE", codes);
                    HttpEntity entity = httpResponse.getEntity();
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
                    // UTF-8 decoding with "\n" re-appended after each line; the buffer size
                    // is 8 chars.
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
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
                    // regStatus is assigned before "message" is read, so a reply with status true
                    // but no message returns "Error" yet still shows "Sent".
                    regStatus = jsonObject.getBoolean("status");
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }

                if (!isCancelled()) {
                    return codes;
                } else {
                    // No onProgressUpdate is overridden here, so this call has no visible effect
                    // before the method returns null.
                    publishProgress(3);
                }
            }
        }
        else {
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);
        pd.dismiss();

        if(regStatus){
            Toast.makeText(appCompatActivity,"Sent",Toast.LENGTH_SHORT).show();
        }
        else {
            // message is the server's reply to the last resend. While it is null, a failed
            // resend, "Error" included, shows no toast.
            if(message != null){
                Toast.makeText(appCompatActivity,message,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
