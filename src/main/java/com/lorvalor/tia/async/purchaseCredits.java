/*
 * Asks the server to start a credit purchase and, when the server accepts, shows a payment dialog
 * with the account and amount taken from the reply. onPreExecute shows a progress dialog that the
 * user cannot cancel. doInBackground posts the credit amount with a bearer token, reads the body
 * into json and parses "status". onPostExecute dismisses the progress dialog and shows the payment
 * dialog, or the server's "message", or the retry text. Both dialogs copy window attributes into
 * MainActivity.lp, falling back to ViewProfile.lp when it is null, and apply the result.
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.tia.MainActivity;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.mpesaDialog;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class purchaseCredits extends AsyncTask<String, Integer, String> {

    HttpParams http_params;
    /**
     * Milliseconds, so 10000 = 10 s for connecting and 10 s for waiting on socket data.
     */
    int connection_timeout = 10000; // 10sec
    int socket_timeout = 10000;

    InputStream is = null;
    /**
     * Stays null until the whole body has been read, so onPostExecute treats null as a failure in
     * the request or in reading.
     */
    public String json = null;
    public String message = null;
    public String codes;

    /**
     * Stays null when the body is not valid JSON; it is set, with status still false, when only
     * the "status" lookup fails.
     */
    JSONObject jsonObject = null;
    boolean status = false;

    progressDialog pd;
    public String amount;

    /**
     * Dialog
     */
    mpesaDialog mpesaDialog;
    public Context appCompatActivity;

    /**
     * amount is posted as the "credits" form field exactly as given.
     */
    public purchaseCredits(Context appCompatActivity, String amount) {
        this.appCompatActivity = appCompatActivity;
        http_params = new BasicHttpParams();
        this.amount = amount;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new progressDialog(appCompatActivity);
        // title_ and message_ are static fields of the progressDialog class, assigned after this
        // instance is constructed and before show().
        progressDialog.title_ = "Working";
        progressDialog.message_ = "Please wait.....";

        // copyFrom writes the dialog's current window attributes into the shared lp, and that lp
        // is then applied back to the dialog; when both lp fields are null, the dialog keeps its
        // own attributes.
        if (MainActivity.lp != null) {
            MainActivity.lp.copyFrom(pd.getWindow().getAttributes());
            pd.getWindow().setAttributes(MainActivity.lp);
        } else if (ViewProfile.lp != null) {
            ViewProfile.lp.copyFrom(pd.getWindow().getAttributes());
            pd.getWindow().setAttributes(ViewProfile.lp);
        }
        // A dim of 0.5 and a transparent background apply whichever lp branch was taken.
        pd.getWindow().setDimAmount(0.5f);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Because the dialog cannot be cancelled, the dismiss() in onPostExecute is the only close
        // shown here.
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {
        if (!isCancelled()) {
            if (!isCancelled()) {

                try {
                    // Endpoint is BASE_URL + "purchaseCredits".
                    String url_reg = ConstantValues.BASE_URL + "purchaseCredits";

                    HttpPost httpPost = new HttpPost(url_reg);

                    // TO SET THE CONNECTION TIMEOUT (Optional but recommended)...
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);

                    // SETTING SOCKET TIMEOUT (Optional but recommended)...
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);

                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);


                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                    nameValuePairs.add(new BasicNameValuePair("credits", this.amount));

                    // The body is form-encoded, for example credits=100.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    httpPost.addHeader("Cache-Control", "no-cache");
                    httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    int statusCode = httpResponse.getStatusLine().getStatusCode();

                    codes = String.valueOf(statusCode);

                    // Only 504 returns early here; other non-200 replies still have their body
                    // read, so a server "message" can reach the user.
                    if (statusCode == 200) { // 200 represents HTTP OK
                    } else if (statusCode == 504) {
                        httpClient.getConnectionManager().shutdown();

                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";

                    }

                    Log.d("JSON_CODE", codes);

                    is = httpResponse.getEntity().getContent();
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
                    // Reads line by line and adds "\n" after each line; an exception here returns
                    // "Error" with json still null.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    json = sb.toString();
                } catch (Exception e) {
                    Log.d("ERROR_NET", "ERROR5");
                    return "Error";
                }

//                parsing json from given String(json)
                try {
                    // An unparsable body returns "Error" while json is already set, so
                    // onPostExecute takes the json != null branch with status false.
                    jsonObject = new JSONObject(json);
                    status = jsonObject.getBoolean("status");

                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }
                // On success the result is the status code text, for example "200".
                if (!isCancelled()) {
                    return codes;
                } else {
                    publishProgress(3);
                }
            } else {
                publishProgress(3);
            }
        }

        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The dismiss comes first, so the progress dialog closes on every path that reaches this
        // method.
        pd.dismiss();

        // When the request failed before a body was read, this else branch and the final check at
        // the end both show ERROR_RETRY, giving two toasts.
        if (json != null) {
            if (status) {
                try {
                    // A reply such as {"status":true,"Account":"X","Amount":500} opens the dialog
                    // with "X" and "500"; a missing key throws JSONException, which is caught
                    // silently, and no dialog appears.
                    mpesaDialog = new mpesaDialog(appCompatActivity,
                            jsonObject.getString("Account"),
                            Integer.toString(jsonObject.getInt("Amount")));

                    // The same lp order as onPreExecute; when both lp fields are null, the dialog
                    // is built but never shown.
                    if (MainActivity.lp != null) {
                        MainActivity.lp.copyFrom(mpesaDialog.getWindow().getAttributes());
                        mpesaDialog.getWindow().setAttributes(MainActivity.lp);
                        mpesaDialog.getWindow().setDimAmount(0.5f);
                        mpesaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mpesaDialog.setCancelable(false);
                        mpesaDialog.show();
                    } else if (ViewProfile.lp != null) {
                        ViewProfile.lp.copyFrom(mpesaDialog.getWindow().getAttributes());
                        mpesaDialog.getWindow().setAttributes(ViewProfile.lp);
                        mpesaDialog.getWindow().setDimAmount(0.5f);
                        mpesaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mpesaDialog.setCancelable(false);
                        mpesaDialog.show();
                    }


                } catch (JSONException e) {

                }

            } else {

                // jsonObject stays null when the response body was not valid JSON
                if (jsonObject != null) {
                    try {
                        // Reads the server's explanation for a false status.
                        message = jsonObject.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // When "message" is absent, no toast appears in this branch.
                if (message != null) {
                    Toast.makeText(appCompatActivity, message, Toast.LENGTH_LONG).show();

                }

            }
        } else {
            Toast.makeText(appCompatActivity, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
        }

        // "Error" also comes from a parse failure after json was set, for example a plain-text 500
        // body, so this toast is the only feedback in that case.
        if (result != null && result.equalsIgnoreCase("Error")) {
            Toast.makeText(appCompatActivity, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
        }

    }
}
