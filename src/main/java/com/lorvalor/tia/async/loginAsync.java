/*
 * Logs the user in by posting the phone and password from the Login screen to the login endpoint.
 * On success it stores the returned user, token and interests locally and opens MainActivity.
 * onPreExecute shows a non-cancellable progress dialog that onPostExecute always dismisses.
 * doInBackground fills the fields it parses, and onPostExecute decides from regStatus and
 * userArray, not from its argument. Many results are static fields, so they outlive the task and
 * are shared by every instance.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.MainActivity;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.auth.Login;
import com.lorvalor.tia.utilities.ConstantValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

public class loginAsync extends AsyncTask<String, Integer, String> {
    /**
     * Timeouts in milliseconds: up to 100 seconds each for connecting and for waiting on data.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;
    AppCompatActivity appCompatActivity;
    ProgressDialog pd;
    HttpParams http_params;
    public static String codes;
    /**
     * Static and set only when parsing reaches the message key, so after a failed attempt it can
     * still hold the text from an earlier response, which the failure toast then shows.
     */
    public static String message;
    public static String accessToken;
    public static String api_token;
    public static String id;
    public static String prefers;
    static InputStream is;
    public static String json = "";
    JSONObject jsonObject = null;
    JSONObject jsonToken = null;
    JSONArray userArray = null;
    boolean regStatus = false;


    public loginAsync(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        this.pd = new ProgressDialog(this.appCompatActivity);
        this.http_params = new BasicHttpParams();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.pd.setMessage("Working...");
        this.pd.setCancelable(false);
        this.pd.show();
    }

    /**
     * Reads the text of Login's static phone and password fields on the worker thread; the
     * annotation silences lint's thread check for that.
     */
    @SuppressLint("WrongThread")
    @Override
    protected String doInBackground(String... params) {
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "login");
                    HttpConnectionParams.setConnectionTimeout(this.http_params, this.connection_timeout);
                    HttpConnectionParams.setSoTimeout(this.http_params, this.socket_timeout);
                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient(this.http_params);


                    // Sent as a URL-encoded form with two fields, phone and password.
                    List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                    nameValuePairs.add(new BasicNameValuePair("phone", Login.phone.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("password", Login.password.getText().toString()));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = defaultHttpClient.execute(httpPost);


                    int code = httpResponse.getStatusLine().getStatusCode();
                    codes = String.valueOf(code);
                    // Only a 504 stops here; other statuses still have their body parsed, and the
                    // static codes keeps the last status seen.
                    if (code == 504) {
                        defaultHttpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";
                    }
                    Log.d("CODE", codes);
                    is = httpResponse.getEntity().getContent();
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
                    // The body is decoded as UTF-8. The 8 is the reader's buffer size in
                    // chars.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        sb.append(readLine + "\n");
                    }
                    is.close();
                    json = sb.toString();
                } catch (Exception e) {
                    Log.d("ERROR_NET", "ERROR5");
                    return "Error";
                }
                try {
                    // Keys are read in this order: status, message, token.access_token, then
                    // userdetails. The first missing key ends with "Error", and fields parsed
                    // before it keep their values, so regStatus can be true while userArray is
                    // still null.
                    jsonObject = new JSONObject(json);
                    regStatus = jsonObject.getBoolean("status");
                    message = jsonObject.getString("message");
                    jsonToken = jsonObject.getJSONObject("token");
                    jsonToken = jsonObject.getJSONObject("token");
                    accessToken = jsonToken.getString("access_token");
                    userArray = jsonObject.getJSONArray("userdetails");
                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }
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
    protected void onPostExecute(String error) {
        super.onPostExecute(error);

        this.pd.dismiss();
        // Only the first entry of userdetails is used. A true status without the token or
        // userdetails leaves userArray null and counts as a failure.
        if (regStatus && userArray != null) {
            // A missing or non-integer prefers is stored as an empty string rather than failing
            // the login.
            try {
                prefers = Integer.toString(userArray.getJSONObject(0).getInt("prefers"));
            } catch (JSONException e) {
                prefers = "";
            }
            try {
                // If any other key is missing from the first user object, it throws before add is
                // called. Then no row is stored, interests are left alone and MainActivity is not
                // opened; the error is only logged.
                Tia.userCRUD.add(Integer.toString(userArray.getJSONObject(0).getInt("id")), userArray.getJSONObject(0).getString("username"),
                        "", "", userArray.getJSONObject(0).getString("phone"), userArray.getJSONObject(0).getString("prof_pic"),
                        userArray.getJSONObject(0).getString("api_token"), accessToken,
                        userArray.getJSONObject(0).getString("gender"),
                        userArray.getJSONObject(0).getString("dob"),
                        prefers,
                        userArray.getJSONObject(0).getString("locality"),
                        userArray.getJSONObject(0).getString("radius"),
                        userArray.getJSONObject(0).getString("country"),
                        userArray.getJSONObject(0).getString("bio")
                );
                // The stored interests are cleared before the new list is added, so none from a
                // previous login remain. If an interest entry lacks a key, the user row is already
                // saved, but the loop stops and MainActivity is not started.
                Tia.userCRUD.clearInterests();
                JSONArray interests = userArray.getJSONObject(0).getJSONArray("interests");
                if(interests.length() > 0){
                    for (int i = 0; i < interests.length(); i++) {
                        Tia.userCRUD.addInterests(
                                interests.getJSONObject(i).getString("interest"),
                                Integer.toString(interests.getJSONObject(i).getInt("choice"))
                        );
                    }
                }

                // Started only after every read above succeeded; this task does not finish the
                // current activity.
                appCompatActivity.startActivity(new Intent(appCompatActivity, MainActivity.class));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("JSON_LOGIN_EX", e.getMessage());
            }

        } else {
            // Also reached on network errors: shows the server's message if one was ever parsed,
            // otherwise a generic prompt.
            if (loginAsync.message != null) {
                Toast.makeText(this.appCompatActivity, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.appCompatActivity, "An Error Occured, Please Retry", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
