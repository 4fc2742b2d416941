/*
 * Submits a Super Like for the profile shown by ViewProfile, taking the target id, the dialog
 * layout holder and the displayed name from ViewProfile's static fields. onPreExecute shows a
 * custom non-cancelable progress dialog. doInBackground posts the id with the stored bearer token
 * and parses the JSON reply into jsonObject and status. onPostExecute dismisses the dialog. On
 * success it names the liked user in a toast and opens MainActivity. On a refusal it shows the
 * server's message and, for "Insufficient Credits", starts a getCreditRate task when the network
 * is up.
 */
package com.lorvalor.tia.async;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.MainActivity;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.progressDialog;
import com.lorvalor.tia.profile.ViewProfile;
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

public class sendSuperLikeRequest extends AsyncTask<String, Integer, String> {

    public String codes;
    /**
     * Milliseconds, so connecting and each socket read may each wait up to 10 seconds.
     */
    int connection_timeout = 10000;
    int socket_timeout = 10000;
    HttpParams http_params;
    public AppCompatActivity appCompatActivity;
    InputStream is = null;
    public String json = null;
    public String message = null;
    JSONObject jsonObject = null;
    boolean status = false;
    progressDialog pd = null;

    // constructor
    public sendSuperLikeRequest(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        http_params = new BasicHttpParams();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // ViewProfile.lp must already exist here, because the dialog window's attributes are
        // copied into it and then applied back to the window.
        pd = new progressDialog(appCompatActivity);
        pd.title_ = "Working";
        pd.message_ = "Submitting Super Like.Please wait...";
        ViewProfile.lp.copyFrom(pd.getWindow().getAttributes());
        pd.getWindow().setAttributes(ViewProfile.lp);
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

                    // ViewProfile.USER_ID is read on the background thread at send time, so the id
                    // it holds at that moment is the one liked.
                    nameValuePairs.add(new BasicNameValuePair("profileUserID", ViewProfile.USER_ID));

                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    post.addHeader("Cache-Control", "no-cache");
                    post.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    HttpResponse response = client.execute(post);

                    codes = String.valueOf(response.getStatusLine().getStatusCode());

                    // Only a 504 returns early. Any other non-200 status, such as 400, still has
                    // its body read and parsed, so the server's message can be shown.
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
                    // jsonObject is set before status is read. A reply that parses but has no
                    // status keeps jsonObject non-null with status false, which leads
                    // onPostExecute to the message branch.
                    jsonObject = new JSONObject(json);
                    status = jsonObject.getBoolean("status");


                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }


                // If cancel() was called, null is returned and AsyncTask calls onCancelled instead
                // of onPostExecute, so no toast or navigation happens.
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

        // jsonObject is null only when doInBackground stopped before parsing, such as on a 504, a
        // network failure or invalid JSON, and each of these shows the retry text.
        if (jsonObject != null) {

            if (status) {


                // The name is read from ViewProfile's name view when the reply arrives.
                // MainActivity is then started without this code finishing the current activity.
                Toast.makeText(appCompatActivity, "You have Super Liked " + ViewProfile.name.getText().toString(), Toast.LENGTH_SHORT).show();
                appCompatActivity.startActivity(new Intent(appCompatActivity, MainActivity.class));


            } else {

                try {
                    // If the key is absent, the exception is printed and message stays null, so
                    // the retry text is shown below.
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (message != null) {

                    Toast.makeText(appCompatActivity, message, Toast.LENGTH_SHORT).show();

                    // The match ignores case. The credit-rate lookup is only started when a
                    // connection is available, and otherwise the internet error is shown.
                    if (message.equalsIgnoreCase("Insufficient Credits")) {
                        if (Tia.networkTools.checkConnectivity()) {

                            new getCreditRate(appCompatActivity).execute();

                        } else {
                            Toast.makeText(appCompatActivity, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                        }
                    }


                } else {
                    Toast.makeText(appCompatActivity, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
                }
            }
        } else {

            Toast.makeText(appCompatActivity, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
        }


    }
}
