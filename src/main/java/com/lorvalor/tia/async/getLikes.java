/*
 * Requests likes from the server on a background thread and leaves the parsed reply in the public
 * static jsonObject; onPreExecute and onPostExecute add nothing beyond the AsyncTask defaults.
 * doInBackground posts with the stored access token, reads the whole body into json, parses it
 * into jsonObject, and copies its "status" flag into status. Because jsonObject is static, each
 * run overwrites the one value that all instances share, and no UI is touched.
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.utilities.ConstantValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class getLikes extends AsyncTask<String, Integer, String> {

    HttpParams http_params;
    int connection_timeout = 10000;
    int socket_timeout = 10000;
    InputStream is = null;
    /**
     * Whole response body as text; set only after the body has been read in full.
     */
    public String json = null;

    public String codes;
    /**
     * Shared by all getLikes instances. A run whose body fails to parse leaves the previous run's
     * object in place, while one that parses but lacks "status" still replaces it.
     */
    public static JSONObject jsonObject = null;
    public Context context;
    /**
     * Copy of the reply's "status" boolean. It stays false when the key is missing or the request
     * failed.
     */
    boolean status = false;

    public getLikes(Context context) {
        this.context = context;
        http_params = new BasicHttpParams();

    }

    /**
     * No loading UI is shown; the task runs without touching any view.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... strings) {
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {
                    String url = ConstantValues.BASE_URL + "get_likes";
                    HttpPost httpPost = new HttpPost(url);
                    HttpConnectionParams.setConnectionTimeout(http_params,
                            connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                    new ArrayList<>(2);
                    httpPost.addHeader("Cache-Control", "no-cache");
                    // The bearer token is read from the local user store on each run.
                    httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    HttpResponse response = httpClient.execute(httpPost);
                    int code = response.getStatusLine().getStatusCode();
                    codes = String.valueOf(code);
                    // Only 504 returns early. Other non-200 statuses continue, and their body is
                    // read and parsed like a 200 reply.
                    if (code != 200) {
                        if (code == 504) {
                            httpClient.getConnectionManager().shutdown();
                            Log.d("ERROR_NET", "ERROR0");
                            return "Error";
                        }
                    }
                    Log.d("JSON_CODE", codes);
                    HttpEntity httpEntity = response.getEntity();
                    is = httpEntity.getContent();
                } catch (UnsupportedEncodingException e) {
                    // UnsupportedEncodingException and ClientProtocolException are subclasses of
                    // IOException, so these clauses must precede the IOException clause to
                    // compile.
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

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;

                    // Each line read gets a newline appended, so the body text ends with one
                    // trailing newline.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    is.close();
                    json = stringBuilder.toString();


                } catch (Exception e) {
                    Log.d("ERROR_NET", "ERROR5");
                    return "Error";

                }
                try {// parse the response body
                    // Example: {"status":true} sets jsonObject and makes status true, and a 200
                    // reply returns "200". With {"ok":1}, jsonObject is assigned, then getBoolean
                    // throws, status stays false, and "Error" is returned.
                    jsonObject = new JSONObject(json);
                    status = jsonObject.getBoolean("status");
                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }

                if (!isCancelled()) {


                    // Returns the status text. If the task was cancelled meanwhile, it publishes 3
                    // and returns null below.
                    return codes;
                } else {
                    publishProgress(3);
                }
            }
        }
        return null;

    }

    @Override
    protected void onPostExecute(String result) {
        // The result string is not acted on, so the outcome is visible only through jsonObject,
        // status and codes.
        super.onPostExecute(result);

    }


}
