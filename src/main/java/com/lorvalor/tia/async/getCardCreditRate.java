/*
 * Fetches the card credit rate and opens the dialog for buying card credits when the first rate
 * has a positive amount. onPreExecute shows a non-cancelable progress dialog styled through
 * MainActivity.lp. doInBackground posts a bodiless, token-authenticated request to creditRates and
 * parses the reply as a JSON array. onPostExecute closes the dialog, stores the amount in
 * DiscoverFragment.AMOUNT, and then shows either the buy dialog or a retry toast. Unlike the other
 * request tasks, its reply fields belong to each instance, and the context must be an
 * AppCompatActivity because both dialogs cast it.
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.MainActivity;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.buyCardCreditsDialog;
import com.lorvalor.tia.dialogs.progressDialog;
import com.lorvalor.tia.fragments.DiscoverFragment;
import com.lorvalor.tia.utilities.ConstantValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getCardCreditRate extends AsyncTask<String, Integer, String> {
    /**
     * Timeouts are in milliseconds, so 10 seconds each, a tenth of what the profile and recovery
     * tasks allow.
     */
    int connection_timeout = 10000;
    int socket_timeout = 10000;
    /**
     * These reply fields belong to each instance, so two running tasks do not overwrite each
     * other's text.
     */
    public String codes;
    public Context context;
    HttpParams http_params;
    InputStream is = null;
    public String json = null;
    JSONObject jsonObject = null;
    JSONArray jsonArray = null;
    boolean status = false;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it stays null until execute
     * starts.
     */
    progressDialog pd = null;


    public getCardCreditRate(Context context) {
        this.context = context;
        http_params = new BasicHttpParams();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The cast throws ClassCastException unless the context is an AppCompatActivity.
        this.pd = new progressDialog((AppCompatActivity) this.context);
        pd.title_ = "Working";
        pd.message_ = "Please wait.....";

        // MainActivity.lp is static and must already hold a LayoutParams object. It takes on the
        // dialog window's attributes and is then applied back to that window.
        MainActivity.lp.copyFrom(pd.getWindow().getAttributes());
        pd.getWindow().setAttributes(MainActivity.lp);
        pd.getWindow().setDimAmount(0.5f);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {
                    // No form entity is set, so the POST has no body; only the headers below
                    // identify the user.
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "creditRates");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                    new ArrayList<>(2);

                    // no-cache makes any cache on the way revalidate rather than serve a stored
                    // reply.
                    httpPost.addHeader("Cache-Control", "no-cache");
                    httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    HttpResponse response = httpClient.execute(httpPost);
                    StatusLine status = response.getStatusLine();
                    int status_code_ = status.getStatusCode();
                    codes = String.valueOf(status_code_);

                    // Only a 504 stops the run here. Any other status, such as 401, is read and
                    // parsed, and a body that is not an array then ends the run as "Error".
                    if (status_code_ != 200) {

                        if (status_code_ == 504) {
                            httpClient.getConnectionManager().shutdown();

                            Log.d("ERROR_NET", "ERROR0");
                            return "Error";
                        }
                    }

                    Log.d("JSON_CODE", codes);
                    // is is an instance field here, and the next block reads it.
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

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


                    // The reply must be a top-level array. An object body such as {"message":"m"}
                    // throws, leaves jsonArray null and returns "Error".
                    jsonArray = new JSONArray(json);


                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }

                // onPostExecute ignores this returned text and looks only at jsonArray.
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
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        pd.dismiss();
        // A null jsonArray means the request, the read or the parse failed. Then only the progress
        // dialog closes and no toast appears.
        if (jsonArray != null) {


            try {
                // For [{"credits":{"amount":50}}], AMOUNT becomes 50. An empty array, or a first
                // element without credits.amount, throws and sets AMOUNT to 0, which leads to the
                // retry toast.
                DiscoverFragment.AMOUNT = jsonArray.getJSONObject(0).getJSONObject("credits").getInt("amount");
            } catch (JSONException e) {
                e.printStackTrace();
                DiscoverFragment.AMOUNT = 0;
            }

            // AMOUNT is static, so the value stays on DiscoverFragment after this task ends. Zero
            // or a negative amount shows ERROR_RETRY instead of the dialog.
            if (DiscoverFragment.AMOUNT > 0) {
                // The buy dialog is set up like the progress dialog: the shared lp, half dimming,
                // a transparent background and no cancel.
                buyCardCreditsDialog dialog = new buyCardCreditsDialog((AppCompatActivity) context);
                MainActivity.lp.copyFrom(dialog.getWindow().getAttributes());
                dialog.getWindow().setAttributes(MainActivity.lp);
                dialog.getWindow().setDimAmount(0.5f);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.show();
            } else {

                Toast.makeText(context, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();

            }

        }


    }
}
