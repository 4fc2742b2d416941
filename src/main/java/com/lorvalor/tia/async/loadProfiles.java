/*
 * Fetches the profiles to swipe through from the server's get_profiles endpoint and shows them as
 * cards in DiscoverFragment. The constructor changes the fragment's static views to the loading
 * state, so it must run on the UI thread. doInBackground posts with the stored access token, reads
 * the body into json and parses status and profiles into fields. onPostExecute decides from those
 * fields rather than its argument: on success it replaces the rows in Tia.choiceCRUD and rebuilds
 * the swipe view with Cards that share the callback given at construction.
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.cardUtils.Card;
import com.lorvalor.tia.cardUtils.Profile;
import com.lorvalor.tia.cardUtils.ProfileInflator;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.fragments.DiscoverFragment;
import com.lorvalor.tia.utilities.ConstantValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Random;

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

public class loadProfiles extends AsyncTask<String, Integer, String> {
    /**
     * Connect and read timeouts in milliseconds, so each phase waits at most ten seconds.
     */
    int connection_timeout = 10000;
    int socket_timeout = 10000;
    public Context context;
    HttpParams http_params;
    public String codes;
    InputStream is = null;
    /**
     * Left null unless the whole body was read, which onPostExecute uses as its error signal.
     */
    public String json = null;
    JSONObject jsonObject = null;
    JSONObject jsonToken = null;
    JSONArray profilesArray = null;
    boolean status = false;
    Random random = new Random();
    StringBuilder numbers = new StringBuilder();
    public static String[] profiles;
    /**
     * Indexes picked in onPostExecute, kept as strings; static, so every finished load replaces
     * the array seen by any reader of the class.
     */
    public static String[] rand;
    public static int profileCount;
    Card.Callback callback;

    public loadProfiles(Context context, Card.Callback callback) {
        this.context = context;
        this.http_params = new BasicHttpParams();
        this.callback = callback;
        // Shows the loading state before the task starts; onPostExecute hides the progress view
        // again on every path.
        DiscoverFragment.progressLayout.setVisibility(View.VISIBLE);
        DiscoverFragment.swipeView.setVisibility(View.GONE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {
                    // A POST with no body; the request carries only the bearer token read from the
                    // stored user row.
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "get_profiles");
                    HttpConnectionParams.setConnectionTimeout(this.http_params, this.connection_timeout);
                    HttpConnectionParams.setSoTimeout(this.http_params, this.socket_timeout);
                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient(this.http_params);

                    httpPost.addHeader("Cache-Control", "no-cache");
                    httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    HttpResponse httpResponse = defaultHttpClient.execute(httpPost);

                    // Only 504 ends the request here; any other status, error codes included, goes
                    // on to have its body read and parsed, and the returned string is that status
                    // code.
                    int code = httpResponse.getStatusLine().getStatusCode();
                    codes = String.valueOf(code);
                    if (code == 504) {
                        defaultHttpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";
                    }
                    Log.d("JSON_CODE", codes);
                    this.is = httpResponse.getEntity().getContent();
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
                    // The catch-all also turns any runtime failure while building or sending the
                    // request into an "Error" result instead of an exception on the worker thread.
                    Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                    return "Error";
                }
                try {
                    // The body is decoded as UTF-8. The 8 is the reader's buffer size
                    // in chars.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        sb.append(readLine + "\n");
                    }
                    this.is.close();
                    json = sb.toString();
                } catch (Exception e) {
                    Log.d("ERROR_NET", "ERROR5");
                    return "Error";
                }
                try {
                    // A body that is not a JSON object or lacks a boolean status ends with
                    // "Error"; a false status is kept without reading profiles, so profilesArray
                    // stays null.
                    jsonObject = new JSONObject(json);
                    status = jsonObject.getBoolean("status");
                    if (status) {
                        profilesArray = jsonObject.getJSONArray("profiles");
                    }
                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }

                // The returned string only reports the outcome; onPostExecute does not read it.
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
    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        // The success layout is set first, and the failure branches below override it.
        DiscoverFragment.progressLayout.setVisibility(View.GONE);
        DiscoverFragment.noProfiles.setVisibility(View.GONE);
        DiscoverFragment.swipeView.setVisibility(View.VISIBLE);

        // json stays null whenever the request or the read failed, so this branch also covers
        // network errors; profilesArray stays null when a true status came without profiles.
        if (this.json == null || !status || profilesArray == null) {
            DiscoverFragment.noInternet.setVisibility(View.VISIBLE);
            DiscoverFragment.noProfiles.setVisibility(View.GONE);
            DiscoverFragment.swipeView.setVisibility(View.GONE);
        } else {
            Log.d("JSON_LAN", this.json);
            // pick one random index out of every block of ten profiles
            loadProfiles.profileCount = profilesArray.length();
            // Trace: with 25 profiles j takes 10 and 20, and nextInt(10) plus j - 10 gives one
            // index in 0..9 and one in 10..19. Profiles past the last multiple of ten get none,
            // and with ten or fewer profiles j never reaches 10, so no index is picked.
            for (int j = 1; j < profileCount; j++) {
                if (j % 10 == 0) {
                    Log.d("PROF_COUNT_", Integer.toString(j - 10));
                    Log.d("PROF_COUNT", Integer.toString(j));
                    int randNumber = random.nextInt(j - (j - 10)) + (j - 10);
                    numbers.append(Integer.toString(randNumber));
                    numbers.append(",");
                }
            }
            // split drops the empty field after the trailing comma, so "3,14," becomes the two
            // entries "3" and "14".
            rand = numbers.toString().split(",");
            if (status) {
                // Old rows are cleared first so the store holds only this response. A profile
                // missing any of the five keys throws inside the loop and is skipped, while the
                // rest are still stored.
                Tia.choiceCRUD.clear();
                for (int i = 0; i < profilesArray.length(); i++) {
                    try {
                        Tia.choiceCRUD.add(Integer.toString(profilesArray.getJSONObject(i).getInt("user_id")), profilesArray.getJSONObject(i).getString("username"),
                                profilesArray.getJSONObject(i).getString("age"), profilesArray.getJSONObject(i).getString("locality"),
                                profilesArray.getJSONObject(i).getString("prof_pic"));
                        Log.d("JSON_ARRAY", profilesArray.getJSONObject(i).getString("username"));
                    } catch (JSONException e) {
                        Log.d("JSON_ARRAY", e.getMessage());
                    }
                }
                DiscoverFragment.noInternet.setVisibility(View.GONE);
                DiscoverFragment.noProfiles.setVisibility(View.GONE);
                DiscoverFragment.swipeView.setVisibility(View.VISIBLE);

                // A null result from getProfiles(1) is taken as no profiles and shows the empty
                // view instead of cards.
                if (Tia.choiceCRUD.getProfiles(1) != null) {
                    // Old cards are removed so a reload does not stack new cards on top of them; a
                    // Card that fails to build is logged and left out.
                    DiscoverFragment.swipeView.removeAllViews();
                    for (Profile profile : ProfileInflator.loadProfiles(context, Tia.choiceCRUD.getProfiles(1))) {
                        try {
                            DiscoverFragment.swipeView.addView(
                                    new Card(context, profile, DiscoverFragment.swipeView, callback));
                        } catch (Exception e) {
                            Log.d("JSON_EX", e.getMessage());
                        }
                    }
                } else {
                    DiscoverFragment.noInternet.setVisibility(View.GONE);
                    DiscoverFragment.noProfiles.setVisibility(View.VISIBLE);
                    DiscoverFragment.swipeView.setVisibility(View.GONE);
                }
            } else {
                DiscoverFragment.noInternet.setVisibility(View.VISIBLE);
                DiscoverFragment.noProfiles.setVisibility(View.GONE);
                DiscoverFragment.swipeView.setVisibility(View.GONE);
            }
        }
    }
}
