/*
 * Fetches the user's matches from the "get_matches" endpoint and mirrors them into the local
 * matches table. onHandleIntent does only the network part on the worker thread: it sends a
 * bodyless POST with the bearer token, reads the reply into json, and stores the reply's "status"
 * flag in status. onDestroy, which runs on the main thread once the intent queue is empty, then
 * uses jsonObject and status to rewrite the table. So the table reflects only the last reply, and
 * a failed or false reply clears it.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getMatchesService extends IntentService {
    static InputStream is;
    public static int serviceCompleted = 1;
    public static String json = "";
    public String apiResult;
    public String codes;
    int connection_timeout, socket_timeout;
    JSONObject jsonObject = null;
    JSONParser jParser = null;
    boolean status = false;
    HttpParams http_params = new BasicHttpParams();

    public getMatchesService() {

        // IntentService uses "MATCHES" as the worker thread name.
        super("MATCHES");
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

        // Marked busy before any network work; only onDestroy marks it idle again.
        serviceCompleted = 0;

        apiResult = "ERROR";
        // Each intent starts from no reply, so a failed request cannot reuse an earlier one.
        is = null;
        json = "";
        status = false;

        try {

            // No entity is set, so the POST has an empty body and the user is identified only by
            // the bearer header.
            HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "get_matches");

            // Add your data

            httpPost.addHeader("Accept", "application/json");
            httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

            HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
            HttpConnectionParams.setSoTimeout(http_params, socket_timeout);


            DefaultHttpClient httpclient = new DefaultHttpClient(http_params);


            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httpPost);


            int code = response.getStatusLine().getStatusCode();

            codes = String.valueOf(code);

            Log.d("HTTP_CODE", codes);

            // Only 504 is handled: the connection manager is shut down and the code is logged.
            // Every other status continues to the body read.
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
            // The inner try guards the logging itself, because Log.d throws on a null message. If
            // it does, the method returns at once without reading a body, and status stays false.
            try {
                Log.d("ERROR_NET2", e.getMessage());
                apiResult = "ERROR";
            } catch (Exception z) {
                return;
            }
        } catch (ClientProtocolException e) {
            try {
                Log.d("ERROR_NET3", e.getMessage());
                apiResult = "ERROR";
            } catch (Exception z) {
                return;
            }
        } catch (IOException e) {
            try {
                Log.d("ERROR_NET4", e.getMessage());
                apiResult = "ERROR";
            } catch (Exception z) {
                return;
            }
        } catch (Exception e) {
            try {
                apiResult = "ERROR";
                Log.d("ERROR_NET5", e.getMessage());
            } catch (Exception z) {
                return;
            }
        }

        // The outer catch swallows anything the two inner steps let escape, such as Log.d throwing
        // on a null message inside their handlers.
        try {

            // With no stream, reading throws and is logged. json then stays the "" set at the
            // start, and the parse below rejects it.
            try {

                // The body is decoded as UTF-8; each line is rejoined with "\n".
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

                // status ends true only for a JSON object whose "status" is true or the string
                // "true". Otherwise it stays false.
                jsonObject = new JSONObject(json);
                status = jsonObject.getBoolean("status");


            } catch (JSONException e) {
                Log.d("ERROR_NET7", e.getMessage());

                apiResult = "ERROR";

            }
        } catch (Exception z) {

        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceCompleted = 1;

        // Logs the reply text, which is empty when nothing was read.
        Log.d("MATCHES_SQL", json);
        // status is true only if the latest reply parsed and carried a true "status", so
        // jsonObject here is that same reply.
        if (status) {

            try {

                if (jsonObject.getBoolean("status")) {

                    // getJSONArray runs before clearMatches, so if "matches" is missing the old
                    // rows stay. If a later element throws, the table keeps only the rows added
                    // before it.
                    JSONArray array = jsonObject.getJSONArray("matches");

                    //Clear all
                    Tia.choiceCRUD.clearMatches();

                    for (int i = 0; i < array.length(); i++) {

                        // Each element must hold a "requests" object and an integer "user_id".
                        // Otherwise getJSONObject or getInt throws, and the catch below ends the
                        // loop.
                        JSONObject object = array.getJSONObject(i).getJSONObject("requests");

                        // When the request's status is true, request_status 1 or 2 stores
                        // requestedBy, message and that status. Any other value stores
                        // NOT_AVAILABLE and "0". For example, request_status 3 gives the row
                        // (user_id, requestedBy, NOT_AVAILABLE, "0").
                        if (object.getBoolean("status")) {

                            if (object.getInt("request_status") == 1) {


                                Tia.choiceCRUD.addMatches(Integer.toString(array.getJSONObject(i).getInt("user_id")),
                                        Integer.toString(object.getInt("requestedBy")), object.getString("message"), Integer.toString(object.getInt("request_status")));

                            } else if (object.getInt("request_status") == 2) {


                                Tia.choiceCRUD.addMatches(Integer.toString(array.getJSONObject(i).getInt("user_id")), Integer.toString(object.getInt("requestedBy")),
                                        object.getString("message"), Integer.toString(object.getInt("request_status")));

                            } else {

                                Tia.choiceCRUD.addMatches(Integer.toString(array.getJSONObject(i).getInt("user_id")), Integer.toString(object.getInt("requestedBy")),
                                        ConstantValues.NOT_AVAILABLE, "0")
                                ;
                            }


                        } else {

                            // When the request's status is false, the row stores NOT_AVAILABLE in
                            // place of requestedBy, keeps the request's message, and sets the
                            // status to "0".
                            Tia.choiceCRUD.addMatches(Integer.toString(array.getJSONObject(i).getInt("user_id")),
                                    ConstantValues.NOT_AVAILABLE, object.getString("message"), "0");
                        }


                    }


                }

            } catch (JSONException e) {
                Log.d("MATCHES_SQL", e.getMessage());
            }


        } else {

            // Any run without a true status leaves the matches table empty.
            Tia.choiceCRUD.clearMatches();
        }

    }


}
