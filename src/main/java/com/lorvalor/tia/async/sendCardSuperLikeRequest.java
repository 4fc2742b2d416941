/*
 * Submits a Super Like for the profile whose id was passed to the constructor, with a custom
 * non-cancelable progress dialog shown while the request runs. doInBackground posts the id with
 * the stored bearer token, keeps the parsed reply in jsonObject and its flag in status, and
 * returns the status code text or "Error". onPostExecute turns those fields into a toast. When the
 * server refuses with "Insufficient Credits", a getCardCreditRate task is started if the network
 * is up. All state is per instance, so each run starts with jsonObject null and status false.
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.MainActivity;
import com.lorvalor.tia.Tia;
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
import org.json.JSONException;
import org.json.JSONObject;

public class sendCardSuperLikeRequest extends AsyncTask<String, Integer, String> {

    public String codes;
    /**
     * Milliseconds, so connecting and each socket read may each wait up to 10 seconds.
     */
    int connection_timeout = 10000;
    int socket_timeout = 10000;
    HttpParams http_params;
    InputStream is = null;
    public Context context;
    public String json = null;
    public String message = null;
    /**
     * The profile to Super Like, sent as the profileUserID form field.
     */
    public String userID = null;
    JSONObject jsonObject = null;
    boolean status = false;
    progressDialog pd = null;

    // constructor
    public sendCardSuperLikeRequest(Context context, String userID) {
        this.context = context;
        http_params = new BasicHttpParams();
        this.userID = userID;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        // The cast requires the constructor's context to be an AppCompatActivity. Any other
        // Context throws ClassCastException here, before any request is sent.
        pd = new progressDialog((AppCompatActivity) context);
        pd.title_ = "Working";
        pd.message_ = "Submitting Super Like.Please wait...";
        // MainActivity.lp is a shared static holder. The dialog window's current attributes are
        // copied into it and written back, and then dim and background are set on top.
        MainActivity.lp.copyFrom(pd.getWindow().getAttributes());
        pd.getWindow().setAttributes(MainActivity.lp);
        pd.getWindow().setDimAmount(0.5f);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pd.setCancelable(false);
        pd.show();

    }

    @Override
    protected String doInBackground(String... args) {

        if (!isCancelled()) {

            if (isCancelled())
                publishProgress(3);
            else {

                try {
                    String url = ConstantValues.BASE_URL + "sendSuperLike";
                    HttpPost post = new HttpPost(url);

                    HttpConnectionParams.setConnectionTimeout(
                            http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);

                    HttpClient client = new DefaultHttpClient(http_params);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                    nameValuePairs.add(new BasicNameValuePair("profileUserID", userID));

                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    post.addHeader("Cache-Control", "no-cache");
                    post.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    HttpResponse response = client.execute(post);

                    codes = String.valueOf(response.getStatusLine().getStatusCode());

                    // Only a 504 ends the task early. Other non-200 replies, such as a 400 with a
                    // JSON error body, are still read so that their message can be shown.
                    if (Integer.parseInt(codes) != 200) {

                        if (Integer.parseInt(codes) == 504) {
                            client.getConnectionManager().shutdown();
                            Log.d("ERROR_NET", "ERROR0");
                            return "Error";
                        }

                    }

                    Log.d("JSON_CODE", codes);

                    is = response.getEntity().getContent();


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
                    // The reader buffers 8 characters at a time. This sets the chunk size only,
                    // not the amount read.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "UTF-8"), 8);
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
                    // jsonObject is assigned before status is read. A reply that parses but lacks
                    // status therefore leaves jsonObject non-null with status false, and
                    // onPostExecute takes the message branch instead of the plain retry toast.
                    jsonObject = new JSONObject(json);
                    status = jsonObject.getBoolean("status");


                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }


                if (isCancelled())
                    publishProgress(3);
                else {

                    return codes;
                }
            }
        }
        return null;
    }

    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        pd.dismiss();

        // jsonObject is null only when doInBackground returned before parsing, for example on a
        // 504, a network or read failure, or invalid JSON. All of these show the retry text.
        if (jsonObject != null) {

            if (status) {


                Toast.makeText(context, "You have Super Liked", Toast.LENGTH_SHORT).show();


            } else {

                try {
                    // A missing message key throws, which is caught and printed, leaving message
                    // null so the retry text is shown below.
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (message != null) {

                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // The match ignores case, so "insufficient credits" also triggers the
                    // credit-rate lookup. That lookup is only started when a connection is
                    // available.
                    if (message.equalsIgnoreCase("Insufficient Credits")) {
                        if (Tia.networkTools.checkConnectivity()) {

                            new getCardCreditRate(context).execute();

                        } else {
                            Toast.makeText(context, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                        }
                    }


                } else {
                    Toast.makeText(context, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
                }
            }
        } else {

            Toast.makeText(context, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
        }


    }
}
