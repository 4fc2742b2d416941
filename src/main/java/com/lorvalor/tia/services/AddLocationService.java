/*
 * Uploads the stored locations to the "add_location" endpoint and keeps the reply text.
 * onHandleIntent posts Tia.userCRUD.getLocations() as the form field "json" with a bearer token,
 * then reads the response body into the static json string. Unlike the sibling services, it does
 * not parse the reply. apiResult starts as "ERROR", and no path here assigns any other value.
 * serviceCompleted reads 0 while the service works, and onDestroy sets it back to 1.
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
import org.json.JSONObject;

public class AddLocationService extends IntentService {
    /**
     * Static response stream, shared across instances and not cleared between runs.
     */
    static InputStream is;
    public static int serviceCompleted = 1;
    public static String json = "";
    public String apiResult;
    public String codes;
    int connection_timeout, socket_timeout;
    JSONObject jsonObject = null;
    JSONParser jParser = null;
    HttpParams http_params = new BasicHttpParams();

    public AddLocationService() {

        // IntentService names its worker thread with this string.
        super("FCM_REGISTRATION");
        // Timeouts in milliseconds: 100000 is 100 seconds each for connecting and for socket
        // reads.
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
            HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "add_location");

            // Add your data

            httpPost.addHeader("Accept", "application/json");
            // The access token comes from the local user table and is sent after "Bearer ".
            httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

            // The timeouts go into http_params before the client is built from them.
            HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
            HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
            DefaultHttpClient httpclient = new DefaultHttpClient(http_params);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            // All location data is sent as a single URL-encoded field named "json".
            nameValuePairs.add(new BasicNameValuePair("json", Tia.userCRUD.getLocations()));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httpPost);


            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            int code = response.getStatusLine().getStatusCode();


            codes = String.valueOf(code);


            // Only 504 is special-cased: the connection manager is shut down and the code is
            // logged. Any other status goes on to read the body.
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


            is = response.getEntity().getContent();


        } catch (UnsupportedEncodingException e) {
            // None of these handlers log anything; each only records "ERROR". The stream `is`
            // keeps whatever an earlier run left in it.
            apiResult = "ERROR";

        } catch (ClientProtocolException e) {
            apiResult = "ERROR";

        } catch (IOException e) {
            apiResult = "ERROR";

        } catch (Exception e) {
            apiResult = "ERROR";

        }

        // If no stream was obtained, reading throws, the catch records "ERROR", and json keeps its
        // previous text.
        try {

            // The body is decoded as UTF-8; lines are rejoined with "\n", so the text always
            // ends in a newline.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

            StringBuilder sb = new StringBuilder();

            String line = null;

            while ((line = reader.readLine()) != null) {

                sb.append(line + "\n");

            }

            is.close();

            // json is left for other classes to read; nothing in this service inspects it.
            json = sb.toString();

        } catch (Exception e) {
            apiResult = "ERROR";

        }




    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set back to idle once IntentService has run out of queued intents and is destroyed.
        serviceCompleted = 1;
    }


}
