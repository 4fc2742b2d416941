/*
 * Downloads the signed-in user's profile, copies it into the local user and interest tables, and
 * then opens ProfileUpdateActivity. The constructor builds and shows a blocking full-width dialog
 * straight away, so the task must be created on the UI thread. onPostExecute closes that dialog
 * whatever the outcome. doInBackground performs an authenticated GET and leaves the parsed reply
 * in jsonObject and its "status" flag in status, and onPostExecute branches on those fields rather
 * than on its argument. A false status with an "Unauthenticated." message logs the user out and
 * sends them to Login; any other failure shows a retry toast.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.auth.Login;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.progressDialog;
import com.lorvalor.tia.myprofile.ProfileUpdateActivity;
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
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getUserBio extends AsyncTask<String, Integer, String> {

    public JSONObject jsonObject = null;
    /**
     * 100 * 1000 = 100000 ms: up to 100 seconds each to connect and to wait between reads, while
     * the non-cancelable dialog stays up.
     */
    int connection_timeout = 100 * 1000;
    int socket_timeout = 100 * 1000;
    Context context;
    HttpParams http_params;
    int type = 0;
    JSONObject userData = null;
    /**
     * Static and replaced on each successful run, so any code reading userWants sees the interests
     * array from the latest profile loaded.
     */
    public static JSONArray userWants;
    progressDialog pd;
    boolean status = false;
    static InputStream is;
    public static JSONArray jsonArray;
    /**
     * json and codes are static, so they keep the last run's values across instances; the log in
     * onPostExecute can print an earlier body when this run failed before reading one.
     */
    public static String json;
    public static String codes;

    public getUserBio(Context context) {
        this.context = context;
        http_params = new BasicHttpParams();
        pd = new progressDialog(context);
        progressDialog.title_ = "User Profile";
        progressDialog.message_ = "Retrieving records...";
        ProfileUpdateActivity.lp = new WindowManager.LayoutParams();
        ProfileUpdateActivity.metrics = context.getResources().getDisplayMetrics();
        ProfileUpdateActivity.lp.copyFrom(pd.getWindow().getAttributes());
        // Multiplying by 1 keeps the dialog at the full screen width in pixels, while its height
        // wraps its content.
        ProfileUpdateActivity.lp.width = ProfileUpdateActivity.metrics.widthPixels * 1;
        ProfileUpdateActivity.lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        pd.getWindow().setAttributes(ProfileUpdateActivity.lp);
        pd.getWindow().setDimAmount(0.5f);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog; onPostExecute dismisses it.
        pd.setCancelable(false);
        pd.show();
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @SuppressLint("WrongThread")
    protected String doInBackground(String... strings) {
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {
                    HttpGet httpGet = new HttpGet(ConstantValues.BASE_URL + "user");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                    httpGet.addHeader("Accept", "application/json");
                    // The bearer token is read from the local user table at request time.
                    httpGet.addHeader("Authorization", "Bearer "+Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    httpGet.setHeader(new BasicHeader("Prama", "no-cache"));
                    // setHeader replaces any header with the same name, so each of these two is
                    // sent once.
                    httpGet.setHeader(new BasicHeader("Cache-Control", "no-cache"));
                    HttpResponse response = httpClient.execute(httpGet);
                    int serverCode = response.getStatusLine().getStatusCode();
                    codes = String.valueOf(serverCode);
                    // Only a 504 stops here; every other code falls through and its body is
                    // parsed, so an error reply's "message" can still reach onPostExecute.
                    if (serverCode == HttpStatus.SC_OK) {

                    } else if (serverCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                        httpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";
                    }
                    Log.d("CODE", codes);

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
                    // jsonObject stays set even if this throws, which lets onPostExecute read the
                    // message of an error reply.
                    status = jsonObject.getBoolean("status");
                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }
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
        // Dismissed first so the dialog closes on every branch below.
        pd.dismiss();
        Log.d("BIO_DATA", String.valueOf(json));
        if (status) {
            try {
                // The profile sits under the key "0" of the reply, with its interests in an array
                // under "interests"; a missing key throws and lands in the catch below.
                userData = jsonObject.getJSONObject("0");
                userWants = userData.getJSONArray("interests");
                // The fields go in the order the update call takes them, with
                // ConstantValues.NOT_AVAILABLE third and the integer radius turned to text, so 25
                // becomes "25". If any getString throws, the local row is left unchanged and the
                // activity is not opened.
                Tia.userCRUD.update(Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ID), userData.getString("username"), ConstantValues.NOT_AVAILABLE,
                        userData.getString("phone"), userData.getString("prof_pic"), userData.getString("gender"),
                        userData.getString("dob"), userData.getString("prefers"), userData.getString("locality"),
                        Integer.toString(userData.getInt("radius")), userData.getString("bio"),
                        userData.getString("country"));
                // An empty array leaves the stored interests untouched; otherwise they are cleared
                // and rewritten from the reply. If an entry fails midway, the ones already added
                // stay and the activity is not opened: a missing "choice" at s = 2 leaves two
                // interests after the clear.
                if (userWants.length() > 0) {
                    Tia.userCRUD.clearInterests();
                    for (int s = 0; s < userWants.length(); s++) {
                        // Each entry supplies its "interest" name and its integer "choice", which
                        // is stored as text.
                        Tia.userCRUD.addInterests(userWants.getJSONObject(s).getString("interest"),
                                Integer.toString(userWants.getJSONObject(s).getInt("choice")));
                    }
                }
                // Reached only when the profile fields and every interest were read.
                context.startActivity(new Intent(context, ProfileUpdateActivity.class));
            } catch (JSONException jse) {
                Log.d("BIO_ERROR", jse.getMessage());
            }
        } else {
            // jsonObject is non-null only when the body parsed, so this branch handles a reply
            // whose status was false or unreadable.
            if (jsonObject != null) {
                try {
                    // Because of the trim and the case-insensitive comparison, " unauthenticated.
                    // " also matches; the user is logged out locally before the login screen
                    // starts.
                    if (jsonObject.getString("message").trim().equalsIgnoreCase("Unauthenticated.")){
                        Tia.userCRUD.logout();
                        context.startActivity(new Intent(context, Login.class));
                    }else{
                        Toast.makeText(context, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply with no "message" key ends here and gets the generic retry toast.
                    e.printStackTrace();
                    Toast.makeText(context, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Network, timeout, read and parse failures leave jsonObject null and all reach
                // this toast.
                Toast.makeText(context, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
