/*
 * Reports the profile in ViewProfile.USER_ID to the server's reportUser endpoint on a background
 * thread, behind a progress dialog the user cannot dismiss. doInBackground posts the form with the
 * stored bearer token, reads the reply into json and takes its boolean "status". onPostExecute
 * dismisses the dialog. When status is true it finishes the activity and shows the server's
 * "message" as a toast; otherwise it shows ERROR_RETRY. The task result is the status code string,
 * "Error" on any failure, or null when cancelled.
 */
package com.lorvalor.tia.async;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class reportUser extends AsyncTask<String, Integer, String>{

    public AppCompatActivity appCompatActivity;
    HttpParams http_params;
    /**
     * Both timeouts are in milliseconds: 10 seconds for connecting and for each socket read.
     */
    int connection_timeout = 10000;
    int socket_timeout = 10000;

    InputStream is =null;

    public String json= null;
    public String codes;
    JSONObject jsonObject = null;
    /**
     * Starts false in every new task and is set only from a parsed reply, so any failure before
     * parsing leaves it false and sends onPostExecute down the retry branch.
     */
    boolean status = false;
    progressDialog pd = null;

    public reportUser(AppCompatActivity appCompatActivity){
        this.appCompatActivity = appCompatActivity;

        http_params = new BasicHttpParams();
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new progressDialog(appCompatActivity);
        pd.title_ = "Working";
        pd.message_ = "Making submission.Please wait...";
        // Overwrites the shared ViewProfile.lp with this dialog's attributes and applies them
        // back, so ViewProfile.lp must already be non-null or this line throws.
        ViewProfile.lp.copyFrom(pd.getWindow().getAttributes());
        pd.getWindow().setAttributes(ViewProfile.lp);
        pd.getWindow().setDimAmount(.50f);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pd.setCancelable(false);
        pd.show();

    }

    /**
     * Returns codes after a reply with a boolean "status" has parsed, "Error" after a caught
     * failure or a 504, and null when cancelled; a cancelled task's result goes to onCancelled,
     * not onPostExecute.
     */
    @Override
    protected String doInBackground(String... params) {

        if(!isCancelled()){
            if(isCancelled()){
                publishProgress(3);
            }
            else {
                try {
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL+"reportUser");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);

                    // Capacity 2, but only the profileUserID pair goes into the form-encoded POST
                    // body.
                    List<NameValuePair> reportDetails = new ArrayList<NameValuePair>(2);
                    reportDetails.add(new BasicNameValuePair("profileUserID", ViewProfile.USER_ID));
                    httpPost.setEntity(new UrlEncodedFormEntity(reportDetails));
                    httpPost.addHeader("Cache-Control", "no-cache");
                    httpPost.addHeader("Authorization","Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    codes = String.valueOf(statusCode);
                    // Only 504 returns early; e.g. a 500 whose body is {"status":false} is still
                    // parsed, and the task returns "500" with status false.
                    if(statusCode == 200){
                    }
                    else if(statusCode == 504){
                        // The connection manager is shut down before this early return, so the
                        // client's connections are released.
                        httpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET","ERROR0");
                        return "Error";
                    }
                    Log.d("JSON_CODE",codes);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();
                }
                catch (UnsupportedEncodingException e) {
                    Log.d("ERROR_NET","ERROR1");
                    return "Error";
                }
                catch (ClientProtocolException e) {
                    Log.d("ERROR_NET","ERROR2");
                    return "Error";
                }
                catch (IOException e) {
                    Log.d("ERROR_NET",String.valueOf(e.getMessage()));
                    return "Error";
                }
                catch (Exception e) {
                    Log.d("ERROR_NET",String.valueOf(e.getMessage()));
                    return "Error";
                }
                try{
                    // UTF-8 decoding with "\n" re-appended after each line; the buffer size
                    // is 8 chars.
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while((line = reader.readLine()) != null){
                        stringBuilder.append(line + "\n");
                    }
                    is.close();
                    json = stringBuilder.toString();
                }
                catch(Exception e){
                    Log.d("ERROR_NET","ERROR5");
                    return "Error";
                }
                try{
                    jsonObject = new JSONObject(json);
                    // A reply without a boolean "status" field throws here and the task returns
                    // "Error", even though jsonObject already holds the parsed reply.
                    status = jsonObject.getBoolean("status");
                }
                catch(JSONException e){
                    Log.d("ERROR_NET",e.getMessage());
                    return "Error";
                }

                if(!isCancelled()){
                    return codes;
                }
                else {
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

        // finish is requested before the toast; the toast text comes from the reply's "message"
        // and falls back to ERROR_RETRY when that key is missing.
        if(status){
            appCompatActivity.finish();

            if (jsonObject != null) {
                try {
                    Toast.makeText(appCompatActivity,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appCompatActivity,ConstantValues.ERROR_RETRY,Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(appCompatActivity,ConstantValues.ERROR_RETRY,Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(appCompatActivity,ConstantValues.ERROR_RETRY,Toast.LENGTH_SHORT).show();
        }

        // After an "Error" result, status is still false, so this ERROR_RETRY toast follows the
        // identical one shown by the else branch above.
        if(string != null && string.equalsIgnoreCase("Error")){
            Toast.makeText(appCompatActivity,ConstantValues.ERROR_RETRY,Toast.LENGTH_SHORT).show();
        }
    }
}
