/*
 * Submits the code typed into ChangePasswordActivity.opt to the confirmOTP endpoint, with the
 * stored access token, to finish a phone change. A progress dialog covers the request.
 * doInBackground posts the form and parses the reply's status and message keys. onPostExecute then
 * either hides ChangePasswordActivity.linearOtp and closes the activity or shows a toast. It
 * follows the changePhone task in this package, which reveals that OTP row; only the code is sent
 * here, not the number.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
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
 * Validates the OTP sent for a phone number change.
 */

public class confirmOTP extends AsyncTask<String, Integer, String> {
    ProgressDialog pd;
    AppCompatActivity appCompatActivity;
    HttpParams http_params;
    /**
     * Reply status code as text. It is static and shared by all instances, and it is the value
     * doInBackground returns after a good parse.
     */
    public static String codes;
    /**
     * Milliseconds: 100 seconds to connect and 100 seconds for each socket read.
     */
    int connection_timeout=100000;
    int socket_timeout=100000;
    static InputStream is;
    public static String json = "";
    static JSONObject jObj;
    JSONObject jsonObject=null;
    boolean subStatus=false;
    /**
     * Becomes true only if the reply's status key is true. Every failure before parsing leaves it
     * false.
     */
    boolean regStatus=false;
    public static  String id;
    /**
     * The reply's message text, held in a static field that keeps its value between tasks.
     */
    public static String message;
    JSONArray array=null;
    JSONObject tokenObject=null;
    JSONObject subscription=null;


    public confirmOTP(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        pd = new ProgressDialog(this.appCompatActivity);
        http_params = new BasicHttpParams();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog reads Validating and cannot be cancelled by the user, so it stays up until
        // onPostExecute.
        pd.setMessage("Validating...");
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    @SuppressLint("WrongThread")
    protected String doInBackground(String... arg0) {
        // A task cancelled before starting makes no request and returns null.
        if (!isCancelled()) {
            if (isCancelled()){
                publishProgress(3);
            }else {
                try{
                    // The timeouts go into http_params before DefaultHttpClient is built from it.
                    HttpPost httpPost=new HttpPost(ConstantValues.BASE_URL + "confirmOTP");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    HttpClient httpClient=new DefaultHttpClient(http_params);
                    List<NameValuePair> nameValuePairs=new ArrayList<>(2);

                    // Sent under the key OTP exactly as typed; its length and digits are not
                    // checked here.
                    nameValuePairs.add(new BasicNameValuePair("OTP", ChangePasswordActivity.opt.getText().toString()));

                    httpPost.addHeader("Cache-Control","no-cache");
                    httpPost.addHeader("Authorization","Bearer "+ Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse=httpClient.execute(httpPost);
                    int code=httpResponse.getStatusLine().getStatusCode();
                    codes=String.valueOf(code);
                    // Only a 504 ends the task before the body is read. Other statuses reach the
                    // JSON parse.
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
                    // Setup, protocol and I/O failures, timeouts included, all return "Error",
                    // which becomes the retry toast.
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
                    // Decoded as UTF-8 through an 8-character buffer, with a newline appended
                    // per line. Trailing whitespace does not affect the JSON parse.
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
                    // A missing message key throws after regStatus is set, so a reply of
                    // {"status":true} alone still counts as success in onPostExecute.
                    jsonObject=new JSONObject(json);
                    regStatus=jsonObject.getBoolean("status");
                    message=jsonObject.getString("message");

                }catch(JSONException ex){
                    Log.d("ERROR_NET",ex.getMessage());
                    return "Error";
                }

                // If the task is cancelled during the request, control reaches the final return
                // null.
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
        // The outcome comes from regStatus, not from s or the HTTP code.
        super.onPostExecute(s);
        pd.dismiss();
        if(regStatus){
            Toast.makeText(appCompatActivity, "Phone Number Updated",Toast.LENGTH_SHORT).show();
            ChangePasswordActivity.linearOtp.setVisibility(View.GONE);
            appCompatActivity.finish();
        }else{
            // A run that got no usable reply shows the retry text, not an earlier reply's message.
            if ("Error".equals(s) || message != null){
                // "Error" shows ConstantValues.ERROR_RETRY, and a parsed failure shows the
                // server's message. In both cases the OTP row is left as it is.
                Toast.makeText(appCompatActivity, "Error".equals(s) ? ConstantValues.ERROR_RETRY : message,Toast.LENGTH_SHORT).show();
            }
        }
    }

}
