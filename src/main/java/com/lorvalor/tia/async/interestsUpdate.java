/*
 * Sends the user's own gender and chosen preference to the server as a form POST and, when the
 * server accepts it, opens the Interests screen. The constructor only creates the dialog and the
 * connection parameters. onPreExecute shows a blocking "Working..." dialog, and doInBackground
 * posts the form and parses the reply into regStatus and the static message. onPostExecute
 * dismisses the dialog and reads those fields. A false status shows the server's message as a
 * toast and leaves the user on the current screen.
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
import com.lorvalor.tia.auth.BasicPrefs;
import com.lorvalor.tia.auth.Interests;
import com.lorvalor.tia.database.SqlDatabaseHelper;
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
import org.apache.http.HttpStatus;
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

public class interestsUpdate extends AsyncTask<String, Integer, String> {
    AppCompatActivity appCompatActivity;
    ProgressDialog pd;
    /**
     * 100 * 1000 = 100000 ms, so the dialog can stay up for up to 100 seconds on a connect or a
     * stalled read.
     */
    int connection_timeout = 100*1000;
    int socket_timeout = 100*1000;

    JSONObject jsonObject = null;
    boolean subStatus = false;
    boolean regStatus = false;
    /**
     * Static, so message persists across runs and is not cleared when a new task starts; after a
     * failure before parsing, onPostExecute toasts whatever text an earlier run left.
     */
    public static String message,id;
    JSONArray array = null;
    JSONObject tokenObject = null;
    JSONObject subscription = null;
    HttpParams http_params;
    static InputStream is;
    static JSONObject jObj;
    public static String json = "";
    public static String codes;

    public interestsUpdate(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        pd = new ProgressDialog(this.appCompatActivity);
        http_params = new BasicHttpParams();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        pd.setMessage("Working...");
        // Non-cancelable, so the user waits for onPostExecute, which dismisses it on every
        // outcome.
        pd.setCancelable(false);
        pd.show();
    }

    @SuppressLint("WrongThread")
    protected String doInBackground(String... strings) {
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {

                try {
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "basics");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    // gender comes from the locally stored user record, and prefer from
                    // BasicPrefs.getGender applied to BasicPrefs.prefs.
                    nameValuePairs.add(new BasicNameValuePair("gender", Tia.userCRUD.getUser(SqlDatabaseHelper.USER_GENDER)));
                    nameValuePairs.add(new BasicNameValuePair("prefer", BasicPrefs.getGender(BasicPrefs.prefs)));
                    httpPost.addHeader("Accept", "application/json");
                    httpPost.addHeader("Authorization", "Bearer "+Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    // The UrlEncodedFormEntity constructor declares UnsupportedEncodingException,
                    // which the first catch turns into "Error".
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    int serverCode = response.getStatusLine().getStatusCode();
                    codes = String.valueOf(serverCode);
                    // Only a 504 returns early; any other code's body is parsed, so a refusal's
                    // message can be shown.
                    if (serverCode == HttpStatus.SC_OK) {

                    } else if (serverCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                        httpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";
                    }
                    Log.d("CODE", codes);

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
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    json = sb.toString();
                } catch (Exception e) {
                    Log.d("ERROR_NET", "ERROR5");
                    return "Error";
                }

                try {
                    jsonObject = new JSONObject(json);
                    // regStatus is set before message is read, so a reply like {"status":true}
                    // with no "message" returns "Error" from the catch but leaves regStatus true,
                    // and onPostExecute still opens Interests.
                    regStatus=jsonObject.getBoolean("status");
                    message = jsonObject.getString("message");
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
    protected void onPostExecute(String response_) {
        super.onPostExecute(response_);
        pd.dismiss();
        // Navigation depends only on regStatus; response_ is not consulted.
        if (regStatus){
            appCompatActivity.startActivity(new Intent(appCompatActivity, Interests.class));
        }else{
            // A null message, as when no reply has ever been parsed, shows no toast.
            if(message != null){
                Toast.makeText(appCompatActivity,message, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
