/*
 * Posts the collected interest data in Interests.finalObject to the step5 endpoint and, when the
 * reply's status is true, moves the user on to the BasicPrefs screen. onPreExecute shows a
 * non-cancelable "Working..." dialog. doInBackground sends the data with the stored bearer token
 * and reads status and message from the JSON reply. onPostExecute dismisses the dialog and either
 * starts BasicPrefs or shows the general error toast. codes, json, is and message are static and
 * so shared by every instance of this task.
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

public class stepFive extends AsyncTask<String, Integer, String> {

    public static String codes;
    /**
     * Milliseconds, so connecting and each socket read may each wait up to 100 seconds.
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
     * Starts false for each instance and is set only from the reply. Every failure path leaves it
     * false, so network, read and parse failures all end in the same general error toast.
     */
    boolean regStatus = false;
    JSONArray array = null;
    JSONObject tokenObject = null;
    JSONObject subscription = null;


    // constructor
    public stepFive(AppCompatActivity appCompatActivity) {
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
    protected String doInBackground(String... args) {

        if(!isCancelled()) {

            if (isCancelled())
                publishProgress(3);
            else {

                try {
                    String url = ConstantValues.BASE_URL + "step5";
                    HttpPost post = new HttpPost(url);

                    HttpConnectionParams.setConnectionTimeout(
                            http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);


                    HttpClient client = new DefaultHttpClient(http_params);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                    // The whole object is sent as one JSON string in a single url-encoded form
                    // field named json. If Interests.finalObject is null, toString() throws; the
                    // general catch below handles it and the task returns "Error".
                    nameValuePairs.add(new BasicNameValuePair("json", Interests.finalObject.toString()));

                    // The Accept header asks for a JSON reply, the only format the parsing below
                    // can read.
                    post.addHeader("Accept", "application/json");
                    post.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = client.execute(post);

                    codes=String.valueOf(response.getStatusLine().getStatusCode());

                    // Only a 504 returns early. Other non-200 replies still have their body read
                    // and parsed.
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

                    regStatus=jsonObject.getBoolean("status");
                    // status is read before message. A reply like {"status":true} with no message
                    // key sets regStatus and then throws, so the task returns "Error" but
                    // onPostExecute still opens BasicPrefs.
                    message=jsonObject.getString("message");


                }  catch (JSONException e) {
                    Log.d("ERROR_NET",e.getMessage());
                    return "Error";
                }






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
            // The route depends only on regStatus. The returned string and message are not
            // consulted, and this code does not finish the current activity.
            appCompatActivity.startActivity(new Intent(appCompatActivity, BasicPrefs.class));

        }else{

            Toast.makeText(appCompatActivity, ConstantValues.GENERAL_ERROR,Toast.LENGTH_SHORT).show();
        }




    }


}
