/*
 * Fetches the user's credit usage log with a GET to creditsUsageLog, authorized by the stored
 * bearer token, and renders it into the CreditHistory screen. onPreExecute hides
 * CreditHistory.container behind its progress layout. doInBackground downloads the body and parses
 * it as a JSON array into the static jsonArray. onPostExecute restores the container and hands the
 * array to CreditLogInflater for creditContainer. Unlike the form tasks in this package, it sends
 * no body and shows no dialog or toast.
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.inflators.CreditLogInflater;
import com.lorvalor.tia.myprofile.CreditHistory;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the credit usage log and fills the credit history screen.
 */

public class creditLog extends AsyncTask<String, Integer, String> {
    /**
     * Status code as text, held per instance here. doInBackground returns it after a successful
     * parse.
     */
    public String codes;
    public Context context;
    HttpParams http_params;
    /**
     * Milliseconds, so connecting and socket reads each get 10 seconds, a tenth of the limits used
     * by the form tasks.
     */
    int connection_timeout=10000;
    int socket_timeout=10000;
    InputStream is = null;
    public String json = null;
    /**
     * Parsed log entries. The field is static, so it is shared by all instances and outlives the
     * task.
     */
    public static JSONArray jsonArray;
    boolean status=false;
    

    public creditLog(Context context) {
        this.context = context;
        http_params=new BasicHttpParams();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Hides the list and shows the progress layout; onPostExecute reverses both when it runs.
        CreditHistory.container.setVisibility(View.GONE);
        CreditHistory.progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... arg0) {
        // A task cancelled before it starts makes no request and returns null.
        if (!isCancelled()) {
            if (isCancelled()){
                publishProgress(3);
            }else {

                try{
                    // Only headers are sent. The user is identified by the bearer token from
                    // Tia.userCRUD.
                    HttpGet httpGet=new HttpGet(ConstantValues.BASE_URL + "creditsUsageLog");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    HttpClient httpClient=new DefaultHttpClient(http_params);
                    List<NameValuePair> nameValuePairs=new ArrayList<>(2);
                    httpGet.addHeader("Cache-Control","no-cache");
                    httpGet.addHeader("Authorization","Bearer "+ Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    HttpResponse httpResponse=httpClient.execute(httpGet);
                    int code=httpResponse.getStatusLine().getStatusCode();
                    codes=String.valueOf(code);
                    // A 504 stops before the body is read. Other statuses go on to be read and
                    // parsed.
                    if (code == 504) {
                        httpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET","ERROR0");
                        return "Error";
                    }

                    Log.d("JSON_CODE",codes);
                    HttpEntity httpEntity=httpResponse.getEntity();
                    // Read content
                    is=httpEntity.getContent();
                }catch(UnsupportedEncodingException e){
                    // Any setup, protocol or I/O failure, a timeout included, returns "Error"
                    // before json is set.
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
                    // Decoded as UTF-8 through an 8-character buffer, with a newline added
                    // after each line.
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
                    // The body must be a top-level JSON array. A JSON object reply, such as an
                    // error body, throws here and ends the task with "Error".
                    jsonArray=new JSONArray(json);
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
        super.onPostExecute(s);
        // The container is shown again whatever s holds, so a failed load still clears the
        // progress layout.
        CreditHistory.container.setVisibility(View.VISIBLE);
        CreditHistory.progressLayout.setVisibility(View.GONE);
        // json stays null when the request or read fails, so those cases add nothing to
        // creditContainer. Once the body has been read, the inflater receives jsonArray.
        if (json != null) {
                new CreditLogInflater(context).add(jsonArray, CreditHistory.creditContainer);
        }
    }

}
