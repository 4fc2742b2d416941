/*
 * Requests the same my_credits balance as getMyCredits but shows it on the CreditHistory screen,
 * then starts a creditLog task. The background step posts with the stored bearer token, reads the
 * body and parses it into jsonObject and status. onPostExecute uses those fields on the UI thread.
 * Only a true status updates the screen and chains to creditLog, so the two requests run one after
 * the other rather than at the same time.
 */
package com.lorvalor.tia.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.progressDialog;
import com.lorvalor.tia.myprofile.CreditHistory;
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
import org.json.JSONException;
import org.json.JSONObject;

public class getMyCreditsTwo extends AsyncTask<String,Integer,String> {
    public Context context;
    HttpParams http_params;
    int connection_timeout=10000;
    int socket_timeout=10000;

    InputStream is=null;
    public String json=null;
    JSONObject jsonObject=null;
    boolean status=false;
    public String codes;
    progressDialog pd=null;
    int credits =0;

    public getMyCreditsTwo(Context context) {
        this.context=context;
        http_params= new BasicHttpParams();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        if(!isCancelled())
        {
            if(isCancelled())
            {
                publishProgress(3);
            }
            else
            {
                try{
                    // No form body is sent; the server identifies the user from the bearer token
                    // header.
                    HttpPost httppost= new HttpPost(ConstantValues.BASE_URL + "my_credits");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);

                    DefaultHttpClient httpclient = new DefaultHttpClient(http_params);
                    List<NameValuePair> params= new ArrayList<NameValuePair>(2);

                    httppost.addHeader("Cache-Control","no-cache");
                    httppost.addHeader("Authorization","Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    HttpResponse response = httpclient.execute(httppost);
                    int code = response.getStatusLine().getStatusCode();
                    codes = String.valueOf(code);
                    // Any status other than 504 goes on to parsing, so a server error body with a
                    // boolean "status" still drives onPostExecute.
                    if (code == 504)// Gateway Time out
                    {
                        httpclient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET","ERROR0");
                        return "Error";
                    }
                    Log.d("JSON_CODE",codes);

                    HttpEntity entity=response.getEntity();
                    // Every catch below returns before this stream is read, leaving status false.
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
                    Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                    return "Error";
                }


                //REad response
                try {
                    // The body is read line by line and rejoined with "\n", which the JSON parser
                    // treats as whitespace.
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

                    jsonObject = new JSONObject(json);
                    // If "status" is missing or not a boolean, status stays false and the run
                    // returns "Error".
                    status = jsonObject.getBoolean("status");
                }
                catch(JSONException e)
                {
                    Log.d("ERROR_NET",e.getMessage());
                    return "Error";
                }
                if(!isCancelled())return  codes;
                else publishProgress(3);

            }
        }
        return  null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // A false status, whether from a failed request or from the server, leaves the
        // CreditHistory views untouched and starts no creditLog.
        if(status)
        {
            try{
                // The raw "credits" string is shown with no "Credit" or "Credits" suffix, unlike
                // in getMyCredits.
                CreditHistory.credits.setText(jsonObject.getString("credits"));
                // If "credits" is missing, the exception skips this line and zero keeps its
                // previous visibility.
                CreditHistory.zero.setVisibility(View.VISIBLE);

            }catch(Exception je)
            {
                je.printStackTrace();
            }

            // This call sits outside the try block, so creditLog starts even when the credits text
            // failed to update.
            new creditLog(context).execute();
        }

    }
}
