/*
 * Loads the image of one notice into the ViewNotification screen. doInBackground reads the notice
 * id from the static ViewNotification.id, posts it as a form field with the stored bearer token to
 * getNotice, and parses the reply into jsonObject and status. onPostExecute then passes the
 * "image" URL to Picasso, which loads it into ViewNotification.image. Both static fields are read
 * while the task runs, so they must be set before it starts and still be valid when it finishes.
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.ViewNotification;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.progressDialog;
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

public class getNotice extends AsyncTask<String,Integer,String> {
    public Context context;
    HttpParams http_params;
    int connection_timeout=10000;
    int socket_timeout=10000;
    InputStream is=null;
    public String json=null;
    JSONObject jsonObject=null;
    boolean status=false;
    public String codes;
    progressDialog pd=null;

    public getNotice(Context context) {
        this.context=context;
        http_params= new BasicHttpParams();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        if(!isCancelled())
        {
            if(isCancelled())
            {
                publishProgress(3);
            }
            else
            {
                try{
                    // Unlike the other requests, this one carries a form body, the notice id.
                    HttpPost httppost= new HttpPost(ConstantValues.BASE_URL + "getNotice");

                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpclient = new DefaultHttpClient(http_params);
                    List<NameValuePair> params= new ArrayList<NameValuePair>(2);
                    // The id is read when the background step runs, not when the task is built, so
                    // changing ViewNotification.id in between changes which notice is requested.
                    params.add(new BasicNameValuePair("notice_id", ViewNotification.id) );
                    httppost.addHeader("Cache-Control","no-cache");
                    httppost.addHeader("Authorization","Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    // UrlEncodedFormEntity's constructor declares UnsupportedEncodingException,
                    // which the first catch below handles.
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse response = httpclient.execute(httppost);
                    int code = response.getStatusLine().getStatusCode();
                    codes = String.valueOf(code);
                    // Only 504 ends the run early; other error codes are still read and parsed.
                    if (code == 504)// Gateway Time out
                    {
                        httpclient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET","ERROR0");
                        return "Error";
                    }
                    Log.d("JSON_CODE",codes);

                    HttpEntity entity=response.getEntity();
                    // Every catch below returns before this stream is read, leaving status false
                    // so no image is loaded.
                    is=entity.getContent();

                }
                catch(UnsupportedEncodingException e)
                {
                    Log.d("ERROR_NET","ERROR1");
                    return "Error";
                }
                catch(ClientProtocolException e)
                {
                    Log.d("ERROR_NET","ERROR2");
                    return "Error";
                }
                catch(IOException e)
                {
                    Log.d("ERROR_NET",String.valueOf(e.getMessage()));
                    return "Error";
                }
                catch (Exception e)
                {
                    Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                    return "Error";
                }


                //REad response
                try {
                    // Lines are rejoined with "\n"; the trailing newline is whitespace to the JSON
                    // parser.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    json = sb.toString();
                }
                catch(Exception e)
                {
                    Log.d("ERROR_NET","ERROR5");
                    return "Error";
                }


                try{

                    jsonObject = new JSONObject(json);
                    // A missing or non-boolean "status" throws, and the run returns "Error" with
                    // status still false.
                    status = jsonObject.getBoolean("status");
                }
                catch(JSONException e)
                {
                    Log.d("ERROR_NET",e.getMessage());
                    return "Error";
                }
                // The returned code string is not read by onPostExecute.
                if(!isCancelled())return  codes;
                else publishProgress(3);

            }
        }
        return  null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // json is still null when the request failed
        Log.d("JSON_NOTICE",
                String.valueOf(json));
        // A false status, from a failed request or from the server, leaves the image view as it
        // was.
        if(status)
        {
            try {
                // Picasso fetches and decodes the image off the UI thread and sets it on the view
                // when it is done. A missing "image" key throws JSONException before the load
                // starts.
                Picasso.with(context).load(jsonObject.getString("image")).into(ViewNotification.image);
            }
            catch(JSONException je)
            {
                je.printStackTrace();
            }

        }

    }

}
