/*
 * Sends a deny request for the profile in ViewProfile.USER_ID to the server's deny_request
 * endpoint on a background thread, behind a progress dialog the user cannot dismiss. onPreExecute
 * builds the dialog from the shared ViewProfile.lp. doInBackground posts the form with the stored
 * bearer token and reads the reply into json. onPostExecute dismisses the dialog, shows a toast on
 * failure, restarts getMatchesService when there is connectivity, and finishes the calling
 * activity. The task result is the HTTP status code as a string, "Error" for any failure, or null
 * when cancelled.
 */
package com.lorvalor.tia.async;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.progressDialog;
import com.lorvalor.tia.profile.ViewProfile;
import com.lorvalor.tia.services.getMatchesService;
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

public class rejectRequest extends AsyncTask<String, Integer, String>{

    public AppCompatActivity appCompatActivity;
    HttpParams http_params;
    /**
     * Both timeouts are in milliseconds, so connecting and each socket read wait up to 10 seconds
     * before the IOException path turns the result into "Error".
     */
    int connection_timeout = 10000;
    int socket_timeout = 10000;

    /**
     * The request try block hands this stream to the reading try block, which closes it once the
     * whole body has been read.
     */
    InputStream is =null;

    /**
     * Public so the reply text outlives doInBackground; onPostExecute logs it only when it is
     * non-null, which it stays if the request fails before the body is read.
     */
    public String json= null;
    public String codes;
    JSONObject jsonObject = null;
    boolean status = false;

    progressDialog pd = null;

    public rejectRequest(AppCompatActivity appCompatActivity){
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
        // back, so ViewProfile.lp must already be non-null; a null there throws before the dialog
        // is shown.
        ViewProfile.lp.copyFrom(pd.getWindow().getAttributes());
        pd.getWindow().setAttributes(ViewProfile.lp);
        pd.getWindow().setDimAmount(.50f);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // With back-key dismissal off, the dialog stays up until onPostExecute dismisses it.
        pd.setCancelable(false);
        pd.show();

    }

    /**
     * Returns codes once the body has parsed, "Error" from every caught failure or a 504, and null
     * when cancelled; AsyncTask passes a cancelled task's result to onCancelled instead of
     * onPostExecute.
     */
    @Override
    protected String doInBackground(String... params) {

        if(!isCancelled()){
            if(isCancelled()){
                publishProgress(3);
            }
            else {
                try {
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL+"deny_request");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);

                    // The list capacity is 2, but only the profileUserID pair is sent,
                    // form-encoded as the POST body.
                    List<NameValuePair> userDetails = new ArrayList<NameValuePair>(2);
                    userDetails.add(new BasicNameValuePair("profileUserID", ViewProfile.USER_ID));
                    httpPost.setEntity(new UrlEncodedFormEntity(userDetails));
                    httpPost.addHeader("Cache-Control", "no-cache");
                    httpPost.addHeader("Authorization","Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    codes = String.valueOf(statusCode);
                    // Only 504 returns early; any other status, e.g. 500, falls through, its body
                    // is read and parsed, and the task returns "500" if that body is a JSON
                    // object.
                    if(statusCode == 200){
                    }
                    else if(statusCode == 504){
                        // The client's connection manager is shut down before returning, so this
                        // early exit releases its connections.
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
                    // The body is decoded as UTF-8 and rebuilt line by line with "\n"
                    // appended, so json ends with a newline. The reader buffer holds 8 chars.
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
                    // Parsing acts only as a check here: a body that is not a JSON object makes
                    // the task return "Error", and the parsed object is not read anywhere else in
                    // this class.
                    jsonObject = new JSONObject(json);
                }
                catch(JSONException e){
                    Log.d("ERROR_NET",e.getMessage());
                    return "Error";
                }


                if(!isCancelled()){

                    return codes;
                }
                else {
                    // This class does not override onProgressUpdate, so this call has no visible
                    // effect, and the method then falls through to return null.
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

        if(json != null){
            Log.d("JSON",json);
        }

        // Only the "Error" result gets a toast; a returned code such as "500" is handled like
        // success.
        if(string != null && string.equalsIgnoreCase("Error")){
            Toast.makeText(appCompatActivity,ConstantValues.ERROR_RETRY,Toast.LENGTH_SHORT).show();
        }

        // The service restart and the finish below happen whether the deny succeeded or not; only
        // the service start is skipped when networkTools reports no connectivity.
        if(Tia.networkTools.checkConnectivity()){
            Intent intent = new Intent(appCompatActivity,getMatchesService.class);
            appCompatActivity.startService(intent);
        }

        appCompatActivity.finish();


    }
}
