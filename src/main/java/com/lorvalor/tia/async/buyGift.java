/*
 * Buys a gift for another profile by posting the gift ID, the recipient from
 * giftsDialog.profileUserID, the user's stored phone and a fixed type value to purchase_gift,
 * using the stored bearer token. While the request runs, onPreExecute switches the gifts dialog's
 * static views to its progress layout. doInBackground reads the reply into json and jsonObject and
 * stores its boolean "status". onPostExecute closes the gifts dialog. On success it opens an
 * mpesaDialog built from the reply's "Account" and "Amount"; otherwise it toasts the server
 * message. A final check shows the retry toast whenever the result is "Error".
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorvalor.tia.MainActivity;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.giftsDialog;
import com.lorvalor.tia.dialogs.mpesaDialog;
import com.lorvalor.tia.profile.ViewProfile;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class buyGift extends AsyncTask<String, Integer, String> {

    public Context context;
    public String codes;
    //connection
    int connection_timeout = 10000;
    int socket_timeout = 10000;
    HttpParams http_params;
    InputStream is = null;
    public String json = null;
    /**
     * giftID is fixed by the constructor. message is filled only from a reply whose status is
     * false.
     */
    public String giftID = null;
    public String message=null;
    JSONObject jsonObject = null;
    boolean status = false;

    /**
     * This instance is dismissed in onPostExecute; the views toggled elsewhere are static fields
     * of the giftsDialog class, not of this instance.
     */
    giftsDialog dialog;
    mpesaDialog mpesaDialog;

    public buyGift(Context context, String giftID,giftsDialog dialog){
        this.context = context;
        this.giftID = giftID;
        this.http_params = new BasicHttpParams();
        this.dialog=dialog;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // progressLayout, giftContainer and noInternet are static views of giftsDialog. A gifts
        // dialog must therefore have been built before execute(), or these calls throw.
        giftsDialog.progressLayout.setVisibility(View.VISIBLE);
        giftsDialog.giftContainer.setVisibility(View.GONE);
        giftsDialog.noInternet.setVisibility(View.GONE);
    }

    @Override
    protected String doInBackground(String... params) {
        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {

                    String url = ConstantValues.BASE_URL+"purchase_gift";
                    HttpPost httpPost = new HttpPost(url);
                    // Checking for connection timeout
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient(http_params);
                    //List Name value pairs
                    List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                    nameValuePairs.add(new BasicNameValuePair("gift_id",giftID));
                    // The recipient is read from the static giftsDialog.profileUserID at send
                    // time, so it reflects whichever profile that field holds then.
                    nameValuePairs.add(new BasicNameValuePair("profileUserID",giftsDialog.profileUserID));
                    // The phone number comes from the local user record and "type" is always the
                    // string "2".
                    nameValuePairs.add(new BasicNameValuePair("phone",Tia.userCRUD.getUser(SqlDatabaseHelper.USER_PHONE)));
                    nameValuePairs.add(new BasicNameValuePair("type","2"));


                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    httpPost.addHeader("Cache-Control","no-cache");
                    httpPost.addHeader("Authorization","Bearer "+Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
                    int responsecode = httpResponse.getStatusLine().getStatusCode();
                    codes = String.valueOf(responsecode);
                    // Only 504 is handled as a failure here; any other code still has its body
                    // read and parsed.
                    if (responsecode == 200) {

                    } else if (responsecode == 504) {
                        defaultHttpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";
                    }
                    Log.d("JSON_CODE", codes);

                    HttpEntity httpEntity = httpResponse.getEntity();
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
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    is.close();
                    json = stringBuilder.toString();
                } catch (Exception e) {
                    Log.d("ERROR_NET", "ERROR5");
                    return "Error";
                }
                try {
                    jsonObject = new JSONObject(json);
                    // Only "status" is read here; "Account" and "Amount" are read later from the
                    // same jsonObject on the UI thread.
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
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        this.dialog.dismiss();

        // json stays null when the request failed before the body was read, such as on a 504 or an
        // IOException. A reply that fails JSON parsing still leaves json set but jsonObject null.
        if (json != null) {
            Log.d("JSON", json);

            if (status) {
                try {
                    // Both keys must be present. Amount goes through getInt and Integer.toString,
                    // so {"Account":"A1","Amount":150} passes "150" to the dialog.
                    mpesaDialog = new mpesaDialog(context,jsonObject.getString("Account"),Integer.toString(jsonObject.getInt("Amount")));
                    // MainActivity.lp is tried first and ViewProfile.lp second. If both are null,
                    // the dialog is built but never shown.
                    if (MainActivity.lp != null){
                        MainActivity.lp.copyFrom(mpesaDialog.getWindow().getAttributes());
                        mpesaDialog.getWindow().setAttributes(MainActivity.lp);
                        mpesaDialog.getWindow().setDimAmount(0.5f);
                        mpesaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mpesaDialog.setCancelable(false);
                        mpesaDialog.show();

                    }else if (ViewProfile.lp != null){
                        ViewProfile.lp.copyFrom(mpesaDialog.getWindow().getAttributes());
                        mpesaDialog.getWindow().setAttributes(ViewProfile.lp);
                        mpesaDialog.getWindow().setDimAmount(0.5f);
                        mpesaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mpesaDialog.setCancelable(false);
                        mpesaDialog.show();
                    }
                } catch (JSONException e) {
                    // A missing Account or Amount in a successful reply toasts "Gift Sent" instead
                    // of opening the payment dialog.
                    Toast.makeText(context, "Gift Sent", Toast.LENGTH_SHORT).show();
                }
            } else {
                // the response may not have been valid JSON
                if (jsonObject != null) {
                    try {
                        message = jsonObject.getString("message");
                    }catch (JSONException e){
                        // A reply without "message" leaves message null, so the toast below is
                        // skipped.
                        e.printStackTrace();
                    }
                }
               if (message!=null) {
                   Toast.makeText(context, message, Toast.LENGTH_LONG).show();
               }
            }
        } else {
            //No json return.Something went wrong
            giftsDialog.progressLayout.setVisibility(View.GONE);
            giftsDialog.giftContainer.setVisibility(View.VISIBLE);
            giftsDialog.noInternet.setVisibility(View.GONE);
        }

        // This check runs after the branches above, so an "Error" result can add the retry toast
        // on top of a view reset.
        if (result != null) {
            if (result.equalsIgnoreCase("Error")) {
                Toast.makeText(context, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
            }
        }

    }


}
