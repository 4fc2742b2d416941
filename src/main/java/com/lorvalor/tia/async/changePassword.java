/*
 * Posts the current, new and confirmation passwords typed into ChangePasswordActivity to the
 * change_password endpoint, sends the stored access token as a bearer header, and reports the
 * outcome. onPreExecute puts up a progress dialog. doInBackground sends the form, reads the body
 * and parses its status and error keys into fields. onPostExecute dismisses the dialog and then
 * either closes the activity or shows a toast. The two steps share the result through the returned
 * string and the regStatus and static message fields, which AsyncTask hands to the UI thread only
 * after doInBackground returns.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.myprofile.ChangePasswordActivity;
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
import org.apache.http.client.HttpClient;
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

/**
 * Sends the password change form of the signed-in user.
 */

public class changePassword extends AsyncTask<String, Integer, String> {
    ProgressDialog pd;
    AppCompatActivity appCompatActivity;
    HttpParams http_params;
    /**
     * HTTP status of the latest reply as text, such as "200". It is static, so every instance
     * shares it, and it is what a successful doInBackground returns.
     */
    public static String codes;
    /**
     * Apache HttpClient timeouts are in milliseconds, so each limit is 100 seconds: one for
     * connecting and one for each wait on socket data.
     */
    int connection_timeout=100000;
    int socket_timeout=100000;
    /**
     * Carries the response body from the request block to the read block of doInBackground, which
     * closes it after reading.
     */
    static InputStream is;
    public static String json = "";
    static JSONObject jObj;
    JSONObject jsonObject=null;
    boolean subStatus=false;
    /**
     * The reply's status flag. It stays false unless the parse reads true, and it decides which
     * branch onPostExecute takes.
     */
    boolean regStatus=false;
    public static  String id;
    /**
     * Value of the reply's error key. It is static, so it is shared across instances and keeps its
     * value after a task ends.
     */
    public static String message;
    JSONArray array=null;
    JSONObject tokenObject=null;
    JSONObject subscription=null;


    public changePassword(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        pd = new ProgressDialog(this.appCompatActivity);
        http_params = new BasicHttpParams();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setMessage("Updating...");
        // With cancel disabled the user cannot dismiss the dialog, so it stays up until
        // onPostExecute runs.
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    @SuppressLint("WrongThread")
    protected String doInBackground(String... arg0) {
        if (!isCancelled()) {
            if (isCancelled()){
                publishProgress(3);
            }else {
                try{
                    // The endpoint is BASE_URL plus change_password. The timeouts go into
                    // http_params before DefaultHttpClient is built from it, so the client uses
                    // them.
                    HttpPost httpPost=new HttpPost(ConstantValues.BASE_URL + "change_password");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    HttpClient httpClient=new DefaultHttpClient(http_params);
                    List<NameValuePair> nameValuePairs=new ArrayList<>(2);
                    // Values are taken from the static text fields of ChangePasswordActivity as
                    // entered. Nothing here checks that the new and confirmation passwords match;
                    // the server's reply decides that.
                    nameValuePairs.add(new BasicNameValuePair("current_password", ChangePasswordActivity.current.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("new_password", ChangePasswordActivity.newPassword.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("confirm_password", ChangePasswordActivity.confirmPassword.getText().toString()));
                    httpPost.addHeader("Cache-Control","no-cache");
                    // The token is whatever Tia.userCRUD returns for USER_ACCESS_TOKEN, prefixed
                    // with "Bearer " and a space.
                    httpPost.addHeader("Authorization","Bearer "+ Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse=httpClient.execute(httpPost);
                    // Only 504 stops here. Any other status, such as 400 or 401, goes on to the
                    // body, so the server's status and error keys decide the outcome.
                    int code=httpResponse.getStatusLine().getStatusCode();
                    codes=String.valueOf(code);
                    if (code == 504) {
                        httpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET","ERROR0");

                        return "Error";
                    }

                    Log.d("CODE",codes);
                    HttpEntity httpEntity=httpResponse.getEntity();
                    // Read content
                    is=httpEntity.getContent();
                }catch(UnsupportedEncodingException e){
                    // Each failure while building, sending or receiving the request, a timeout
                    // included, ends the task with "Error". onPostExecute shows that as the retry
                    // text.
                    Log.d("ERROR_NET","ERROR1");
                    return "Error";
                }catch(ClientProtocolException er){
                    Log.d("ERROR_NET","ERROR2");
                    return "Error";
                }catch(IOException es){
                    Log.d("ERROR_NET",String.valueOf(es.getMessage()));
                    return "Error";
                }
                catch(Exception ef){
                    Log.d("ERROR_NET",String.valueOf(ef.getMessage()));
                    return "Error";
                }

                try {
                    // The body is decoded as UTF-8 through an 8-character buffer, and each
                    // line gets a newline appended. Trailing whitespace does not affect JSON
                    // parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    json = sb.toString();

                } catch (Exception e) {
                    Log.d("ERROR_NET","ERROR5");
                    return "Error";
                }
                try{
                    // status is stored before error is read. So a reply with "status": true and no
                    // error key throws here but leaves regStatus true, and onPostExecute still
                    // reports success.
                    jsonObject=new JSONObject(json);
                    regStatus=jsonObject.getBoolean("status");
                    message=jsonObject.getString("error");

                }catch(JSONException ex){
                    Log.d("ERROR_NET",ex.getMessage());
                    return "Error";
                }

                if (!isCancelled()){
                    return codes;
                }else{
                    publishProgress(3);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread. Success is decided by regStatus alone, not by s or the HTTP code,
        // so a 200 reply carrying "status": false takes the failure branch.
        super.onPostExecute(s);
        pd.dismiss();
        if(regStatus){
                Toast.makeText(appCompatActivity, "Password Updated",Toast.LENGTH_SHORT).show();
                appCompatActivity.finish();
        }else{
            // A run that got no usable reply shows the retry text, not an earlier reply's message.
            if ("Error".equals(s) || message != null){
                // Example: an s of "Error" shows ConstantValues.ERROR_RETRY, while a parsed reply
                // with "status": false and "error": "Wrong password" shows Wrong password.
                Toast.makeText(appCompatActivity, "Error".equals(s) ? ConstantValues.ERROR_RETRY : message,Toast.LENGTH_SHORT).show();
            }
        }
    }

}
