/*
 * Fetches the signed-in user's matches from the server on a background thread and shows them
 * through MatchesFragment's static views. The constructor puts the fragment into its loading
 * state. doInBackground sends an authorized POST to get_matches and parses the body into the json,
 * jsonObject and status fields. onPostExecute reads those fields to pick which of the four views
 * to show, fill the container and rebuild the local match table. The constructor touches views, so
 * the task has to be built on the UI thread, and each run needs a new instance because an
 * AsyncTask executes only once.
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.inflators.UsersInflator;
import com.lorvalor.tia.likes.MatchesFragment;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getMatches extends AsyncTask<String,Integer,String> {
    public Context context;
    HttpParams http_params;
    /**
     * Both timeouts are in milliseconds, so a stalled connect or a silent socket gives up after 10
     * seconds and the run returns "Error".
     */
    int connection_timeout=10000;
    int socket_timeout=10000;
    InputStream is=null;
    public String json=null;
    public JSONObject jsonObject;
    public String codes;
    /**
     * Stays false unless the body parsed and its "status" was true; onPostExecute uses it to
     * choose between the filled container and noResults.
     */
    boolean status = false;
    UsersInflator usersInflator;

    public getMatches(Context context) {
        this.context=context;
        http_params= new BasicHttpParams();
        // Shows only the progress layout, which also clears a noInternet or noResults view left
        // over from an earlier run.
        MatchesFragment.container_.setVisibility(View.GONE);
        MatchesFragment.progressLayout.setVisibility(View.VISIBLE);
        MatchesFragment.noInternet.setVisibility(View.GONE);
        MatchesFragment.noResults.setVisibility(View.GONE);

        usersInflator = new UsersInflator(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        // When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
        // views stay in the loading state set by the constructor.
        if(!isCancelled())
        {
            if(isCancelled())
            {
                publishProgress(3);
            }
            else
            {
                try{
                    // The request has headers but no body, so the server identifies the user by
                    // the bearer token alone.
                    HttpPost httppost= new HttpPost(ConstantValues.BASE_URL+"get_matches");
                    // The timeouts go into the shared http_params before the client is built from
                    // them, which is what makes them apply to this request.
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);

                    DefaultHttpClient httpclient = new DefaultHttpClient(http_params);
                    List<NameValuePair> params= new ArrayList<NameValuePair>(2);

                    httppost.addHeader("Cache-Control","no-cache");
                    httppost.addHeader("Authorization","Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    HttpResponse response = httpclient.execute(httppost);
                    int code = response.getStatusLine().getStatusCode();
                    codes = String.valueOf(code);
                    // Only 504 counts as a failure here. Any other status, such as 401 or 500,
                    // still has its body read and parsed, so what the user sees depends on whether
                    // that body holds a boolean "status".
                    if (code == 504)// Gateway Time out
                    {
                        httpclient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET","ERROR0");
                        return "Error";
                    }
                    Log.d("JSON_CODE",codes);

                    HttpEntity entity=response.getEntity();
                    // The stream is kept in a field so the next try block can read it; each
                    // failure path below returns before that block runs.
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
                    // Every failure path returns "Error", but onPostExecute never reads its
                    // argument; it only finds jsonObject still null and shows noInternet.
                    Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                    return "Error";
                }


                try {
                    // Lines are rejoined with "\n", so a one-line body {"status":true} gains a
                    // trailing newline, which the JSON parser skips as whitespace.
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

                    // A run that fails before this line leaves jsonObject null for onPostExecute.
                    jsonObject = new JSONObject(json);
                    // If "status" is missing or not a boolean, jsonObject is already set, so
                    // onPostExecute shows noResults instead of noInternet.
                    status = jsonObject.getBoolean("status");

                }
                catch(JSONException e)
                {
                    Log.d("ERROR_NET",e.getMessage());
                    return "Error";
                }

                // The returned status code string is not read by onPostExecute.
                if(!isCancelled())return  codes;
                else publishProgress(3);

            }
        }
        return  null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(status)
        {
            Log.d("JSON",json);

            MatchesFragment.container_.setVisibility(View.VISIBLE);
            MatchesFragment.progressLayout.setVisibility(View.GONE);
            MatchesFragment.noInternet.setVisibility(View.GONE);
            MatchesFragment.noResults.setVisibility(View.GONE);

            // The inflator receives the whole response and adds its entries into the container
            // made visible just above.
            usersInflator.addMatches(jsonObject, MatchesFragment.container_);
        }
        else
        {
            MatchesFragment.container_.setVisibility(View.GONE);
            MatchesFragment.progressLayout.setVisibility(View.GONE);
            MatchesFragment.noInternet.setVisibility(View.GONE);
            MatchesFragment.noResults.setVisibility(View.VISIBLE);
        }

        // This block runs after the one above and overrides its view states. noInternet is shown
        // when this run parsed no response.
        if (jsonObject == null)
        {
            MatchesFragment.container_.setVisibility(View.GONE);
            MatchesFragment.progressLayout.setVisibility(View.GONE);
            MatchesFragment.noInternet.setVisibility(View.VISIBLE);
            MatchesFragment.noResults.setVisibility(View.GONE);
        }
        else
        {
            try{
                // Rereads "status" from the object. The local match table changes only on a true
                // status, so a false status keeps the matches stored earlier.
                if (jsonObject.getBoolean("status"))
                {
                    JSONArray array = jsonObject.getJSONArray("matches");
                    // Clearing first makes the table hold only this response's matches. If a
                    // JSONException stops the loop at entry i, only the entries before i remain
                    // stored.
                    Tia.choiceCRUD.clearMatches();
                    for (int i = 0; i < array.length();i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Each entry needs a "requests" object and a "user_id"; if either is
                        // missing, an exception is thrown and the loop ends.
                        JSONObject jsonObjectData = object.getJSONObject("requests");

                        // A request_status of 1 or 2 is stored as given, together with requestedBy
                        // and the message. Any other value, say 3, is stored as "0" with
                        // ConstantValues.NOT_AVAILABLE as the message.
                        if (jsonObjectData.getBoolean("status")) {
                            if (jsonObjectData.getInt("request_status") == 1) {
                                Tia.choiceCRUD.addMatches(array.getJSONObject(i).getString("user_id"),
                                        Integer.toString(jsonObjectData.getInt("requestedBy")),
                                        jsonObjectData.getString("message"),
                                        Integer.toString(jsonObjectData.getInt("request_status"))
                                );
                            } else if (jsonObjectData.getInt("request_status") == 2) {
                                Tia.choiceCRUD.addMatches(array.getJSONObject(i).getString("user_id"),
                                        Integer.toString(jsonObjectData.getInt("requestedBy")),
                                        jsonObjectData.getString("message"),
                                        Integer.toString(jsonObjectData.getInt("request_status"))
                                );
                            } else {
                                Tia.choiceCRUD.addMatches(array.getJSONObject(i).getString("user_id"),
                                        Integer.toString(jsonObjectData.getInt("requestedBy")),
                                        ConstantValues.NOT_AVAILABLE,
                                        "0"
                                );
                            }
                        } else {
                            // When the request's own status is false, requestedBy is stored as
                            // NOT_AVAILABLE and request_status as "0", but the message is kept.
                            Tia.choiceCRUD.addMatches(array.getJSONObject(i).getString("user_id"),
                                    ConstantValues.NOT_AVAILABLE, jsonObjectData.getString("message"),
                                    "0"
                            );
                        }
                    }
                }
            }catch (JSONException je)
            {
                // A parse failure here only prints the trace; the view states set above stay as
                // they are.
                je.printStackTrace();
            }
        }
    }
}
