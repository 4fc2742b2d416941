/*
 * Requests the contact details of the profile in ViewProfile.USER_ID from the server's
 * request_number endpoint on a background thread. onPreExecute resets the shared ViewProfile.lp
 * and ViewProfile.metrics and shows a full-width progress dialog. doInBackground posts the form
 * with the stored bearer token and parses the reply's boolean "status". When status is true,
 * onPostExecute opens an mpesaDialog built from the reply's "Account" and "Amount" if a "PayBill"
 * value is present, and shows SUCCESS_POSTING if not. On a false status it shows the server's
 * "message" instead.
 */
package com.lorvalor.tia.async;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.mpesaDialog;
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

public class requestNumber extends AsyncTask<String, Integer, String>{

    public AppCompatActivity appCompatActivity;
    HttpParams http_params;
    int connection_timeout = 10000;
    int socket_timeout = 10000;

    InputStream is =null;

    public String json= null;
    public String codes;
    JSONObject jsonObject = null;
    boolean status = false;

    progressDialog pd;
    /**
     * Set only in onPostExecute, and only when the reply carries a non-null "PayBill".
     */
    mpesaDialog mpesaDialog;

    public requestNumber(AppCompatActivity appCompatActivity){
        this.appCompatActivity = appCompatActivity;

        http_params = new BasicHttpParams();
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new progressDialog(appCompatActivity);
        pd.title_ = "Contact Request";
        pd.message_ = "Requesting the Contact Details. Please wait...";
        // A fresh LayoutParams and the current display metrics are written to ViewProfile's static
        // fields, so this dialog does not depend on earlier values there, and later readers of
        // those fields see these.
        ViewProfile.lp = new WindowManager.LayoutParams();
        ViewProfile.metrics = appCompatActivity.getResources().getDisplayMetrics();

        ViewProfile.lp.copyFrom(pd.getWindow().getAttributes());
        // Multiplying by 1 keeps the width at the full screen width in pixels, e.g. 1080 on a
        // 1080-pixel-wide display, while the height wraps the dialog's content.
        ViewProfile.lp.width = ViewProfile.metrics.widthPixels * 1;
        ViewProfile.lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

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
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL+"request_number");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);

                    // Capacity 2, but only profileUserID is sent in the form-encoded body.
                    List<NameValuePair> userDetails = new ArrayList<NameValuePair>(2);
                    userDetails.add(new BasicNameValuePair("profileUserID", ViewProfile.USER_ID));
                    httpPost.setEntity(new UrlEncodedFormEntity(userDetails));
                    httpPost.addHeader("Cache-Control", "no-cache");
                    httpPost.addHeader("Authorization","Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    codes = String.valueOf(statusCode);
                    // Only 504 returns early; any other status has its body read and parsed, and
                    // its "status" decides what onPostExecute shows.
                    if(statusCode == 200){
                    }
                    else if(statusCode == 504){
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
                    // UTF-8 decoding with "\n" re-appended per line; the reader buffer holds
                    // 8 chars.
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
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
                    // If "status" is missing or not a boolean, the task returns "Error" here, but
                    // jsonObject is already set, so onPostExecute still tries the reply's
                    // "message".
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

        // Used only in the false-status branch below.
        String message;

        if(status) {

            try {
                // isNull is true both for a missing "PayBill" key and for a JSON null, so either
                // case takes the SUCCESS_POSTING branch.
                if(!jsonObject.isNull("PayBill")){
                    // "Account" is read as a string and "Amount" as an int turned back into text,
                    // e.g. an Amount of 150 is passed as "150"; a missing key or a non-numeric
                    // Amount throws, and only a log line follows, with no dialog or toast.
                    mpesaDialog = new mpesaDialog(appCompatActivity,jsonObject.getString("Account"),
                                                  Integer.toString(jsonObject.getInt("Amount")));

                    // The payment dialog is shown only while the shared ViewProfile.lp is
                    // non-null; that object is first overwritten with mpesaDialog's own attributes
                    // and then applied to it.
                    if(ViewProfile.lp != null){
                        ViewProfile.lp.copyFrom(mpesaDialog.getWindow().getAttributes());
                        mpesaDialog.getWindow().setAttributes(ViewProfile.lp);
                        mpesaDialog.getWindow().setDimAmount(.50f);
                        mpesaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        mpesaDialog.setCancelable(false);
                        mpesaDialog.show();
                    }
                }
                else {
                    Toast.makeText(appCompatActivity,ConstantValues.SUCCESS_POSTING,Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e){
                Log.d("NUMBER_JSON",e.getMessage());
            }

        }
        else {
            message = null;

            // jsonObject is non-null when the reply parsed but reported failure or lacked a
            // boolean "status"; it stays null when the request, the reading or the parse failed.
            if(jsonObject != null){
                try {
                    message = jsonObject.getString("message");
                }
                catch (JSONException e){e.printStackTrace();}

                // A reply without "message" leaves message null, and nothing is shown.
                if(message != null){
                    Toast.makeText(appCompatActivity,message,Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // GENERAL_ERROR covers network errors, a 504, an unreadable body and a body that
                // is not a JSON object, since all of them return before jsonObject is assigned.
                Toast.makeText(appCompatActivity,ConstantValues.GENERAL_ERROR,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
