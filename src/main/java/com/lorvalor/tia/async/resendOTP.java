/*
 * Asks the server to resend a one-time code to the phone number held in
 * ChangePasswordActivity.phoneNumber, while a non-cancelable progress dialog covers the screen.
 * onPreExecute shows the dialog. doInBackground posts the number with the stored bearer token and
 * reads the JSON reply into the static fields and regStatus. onPostExecute dismisses the dialog
 * and picks a toast from regStatus, the returned string and the static message. Because codes,
 * json, is and message are static, every instance shares them, so two tasks running at once
 * overwrite each other's values.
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

public class resendOTP extends AsyncTask<String, Integer, String> {

    public static String codes;
    /**
     * Both timeouts are in milliseconds, so connecting and each socket read may each wait up to
     * 100 seconds before an IOException ends the call with "Error".
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;
    HttpParams http_params;
    AppCompatActivity appCompatActivity;
    public static String json = "", id;
    JSONObject jsonObject = null;
    static InputStream is = null;
    public static String message;
    static JSONObject jObj = null;
    ProgressDialog pd;

    boolean subStatus = false;
    /**
     * Set only from the reply's status field. It starts false for each new task, so any early
     * return leaves onPostExecute in its failure branch.
     */
    boolean regStatus = false;
    JSONArray array = null;
    JSONObject tokenObject = null;
    JSONObject subscription = null;


    // constructor
    public resendOTP (AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        // The dialog is built in the constructor but only shown in onPreExecute, so the task has
        // to be created and executed on the UI thread.
        pd = new ProgressDialog(this.appCompatActivity);
        http_params = new BasicHttpParams();
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        pd.setMessage("Validating...");
        pd.setCancelable(false);
        pd.show();

    }

    @SuppressLint("WrongThread")
    @Override
    protected String doInBackground(String... args) {

        // The result is "Error" for any network, read or parse failure, the status code text such
        // as "200" on success, and null when cancelled. After cancel(), AsyncTask calls
        // onCancelled instead of onPostExecute, so the toasts below do not run.
        if(!isCancelled()) {

            if (isCancelled())
                publishProgress(3);
            else {

                try {
                    String url = ConstantValues.BASE_URL + "resendOTP";
                    HttpPost post = new HttpPost(url);

                    HttpConnectionParams.setConnectionTimeout(
                            http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);


                    HttpClient client = new DefaultHttpClient(http_params);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                    nameValuePairs.add(new BasicNameValuePair("phone", ChangePasswordActivity.phoneNumber));


                    post.addHeader("Cache-Control", "no-cache");
                    // The token is read from the local user table each time the task runs, so the
                    // request carries whatever token was stored last.
                    post.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = client.execute(post);

                    codes=String.valueOf(response.getStatusLine().getStatusCode());

                    // Only a 504 stops here. Any other non-200 status, for example 401, falls
                    // through, so its body is still read and parsed and the server's error text
                    // can reach the user.
                    if(Integer.parseInt(codes)!=200) {

                        if(Integer.parseInt(codes)==504){
                            client.getConnectionManager().shutdown();
                            Log.d("ERROR_NET","ERROR0");
                            return "Error";
                        }

                    }

                    Log.d("CODE",codes);

                    is = response.getEntity().getContent();


                } catch (UnsupportedEncodingException e) {
                    Log.d("ERROR_NET","ERROR1");
                    return "Error";


                } catch (ClientProtocolException e) {
                    Log.d("ERROR_NET","ERROR2");
                    return "Error";


                }  catch (IOException e) {
                    Log.d("ERROR_NET",String.valueOf(e.getMessage()));
                    return "Error";


                }  catch(Exception e){
                    Log.d("ERROR_NET",String.valueOf(e.getMessage()));
                    return "Error";
                }


                try {
                    // The body is decoded as UTF-8 and read line by line. Each line gets a
                    // trailing "\n", which JSONObject ignores as whitespace.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    is.close();
                    json = sb.toString();

                } catch(Exception e){
                    Log.d("ERROR_NET","ERROR5");
                    return "Error";
                }

                try {
                    jsonObject = new JSONObject(json);

                    // status is read before error. A reply like {"status":true} with no error key
                    // sets regStatus to true and then throws, so the task returns "Error" but
                    // onPostExecute still shows the success toast.
                    regStatus=jsonObject.getBoolean("status");
                    message=jsonObject.getString("error");


                }  catch (JSONException e) {
                    Log.d("ERROR_NET",e.getMessage());
                    return "Error";
                }






                // A cancel that arrives while the request is running is only noticed here, after
                // the reply has already been read and parsed.
                if (isCancelled())
                    publishProgress(3);
                else
                    return codes;
            }
        }
        return null;

    }

    protected void onPostExecute(String response) {

        super.onPostExecute(response);

        pd.dismiss();

        if(regStatus){

            Toast.makeText(appCompatActivity,"Enter Code Sent",Toast.LENGTH_SHORT).show();


        }else{

            // A run that got no usable reply shows the retry text, not the static message of an
            // earlier run.
            if("Error".equals(response) || message!=null)
                Toast.makeText(appCompatActivity,"Error".equals(response) ? ConstantValues.ERROR_RETRY : message,Toast.LENGTH_SHORT).show();
        }




    }


}
