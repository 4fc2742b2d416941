/*
 * Loads the user's gifts with an authenticated GET and shows them in GiftsFragment. The
 * constructor puts the fragment's static views into the progress state and creates the inflator,
 * so it must run on the UI thread. doInBackground fetches the body and parses it into jsonObject,
 * and onPostExecute reveals either the inflated list or noResults. The choice rests on whether a
 * body was read at all, not on a status flag, so any reply body reaches the list branch, whatever
 * its status code or content.
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.inflators.UserGiftsInflator;
import com.lorvalor.tia.likes.GiftsFragment;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class getUserGifts extends AsyncTask<String, Integer, String> {
    public Context context;
    public String codes;
    /**
     * Both timeouts are 10000 ms, ten seconds to connect and ten seconds between reads.
     */
    int connection_timeout = 10 * 1000;
    int socket_timeout = 10 * 1000;

    HttpParams http_params;
    InputStream is = null;
    /**
     * An instance field here, so each task keeps its own parsed reply; it stays null when the body
     * cannot be parsed.
     */
    public JSONObject jsonObject;
    /**
     * Set only after the whole body is read; it stays null after any earlier failure, and
     * onPostExecute uses that to pick its branch.
     */
    public String json = null;
    boolean status = false;
    UserGiftsInflator userGiftsInflator;

    public getUserGifts(Context context) {
        this.context = context;
        http_params = new BasicHttpParams();
        GiftsFragment.container_.setVisibility(View.GONE);
        // Only the progress layout is visible until onPostExecute runs.
        GiftsFragment.progressLayout.setVisibility(View.VISIBLE);
        GiftsFragment.noInternet.setVisibility(View.GONE);
        GiftsFragment.noResults.setVisibility(View.GONE);
        userGiftsInflator = new UserGiftsInflator(context);
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... strings) {
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {
                    HttpGet httpGet = new HttpGet(ConstantValues.BASE_URL + "getMyGifts");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    httpGet.addHeader("Cache-Control", "no-cache");
                    // The bearer token is read from the local user table when the request is
                    // built.
                    httpGet.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    HttpResponse response = httpClient.execute(httpGet);
                    int serverCode = response.getStatusLine().getStatusCode();
                    codes = String.valueOf(serverCode);
                    // Only a 504 returns early; codes such as 401 or 500 go on, and their bodies
                    // are read like a success.
                    if (serverCode == HttpStatus.SC_OK) {

                    } else if (serverCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                        // The client's connections are released because this path returns without
                        // consuming the body.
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
                    // Runtime failures, such as a response with no entity, also end as "Error".
                    Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                    return "Error";
                }

                try {
                    // The body is decoded as UTF-8, and "\n" is re-added after
                    // each line.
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
                    // No key is checked; any valid JSON object counts, and its contents are left
                    // to the inflator.
                    jsonObject = new JSONObject(json);
                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }
                // A cancellation during the request returns null, and AsyncTask then calls
                // onCancelled instead of onPostExecute.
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
        // json is set once the body is read, before parsing. This branch therefore runs even when
        // parsing fails, and the inflator then gets a null jsonObject and shows noResults.
        if (json != null) {
            GiftsFragment.container_.setVisibility(View.VISIBLE);
            GiftsFragment.progressLayout.setVisibility(View.GONE);
            GiftsFragment.noInternet.setVisibility(View.GONE);
            GiftsFragment.noResults.setVisibility(View.GONE);
            userGiftsInflator.add(jsonObject, GiftsFragment.containerHolder);
        } else {
            // Reached only when the request failed or the body could not be read; noInternet stays
            // hidden here too.
            GiftsFragment.container_.setVisibility(View.GONE);
            GiftsFragment.progressLayout.setVisibility(View.GONE);
            GiftsFragment.noInternet.setVisibility(View.GONE);
            GiftsFragment.noResults.setVisibility(View.VISIBLE);
        }
    }

}
