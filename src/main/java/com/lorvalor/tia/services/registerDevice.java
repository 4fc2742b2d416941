/*
 * Sends this device's push token to the server and records locally when the server accepts it.
 * onHandleIntent posts the stored token and MainActivity.DEVICE_ID as the form fields "token" and
 * "imei" to "register_device", with a bearer header. It reads the reply into json, parses its
 * "status" flag and, when that flag is true, updates the token's local record with "1".
 * serviceCompleted is 0 while a request runs and is reset to 1 in onDestroy.
 */
package com.lorvalor.tia.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lorvalor.tia.MainActivity;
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

public class registerDevice extends IntentService {
    static InputStream is;
    public static int serviceCompleted = 1;
    public static String json = "";
    public String apiResult;
    public String codes;
    int connection_timeout, socket_timeout;
    JSONObject jsonObject = null;
    JSONParser jParser = null;
    String jsonString;
    boolean status = false;
    String message = null;
    HttpParams http_params = new BasicHttpParams();

    public registerDevice() {

        // IntentService uses this string as its worker thread name.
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

        // Busy from here until onDestroy.
        serviceCompleted = 0;

        apiResult = "ERROR";
        // Each intent starts from no reply, so a failed request cannot reuse an earlier one.
        is = null;
        json = "";
        status = false;

        // set when logging a request error fails; the response is then not read
        boolean skipResponse = false;

        try {
            HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "register_device");

            // Add your data
            httpPost.addHeader("Accept", "application/json");
            // The access token is read from the local user table and sent after "Bearer ".
            httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));


            // Timeouts in milliseconds, so 100 seconds each, are stored in http_params before the
            // client is built from them.
            HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
            HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
            DefaultHttpClient httpclient = new DefaultHttpClient(http_params);


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            // UrlEncodedFormEntity encodes the two fields as token=...&imei=..., escaping each
            // value.
            nameValuePairs.add(new BasicNameValuePair("token", Tia.fcmCRUD.getToken()));
            nameValuePairs.add(new BasicNameValuePair("imei", MainActivity.DEVICE_ID));


            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httpPost);


            int code = response.getStatusLine().getStatusCode();

            codes = String.valueOf(code);

            Log.d("HTTP_CODE", codes);


            // Only 504 is handled: the connection manager is shut down and the code is logged. Any
            // other status goes on to read the body.
            switch (code) {

                case 200:
                    break;
                case 504:
                    httpclient.getConnectionManager().shutdown();

                    Log.d("ERROR_NET", "ERROR0");
                    Log.d("HTTP_CODE", Integer.toString(code));

                    apiResult = "ERROR";

                    break;
            }
            Log.d("HTTP_CODE2", Integer.toString(code));


            is = response.getEntity().getContent();


        } catch (UnsupportedEncodingException e) {
            // Log.d throws on a null message. When that happens, skipResponse is set, so no body
            // is read and, with status still false, no local update is made.
            try {
                Log.d("ERROR_NET2", e.getMessage());
                apiResult = "ERROR";
            } catch (Exception z) {
                skipResponse = true;
            }
        } catch (ClientProtocolException e) {
            try {
                Log.d("ERROR_NET3", e.getMessage());
                apiResult = "ERROR";
            } catch (Exception z) {
                skipResponse = true;
            }
        } catch (IOException e) {
            try {
                Log.d("ERROR_NET4", e.getMessage());
                apiResult = "ERROR";
            } catch (Exception z) {
                skipResponse = true;
            }
        } catch (Exception e) {
            try {
                apiResult = "ERROR";
                Log.d("ERROR_NET5", e.getMessage());
            } catch (Exception z) {
                skipResponse = true;
            }
        }

        // When the read is skipped, json stays "" and is logged that way below.
        if (!skipResponse) {
            try {

                // With no stream, reading throws and is logged. json keeps the "" from the reset,
                // and the parse below rejects it.
                try {

                    // The body is decoded as UTF-8; readLine drops line ends and each line
                    // is rejoined with "\n".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

                    StringBuilder sb = new StringBuilder();

                    String line = null;

                    while ((line = reader.readLine()) != null) {

                        sb.append(line + "\n");

                    }

                    is.close();

                    json = sb.toString();

                } catch (Exception e) {
                    Log.d("ERROR_NET6", e.getMessage());
                    apiResult = "ERROR";
                }

                try {

                    // status becomes true only for a JSON object whose "status" is true or the
                    // string "true".
                    jsonObject = new JSONObject(json);
                    status = jsonObject.getBoolean("status");


                } catch (JSONException e) {
                    Log.d("ERROR_NET7", e.getMessage());

                    apiResult = "ERROR";

                }
            } catch (Exception z) {

            }
        }
        Log.d("FCM_RESPONSE_T", json);

        // getToken is read again here rather than reused from the request, so "1" is written
        // against whatever token is stored at this moment.
        if (status) {


            Tia.fcmCRUD.update(Tia.fcmCRUD.getToken(), "1");

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the service idle once IntentService has run out of intents and is destroyed.
        serviceCompleted = 1;
    }


}
