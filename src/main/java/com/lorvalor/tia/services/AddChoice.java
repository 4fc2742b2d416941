/*
 * Posts the user's choices to the "choices" endpoint and keeps the server's reply. onHandleIntent
 * runs on the IntentService worker thread and sends one form field, "json", built from
 * Tia.choiceCRUD.getProfiles(2), with the stored access token as a bearer header. It reads the
 * response body into the static json string and then parses its "status" flag. serviceCompleted is
 * 0 while a request runs and goes back to 1 in onDestroy; other classes can read it, along with
 * json.
 */
package com.lorvalor.tia.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.utilities.ConstantValues;
import com.lorvalor.tia.utilities.JSONParser;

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
import org.json.JSONException;
import org.json.JSONObject;

public class AddChoice extends IntentService {
    /**
     * Holds the response body stream. It is static, so it outlives any one service instance and is
     * not cleared between requests.
     */
    static InputStream is;
    /**
     * Busy flag: 1 when idle, 0 from the start of onHandleIntent until onDestroy.
     */
    public static int serviceCompleted = 1;
    public static String json = "";
    public String apiResult;
    public String codes;
    /**
     * Both values are in milliseconds for HttpConnectionParams, so 100000 gives 100 seconds for
     * connecting and for each wait on the socket.
     */
    int connection_timeout, socket_timeout;
    JSONObject jsonObject = null;
    JSONParser jParser = null;
    boolean status = false;
    String message = null;
    HttpParams http_params = new BasicHttpParams();

    public AddChoice() {

        // IntentService uses this string as the name of its worker thread.
        super("FCM_REGISTRATION");
        connection_timeout = 100000;
        socket_timeout = 100000;

        jParser = new JSONParser();


    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        serviceCompleted = 0;

        apiResult = "ERROR";

        try {
            HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "choices");

            // The timeouts are written into http_params, which the client is then built with.
            HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
            HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
            DefaultHttpClient httpclient = new DefaultHttpClient(http_params);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // Add your data


            httpPost.addHeader("Accept", "application/json");
            // The token is read from the local user table and sent as "Bearer " followed by the
            // token.
            httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

            // The whole choice payload travels as one form field named "json", which
            // UrlEncodedFormEntity URL-encodes.
            nameValuePairs.add(new BasicNameValuePair("json", Tia.choiceCRUD.getProfiles(2)));


            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httpPost);


            int code = response.getStatusLine().getStatusCode();


            codes = String.valueOf(code);


            // Only 504 gets special handling: the connection manager is shut down and an error is
            // logged. Every other status, 200 or not, falls through, and the body is still read
            // below.
            switch (code) {

                case 200:
                    break;
                case 504:
                    httpclient.getConnectionManager().shutdown();

                    Log.d("ERROR_NET", "ERROR0");
                    break;
            }

            Log.d("CODE", codes);

            is = response.getEntity().getContent();


        } catch (UnsupportedEncodingException e) {

            Log.d("ERROR_NET", "ERROR1");

        } catch (ClientProtocolException e) {

            Log.d("ERROR_NET", "ERROR2");

        } catch (IOException e) {

            // String.valueOf turns a null exception message into the text "null" before it is
            // logged.
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));

        } catch (Exception e) {
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
        }

        // The body is read even after a failed request. An exception here, such as from a null
        // stream, is logged, and json keeps its previous value.
        try {

            // The reader replaces malformed UTF-8, so decoding cannot fail on byte content.
            // readLine drops line ends and one "\n" is added per line, so "\r\n" becomes "\n" and
            // the text always ends with "\n".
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
        }


        try {

            // status becomes true only when the body is a JSON object whose "status" is true or
            // the string "true". A parse error or a missing key leaves the earlier value in place.
            // For example, {"status":"false"} gives false.
            jsonObject = new JSONObject(json);
            status = jsonObject.getBoolean("status");


        } catch (JSONException e) {
            Log.d("ERROR_NET", e.getMessage());

        }

        // The raw reply is logged in full, including a stale one left by an earlier run.
        Log.d("CHOICE_RESPONSE", json);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // IntentService destroys itself once its queue of intents is empty, so this marks the
        // service idle after the last request.
        serviceCompleted = 1;
    }


}
