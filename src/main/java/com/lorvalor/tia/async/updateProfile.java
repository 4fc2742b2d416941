/*
 * Sends the profile form from ProfileUpdateActivity to the server's update_user endpoint as a
 * URL-encoded POST on a background thread, then reports the outcome with a toast. onPreExecute
 * shows a progress dialog the user cannot cancel. doInBackground reads the form widgets through
 * ProfileUpdateActivity's static fields, posts them with a bearer token from Tia.userCRUD, and
 * parses the JSON reply into regStatus and the static message. onPostExecute dismisses the dialog
 * and picks the toast from those two values. The response stream, body text and status text pass
 * through the static fields is, json and codes, so every instance shares them, and an instance can
 * run only once because AsyncTask.execute allows one run per object.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.myprofile.ProfileUpdateActivity;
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

public class updateProfile extends AsyncTask<String,Integer,String> {

    /**
     * Both values are in milliseconds for HttpConnectionParams, so the client waits up to 100
     * seconds to connect and up to 100 seconds between packets of data.
     */
    int connection_timeout=100000;
    int socket_timeout=100000;
    ProgressDialog pd;
    Context context;
    AppCompatActivity appCompatActivity;
    public static String bio;
    HttpParams http_params;
    JSONObject jsonObject = null;
    boolean regStatus=false;
    boolean subStatus=false;
    public static String codes, message;
    public static String id;
    // constructor
    public updateProfile(Context context, String... strings){
        // The context must be an AppCompatActivity, or the cast below throws ClassCastException.
        // strings needs at least one element, or reading strings[0] throws, and that element
        // replaces the static bio shared by all instances.
        this.context=context;
        this.appCompatActivity = (AppCompatActivity) this.context;
        pd = new ProgressDialog(appCompatActivity);
        http_params = new BasicHttpParams();
        bio = strings[0];
    }

    /**
     * Leaves context null and the static bio unchanged, since the dialog and the toasts only need
     * the activity.
     */
    public updateProfile(AppCompatActivity appCompatActivity){
        this.appCompatActivity=appCompatActivity;
        pd = new ProgressDialog(appCompatActivity);
        http_params = new BasicHttpParams();
    }

    /**
     * Runs on the UI thread before doInBackground, and the dialog stays up until onPostExecute
     * dismisses it.
     */
    protected void onPreExecute(){
        super.onPreExecute();
        pd.setMessage("Updating...");
        pd.setCancelable(false);
        pd.show();

    }

    @SuppressLint("WrongThread")
    @Override
    protected String doInBackground(String... strings) {

        // A task cancelled before it starts skips the request and falls through to return null,
        // and the second check does the same after publishing progress 3.
        if(isCancelled()){
        }else
        {
            if(isCancelled()) publishProgress(3);
            else{
                try{

                    HttpPost post = new HttpPost(ConstantValues.BASE_URL+"update_user");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient client = new DefaultHttpClient(http_params);

                    // The capacity of 2 is only a sizing hint, and the list grows to hold the nine
                    // fields added below.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                    nameValuePairs.add(new BasicNameValuePair("username",ProfileUpdateActivity.username.getText().toString()));
                    // dob joins the day text, monthString and the year text with slashes, so a day
                    // of 7 and a year of 1990 give 7/<monthString>/1990.
                    nameValuePairs.add(new BasicNameValuePair("dob",ProfileUpdateActivity.date.getText().toString()
                            +"/"+ ProfileUpdateActivity.monthString+"/"
                            + ProfileUpdateActivity.year_.getText().toString()));
                    // Only a selection equal to Male, ignoring case, sends 1, and every other
                    // selection sends 2.
                    if(ProfileUpdateActivity.gender.getSelectedItem().toString().equalsIgnoreCase("Male"))
                    {
                        nameValuePairs.add(new BasicNameValuePair("gender","1"));

                    }else
                    {
                        nameValuePairs.add(new BasicNameValuePair("gender","2"));
                    }

                    nameValuePairs.add(new BasicNameValuePair("locality",ProfileUpdateActivity.locality.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("interests", Tia.userCRUD.getInterestsArray()));
                    nameValuePairs.add(new BasicNameValuePair("bio",ProfileUpdateActivity.bio.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("prefers",ProfileUpdateActivity.prefers));
                    nameValuePairs.add(new BasicNameValuePair("radius","100"));
                    nameValuePairs.add(new BasicNameValuePair("country",ProfileUpdateActivity.country.getText().toString()));

                    post.addHeader("Cache-Control","no-cache");
                    // The access token stored under USER_ACCESS_TOKEN goes in the Authorization
                    // header as a bearer token.
                    post.addHeader("Authorization","Bearer "+ Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    //obtain the response//
                    HttpResponse response = client.execute(post);
                    int code = response.getStatusLine().getStatusCode();

                    codes = String.valueOf(code);
                    // Status 200 and every code except 504 fall through to reading the body. Only
                    // 504 shuts the connection manager down and ends the task with Error.
                    if (code == 200){

                    }else if (code == 504){

                        client.getConnectionManager().shutdown();
                        Log.d("ERROR_NET","ERROR0");
                        return "Error";
                    }
                    Log.d("CODE",codes);
                    //reading response
                    is = response.getEntity().getContent();

                }
                catch(UnsupportedEncodingException e){
                    // Each failure while building or sending the request is logged under ERROR_NET
                    // and ends the task with Error before any body is read.
                    Log.d("ERROR_NET","ERROR1");
                    return "Error";
                }
                catch(ClientProtocolException e){
                    Log.d("ERROR_NET","ERROR2");
                    return "Error";
                }


                catch (IOException e) {
                    Log.d("ERROR_NET",String.valueOf(e.getMessage()));
                    return "Error";
                }catch (Exception e){

                    Log.d("ERROR_NET",String.valueOf(e.getMessage()));

                    return "Error";
                }
                try{

                    // The body is decoded as UTF-8. Each line gets "\n" appended, so json
                    // always ends with a newline when the body is not empty.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);

                    StringBuilder sb= new StringBuilder();
                    String line = null;

                    while ((line=reader.readLine())!=null){

                        sb.append(line+"\n");
                    }
                    is.close();

                    json= sb.toString();
                }
                catch (Exception e){
                    Log.d("ERROR_NET","ERROR5");

                    return "Error";
                }
                try{
                    // A body that is not a JSON object, or that lacks status or message, throws
                    // JSONException and ends with Error. regStatus is assigned before message is
                    // read, so a reply with a status but no message keeps that status while the
                    // task returns Error.
                    jsonObject = new JSONObject(json);


                        regStatus = jsonObject.getBoolean("status");
                        message = jsonObject.getString("message");




                } catch (JSONException e) {

                    Log.d("ERROR_NET",e.getMessage());
                    return "Error";
                }

                // On the normal path the task returns the status text, for example 200. If it was
                // cancelled by this point, it publishes progress 3 and returns null.
                if(isCancelled()) publishProgress(3);
                else{
                    return codes;
                }
            }
        }

        return null;
    }
    /**
     * The returned string s is not consulted. regStatus starts false for each instance, so any run
     * that fails before parsing takes the else branch.
     */
    protected void onPostExecute(String s) { super.onPostExecute(s);

        pd.dismiss();
            if(regStatus)
            {

                Toast.makeText(appCompatActivity, "Profile updated Successfully" , Toast.LENGTH_SHORT).show();
            }else
            {
                // message is the server's reply to the last update. On failure, a toast appears
                // only if it has been set; otherwise the failure is silent.
                if(message != null)
                {

                    Toast.makeText(appCompatActivity, message , Toast.LENGTH_SHORT).show();
                }

            }

    }
    /**
     * is carries the response stream from the request block to the reading block. Because it is
     * static, instances running at once would share it.
     */
    static InputStream is=null;
    static JSONObject jObj = null;
    /**
     * Holds the last response body text and starts empty.
     */
    public static String json = "";

}
