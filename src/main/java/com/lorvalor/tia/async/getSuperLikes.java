/*
 * Fetches the current user's super likes with an authenticated POST and fills SuperLikeFragment
 * with them. The constructor touches the fragment's static views, so the task must be built on the
 * UI thread, and it switches the screen to its progress state. doInBackground sends the request,
 * reads the body and parses it, leaving the outcome in status and the static jsonObject.
 * onPostExecute then reads those fields, not its argument, to show either the inflated list or the
 * no-results view. Every failure path leaves status false, so an error and a refused reply look
 * the same on screen.
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.inflators.SuperLikeInflator;
import com.lorvalor.tia.likes.SuperLikeFragment;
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class getSuperLikes extends AsyncTask<String, Integer, String> {
    public Context context;
    public String codes;
    /**
     * Both timeouts are 10 * 1000 = 10000 ms: ten seconds to connect and ten seconds of silence
     * while reading before the call throws.
     */
    int connection_timeout = 10 * 1000;
    int socket_timeout = 10 * 1000;

    HttpParams http_params;
    InputStream is = null;
    /**
     * Static, so every instance shares it; a later task overwrites the object an earlier one
     * parsed, and onPostExecute passes whatever it holds to the inflator.
     */
    public static JSONObject jsonObject;
    public String json = null;
    /**
     * Becomes true only when the body parses and its "status" value reads as true; it stays false
     * on every early "Error" return.
     */
    boolean status = false;
    SuperLikeInflator superLikeInflator;

    public getSuperLikes(Context context) {
        this.context = context;
        http_params = new BasicHttpParams();
        // Until onPostExecute decides what to reveal, only the progress layout is visible.
        SuperLikeFragment.container_.setVisibility(View.GONE);
        SuperLikeFragment.progressLayout.setVisibility(View.VISIBLE);
        SuperLikeFragment.noInternet.setVisibility(View.GONE);
        SuperLikeFragment.noResults.setVisibility(View.GONE);
        superLikeInflator = new SuperLikeInflator(context);
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... strings) {
        // The inner check repeats the outer one, so the request runs only when the task was not
        // cancelled before it started.
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "mySuperLikes");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    httpPost.addHeader("Cache-Control", "no-cache");
                    // The bearer token is read from the local user table at request time, so each
                    // run sends whatever token is stored at that moment.
                    httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    HttpResponse response = httpClient.execute(httpPost);
                    int serverCode = response.getStatusLine().getStatusCode();
                    codes = String.valueOf(serverCode);
                    // Only a 504 ends the request here; 200 and every other status code fall
                    // through, and their body is read and parsed, while codes keeps the number for
                    // the return value.
                    if (serverCode == HttpStatus.SC_OK) {

                    } else if (serverCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                        // The client's connections are released here because this path returns
                        // without consuming the body.
                        httpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";
                    }
                    Log.d("JSON_CODE", codes);

                    HttpEntity httpEntity = response.getEntity();
                    is = httpEntity.getContent();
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
                    // The body is decoded as UTF-8, so multi-byte text keeps its characters.
                    // readLine drops line ends and each line gets "\n" back.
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
                    return "Error";
                }

                try {
                    jsonObject = new JSONObject(json);
                    // getBoolean throws JSONException when "status" is missing or cannot be read
                    // as a boolean, and that path returns "Error" with status still false.
                    status = jsonObject.getBoolean("status");
                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }
                // A cancellation that arrives during the request is noticed only here; the task
                // then returns null, and AsyncTask calls onCancelled instead of onPostExecute.
                if (!isCancelled()) {
                    return codes;
                } else {
                    publishProgress(3);
                }

            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response_) {
        super.onPostExecute(response_);
        // On success the list is revealed and the inflator adds entries from jsonObject into
        // containerHolder.
        if (status){
            SuperLikeFragment.container_.setVisibility(View.VISIBLE);
            SuperLikeFragment.progressLayout.setVisibility(View.GONE);
            SuperLikeFragment.noInternet.setVisibility(View.GONE);
            SuperLikeFragment.noResults.setVisibility(View.GONE);
            superLikeInflator.add(jsonObject,SuperLikeFragment.containerHolder);
        }else {
            // Any other outcome, including a timeout or an unreadable body, shows noResults;
            // noInternet is hidden in both branches.
            SuperLikeFragment.container_.setVisibility(View.GONE);
            SuperLikeFragment.progressLayout.setVisibility(View.GONE);
            SuperLikeFragment.noInternet.setVisibility(View.GONE);
            SuperLikeFragment.noResults.setVisibility(View.VISIBLE);
        }
    }

}
