/*
 * Fetches the credit rates in the background and, if the first rate has a positive amount, opens
 * buyCreditsDialogTwo over the given activity. onPreExecute shows a modal progress dialog.
 * doInBackground posts with the stored access token and parses the reply into jsonArray.
 * onPostExecute dismisses the progress dialog and decides from jsonArray what to show. Results go
 * into the static fields CreditHistory.lp and CreditHistory.AMOUNT, so they are shared with any
 * other code that reads them.
 */
package com.lorvalor.tia.async;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.buyCreditsDialogTwo;
import com.lorvalor.tia.dialogs.progressDialog;
import com.lorvalor.tia.myprofile.CreditHistory;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String arguments to execute are not read. The result is the status code text, "Error", or
 * null after cancellation.
 */
public class getCreditRateTwo extends AsyncTask<String,Integer,String> {

    HttpParams http_params;
    /**
     * Timeouts are in milliseconds: 10 seconds each for connecting and for waiting on data.
     * Hitting either raises an IOException, which ends the task with "Error".
     */
    int connection_timeout = 10000;
    int socket_timeout = 10000;
    InputStream is = null;
    public String json = null;
    JSONObject jsonObject = null;
    /**
     * Status code as text, set as soon as a response arrives, including on the 504 path that
     * returns "Error".
     */
    public String codes;
    /**
     * Non-null only after a successful parse as a JSON array. onPostExecute keys off this field,
     * not the returned string.
     */
    JSONArray jsonArray = null;
    public AppCompatActivity appCompatActivity;
    boolean status = false;
    progressDialog pd = null;


    public getCreditRateTwo(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        http_params = new BasicHttpParams();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new progressDialog(appCompatActivity);
        // These are static fields of progressDialog, so the title and message are set for the
        // class rather than for pd alone.
        progressDialog.title_ = "Working";
        progressDialog.message_ = "Please wait.....";
        // The progress dialog's window attributes are copied into the shared CreditHistory.lp and
        // set back, replacing whatever another dialog left there.
        CreditHistory.lp.copyFrom(pd.getWindow().getAttributes());
        pd.getWindow().setAttributes(CreditHistory.lp);
        pd.getWindow().setDimAmount(0.5f);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The user cannot cancel it; only the dismiss call in onPostExecute removes it.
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
                    String url = ConstantValues.BASE_URL + "creditRates";
                    HttpPost httpPost = new HttpPost(url);
                    HttpConnectionParams.setConnectionTimeout(http_params,
                            connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                    new ArrayList<>(2);
                    httpPost.addHeader("Cache-Control", "no-cache");
                    // The bearer token is fetched from the local user store each time the task
                    // runs.
                    httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    HttpResponse response = httpClient.execute(httpPost);
                    int code = response.getStatusLine().getStatusCode();
                    codes = String.valueOf(code);
                    // Only 504 returns early. Other non-200 codes, e.g. 403, continue, and their
                    // body is read and parsed. If that body is not a JSON array, the parse step
                    // returns "Error".
                    if (code != 200) {
                        if (code == 504) {
                            httpClient.getConnectionManager().shutdown();
                            Log.d("ERROR_NET","ERROR0");
                            return "Error";
                        }
                    }
                    Log.d("JSON_CODE", codes);
                    HttpEntity httpEntity = response.getEntity();
                    is = httpEntity.getContent();
                } catch (UnsupportedEncodingException e) {
                    // Both UnsupportedEncodingException and ClientProtocolException extend
                    // IOException, so these clauses must come before the IOException clause to
                    // compile.
                    Log.d("ERROR_NET","ERROR1");
                    return "Error";


                } catch (ClientProtocolException e) {
                    Log.d("ERROR_NET","ERROR2");
                    return "Error";
                } catch (IOException e) {
                    Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                    return "Error";
                } catch (Exception e) {
                    Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                    return "Error";
                }
                try {

                    // The reader replaces malformed UTF-8, so decoding never fails on malformed
                    // bytes.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;

                    // Each line is re-terminated with a newline, so the text ends with one
                    // trailing newline.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    is.close();
                    json = stringBuilder.toString();


                } catch (Exception e) {
                    Log.d("ERROR_NET","ERROR5");
                    return "Error";

                }
                try {// parse the response body
                    // An object or non-JSON body throws here, jsonArray stays null, and
                    // onPostExecute only dismisses the progress dialog.
                    jsonArray = new JSONArray(json);
                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    return "Error";
                }

                if (!isCancelled()) {



                    // Returns e.g. "200". When cancelled meanwhile, it publishes 3 and returns
                    // null below.
                    return codes;
                } else {
                    publishProgress(3);
                }
            }}
        return null;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs first so the progress dialog closes for every result, "Error" included.
        pd.dismiss();
        if (jsonArray != null) {
            try {
                // Takes jsonArray[0].credits.amount. Example: [{"credits":{"amount":20}}] sets 20
                // and shows the buy dialog. [] or a missing "amount" throws, sets 0, and leads to
                // the retry toast.
                CreditHistory.AMOUNT = jsonArray.getJSONObject(0).getJSONObject("credits").getInt("amount");
            } catch (JSONException e) {
                e.printStackTrace();
                CreditHistory.AMOUNT = 0;
            }

            if (CreditHistory.AMOUNT > 0) {
                buyCreditsDialogTwo buyCreditsDialog_ = new buyCreditsDialogTwo(appCompatActivity);
                // The buy dialog's attributes are routed through the shared CreditHistory.lp, as
                // in onPreExecute.
                CreditHistory.lp.copyFrom(buyCreditsDialog_.getWindow().getAttributes());
                buyCreditsDialog_.getWindow().setAttributes(CreditHistory.lp);
                buyCreditsDialog_.getWindow().setDimAmount(0.5f);
                buyCreditsDialog_.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                buyCreditsDialog_.setCancelable(false);
                buyCreditsDialog_.show();
            } else {
                Toast.makeText(appCompatActivity, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
            }

        }

    }
}
