/*
 * Fetches one user's profile for three different screens and drives their loading UI around the
 * request. The constructor acts at once, because it touches views it must be created on the main
 * thread. For type 2 it swaps ViewProfile's content for its progress bar; for type 3 it builds and
 * shows a full-width dialog. doInBackground posts user_id, reads the reply and keeps the album
 * list, the distance list and the user object. onPostExecute fills the screen for the type only
 * when the album list exists and status is true. It then runs a failure block that ends the
 * loading state whenever status is false.
 */
package com.lorvalor.tia.async;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.progressDialog;
import com.lorvalor.tia.myprofile.PhotosActivity;
import com.lorvalor.tia.myprofile.ProfileUpdateActivity;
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
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a user's profile from get_bio using the stored bearer token. type picks the screen: 1
 * fills PhotosActivity's six image views, 2 fills ViewProfile, 3 shows a dialog while loading and
 * dismisses it. The reply text is static and shared by all instances; the parsed results and the
 * id belong to each task.
 */
public class getBio extends AsyncTask<String, Integer, String> {
    /**
     * Timeouts are in milliseconds: 100 seconds to connect and 100 seconds while waiting for data.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;
    /**
     * codes keeps the last HTTP status as text and is shared by every instance, so the latest run
     * overwrites it.
     */
    public static String message, codes, id;
    String userID;
    AppCompatActivity appCompatActivity;
    HttpParams http_params;
    static InputStream is = null;
    public static String json;
    /**
     * jsonArray holds the album entries and distanceArray the distance entries from the reply.
     * wantsArray is filled only by the type 2 branch of onPostExecute.
     */
    public JSONArray jsonArray, distanceArray, wantsArray;
    /**
     * Only 1, 2 and 3 select a screen. Any other value gets no loading UI and no screen update,
     * though a failed run still shows the general error toast.
     */
    int type = 0;
    public JSONObject jsonObject = null, userObject = null;

    /**
     * Set from the reply's "status" and forced back to false when a later key is missing, so true
     * means the reply parsed fully and reported success.
     */
    boolean status = false;

    /**
     * Created only for type 3 and null otherwise; every dismiss call sits behind a type 3 check.
     */
    progressDialog pd;

    public getBio(AppCompatActivity appCompatActivity, String id, int type) {
        this.appCompatActivity = appCompatActivity;
        http_params = new BasicHttpParams();
        this.userID = id;
        this.type = type;
        if (type == 2) {
            // onPostExecute shows these views again on success. A failed run instead hides the
            // progress bar and shows noInternet.
            ViewProfile.progressBar.setVisibility(View.VISIBLE);
            ViewProfile.scrollview.setVisibility(View.GONE);
            ViewProfile.bottomFabs.setVisibility(View.GONE);
        } else if (type == 3) {
            pd = new progressDialog(appCompatActivity);
            pd.title_ = "User Profile";
            pd.message_ = "Retrieving records...";

            // The layout params and metrics are written into ProfileUpdateActivity's static
            // fields, replacing what they held. The width is 1.0 times the screen width, so on a
            // 1080-pixel-wide screen the dialog is 1080 pixels wide, and its height wraps its
            // content.
            ProfileUpdateActivity.lp = new WindowManager.LayoutParams();
            ProfileUpdateActivity.metrics = appCompatActivity.getResources().getDisplayMetrics();
            ProfileUpdateActivity.lp.copyFrom(pd.getWindow().getAttributes());
            ProfileUpdateActivity.lp.width = (int) (1.0 * ProfileUpdateActivity.metrics.widthPixels);
            ProfileUpdateActivity.lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            pd.getWindow().setAttributes(ProfileUpdateActivity.lp);
            // The area behind the dialog is dimmed by half, and the transparent window background
            // leaves only the dialog's own layout visible.
            pd.getWindow().setDimAmount(0.5f);
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so the dialog stays until onPostExecute dismisses it, either on
            // success or in the failure block.
            pd.setCancelable(false);
            pd.show();
        }

    }

    /**
     * Only the superclass call runs here, since the constructor has already set up the loading UI.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @SuppressLint("WrongThread")
    @Override
    protected String doInBackground(String... strings) {


        if (!isCancelled()) {
            if (isCancelled()) {
                publishProgress(3);
            } else {

                try {
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "get_bio");
                    HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                    HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
                    // The profile's owner is sent as the single form field user_id.
                    nameValuePair.add(new BasicNameValuePair("user_id", userID));

                    //Encoding POST data
                    httpPost.addHeader("Accept", "application/json");
                    // The bearer token is whatever the local store returns for USER_ACCESS_TOKEN
                    // at the moment of the request.
                    httpPost.addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    HttpResponse response = httpClient.execute(httpPost);
                    StatusLine status = response.getStatusLine();
                    int status_code_ = status.getStatusCode();
                    codes = String.valueOf(status_code_);

                    // Only a 504 stops the run here. Other non-200 replies are read and parsed,
                    // and an error body lacking the expected keys ends as "Error" with status
                    // false.
                    if (status_code_ != 200) {

                        if (status_code_ == 504) {
                            httpClient.getConnectionManager().shutdown();

                            Log.d("ERROR_NET", "ERROR0");
                            return "Error";
                        }
                    }

                    Log.d("CODE", codes);
                    // The body stream goes into the static field is, and the next block reads it.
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
                    // json is static and shared, so when two tasks run at once, the log in
                    // onPostExecute may print the other task's reply.
                    json = sb.toString();

                } catch (Exception e) {
                    Log.d("ERROR_NET", "ERROR5");
                    return "Error";
                }

                try {

                    jsonObject = new JSONObject(json);

                    // Expected shape: {"status":…, "0":{"album":[…], "distance":[…], plus user
                    // fields}}. A missing key returns "Error" with status false.
                    status = jsonObject.getBoolean("status");

                    // For
                    // {"status":true,"0":{"album":[{"photo":"p1"}],"distance":[],"username":"u","age":30}},
                    // jsonArray gets one photo entry, distanceArray is empty and userObject is the
                    // whole "0" object.
                    jsonArray = jsonObject.getJSONObject("0").getJSONArray("album");

                    distanceArray = jsonObject.getJSONObject("0").getJSONArray("distance");

                    userObject = jsonObject.getJSONObject("0");


                } catch (JSONException e) {
                    Log.d("ERROR_NET", e.getMessage());
                    // status may already be true from the "status" key, so it is reset when "0",
                    // "album" or "distance" is missing.
                    status = false;
                    return "Error";
                }


                // onPostExecute ignores this returned text; it checks the parsed fields and status
                // instead.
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
        Log.d("BIO_DATA", String.valueOf(json));
        // A null album list means the run stopped before or during parsing, so only the failure
        // block at the end acts.
        if (jsonArray != null) {

            if (status) {
                if (this.type == 1) {
                    // Album entries fill the six image views by position. With three photos, only
                    // one to three load and four to six keep what they showed; entries past the
                    // sixth are ignored. A bad entry is logged and the loop carries on.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {

                            if (i == 0) {
                                Picasso.with(appCompatActivity).load(jsonArray.getJSONObject(i).getString("photo")).into(PhotosActivity.one);
                            } else if (i == 1) {
                                Picasso.with(appCompatActivity).load(jsonArray.getJSONObject(i).getString("photo")).into(PhotosActivity.two);
                            } else if (i == 2) {
                                Picasso.with(appCompatActivity).load(jsonArray.getJSONObject(i).getString("photo")).into(PhotosActivity.three);
                            } else if (i == 3) {
                                Picasso.with(appCompatActivity).load(jsonArray.getJSONObject(i).getString("photo")).into(PhotosActivity.four);
                            } else if (i == 4) {
                                Picasso.with(appCompatActivity).load(jsonArray.getJSONObject(i).getString("photo")).into(PhotosActivity.five);
                            } else if (i == 5) {
                                Picasso.with(appCompatActivity).load(jsonArray.getJSONObject(i).getString("photo")).into(PhotosActivity.six);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("BIO_DATA", e.getMessage());
                        } catch (Exception e) {
                            Log.d("BIO_DATA", e.getMessage());
                        }
                    }
                } else if (this.type == 2) {
                    ViewProfile.progressBar.setVisibility(View.GONE);
                    ViewProfile.scrollview.setVisibility(View.VISIBLE);
                    ViewProfile.bottomFabs.setVisibility(View.VISIBLE);

                    try {
                        // With photos, the first becomes the main image and every photo URL goes
                        // into ViewProfile.images, which is cleared first so a reload does not
                        // append to the old list. Without photos, prof_pic becomes both the single
                        // entry and the main image.
                        if (jsonArray.length() > 0) {
                            Log.d("IMAGES_K", "HERE");
                            Picasso.with(appCompatActivity).load(jsonArray.getJSONObject(0).getString("photo")).into(ViewProfile.image);
                            ViewProfile.images.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {


                                try {

                                    ViewProfile.images.add(jsonArray.getJSONObject(i).getString("photo"));

                                } catch (JSONException e) {
                                    // A failing entry is skipped, so images can end up shorter
                                    // than the album.
                                    e.printStackTrace();
                                } catch (Exception e) {

                                }


                            }
                        } else {
                            try {
                                ViewProfile.images.clear();
                                ViewProfile.images.add(userObject.getString("prof_pic"));
                                Picasso.with(appCompatActivity).load(userObject.getString("prof_pic")).into(ViewProfile.image);

                            } catch (JSONException e) {
                                Log.d("JSON_PHOTOS", e.getMessage());
                            }
                        }

                    } catch (JSONException e) {
                        Log.d("IMAGES_K", e.getMessage());
                    }


                    try {

                        // A user object with username "u" and age 30 shows as "u, 30".
                        ViewProfile.name.setText(userObject.getString("username") + ", " + Integer.toString(userObject.getInt("age")));
                        ViewProfile.location.setText(userObject.getString("locality"));

                        // Only the first distance entry is shown. getInt truncates a decimal, so
                        // 12.7 shows as "12". An empty list hides the distance row.
                        if (distanceArray.length() > 0) {
                            ViewProfile.distance.setText(Integer.toString(distanceArray.getJSONObject(0).getInt("distance")));
                            ViewProfile.distanceLayout.setVisibility(View.VISIBLE);
                        } else {
                            ViewProfile.distanceLayout.setVisibility(View.GONE);
                        }


                        ViewProfile.USER_NAME = userObject.getString("username");

                        // A missing "wants" key throws here and skips the wants, bio and prefers
                        // handling through the catch below.
                        wantsArray = userObject.getJSONArray("wants");

                        StringBuilder wants = new StringBuilder();
                        int w = 0;

                        // The row is hidden first, so it shows only once its text is fully built.
                        ViewProfile.wantsLayout.setVisibility(View.GONE);
                        if (wantsArray.length() > 0) {
                            for (w = 0; w < wantsArray.length(); w++) {

                                try {
                                    // The " , " separator is added only when another entry
                                    // follows, so [{"wants":"a"},{"wants":"b"}] gives "a , b".
                                    if (w + 1 < wantsArray.length()) {
                                        wants.append(wantsArray.getJSONObject(w).getString("wants") + " , ");
                                    } else {
                                        wants.append(wantsArray.getJSONObject(w).getString("wants"));
                                    }
                                } catch (Exception ex) {
                                    // A bad entry hides the row and returns from onPostExecute, so
                                    // bio and prefers stay as they were. status is true on this
                                    // path, so the failure block would not act anyway.
                                    ViewProfile.wantsLayout.setVisibility(View.GONE);
                                    return;
                                }
                            }

                            ViewProfile.wants.setText(wants);
                            ViewProfile.wantsLayout.setVisibility(View.VISIBLE);
                        } else {
                            ViewProfile.wantsLayout.setVisibility(View.GONE);
                        }


                        ViewProfile.bioLayout.setVisibility(View.GONE);
                        // getString gives the text "null" for a JSON null, so the comparison with
                        // "null" hides the row for it, as does an empty string. A missing key
                        // throws instead.
                        if (userObject.getString("bio") != null) {
                            if ((userObject.getString("bio").length() > 0)
                                    && (!(userObject.getString("bio").equalsIgnoreCase("null")))) {
                                ViewProfile.bioLayout.setVisibility(View.VISIBLE);
                                ViewProfile.bio.setText(userObject.getString("bio"));
                            } else {
                                ViewProfile.bioLayout.setVisibility(View.GONE);
                            }
                        } else {
                            ViewProfile.bioLayout.setVisibility(View.GONE);
                        }

                        if (userObject.getString("prefers") != null) {
                            // Whitespace-only text counts as empty, but the text shown is
                            // untrimmed. preferLayout is only ever hidden here, never shown, so
                            // otherwise it keeps the visibility the screen gave it.
                            if ((userObject.getString("prefers").trim().length() > 0)) {
                                ViewProfile.prefers.setText(userObject.getString("prefers"));
                            } else {
                                ViewProfile.preferLayout.setVisibility(View.GONE);
                            }
                        } else {
                            ViewProfile.preferLayout.setVisibility(View.GONE);
                        }


                    } catch (JSONException e) {
                        // A failure in this block is only logged. Every field after the failing
                        // one keeps what it showed before.
                        Log.d("BIO_DATA", e.getMessage());
                    } catch (Exception e) {
                        Log.d("BIO_DATA", e.getMessage());
                    }
                } else if (this.type == 3) {
                    // On success, type 3 only needs its dialog closed; it fills no views.
                    pd.dismiss();
                }

            } else {
                // A reply with status false whose message, trimmed and compared ignoring case, is
                // "Unauthenticated." shows no retry toast. Any other message shows it, and so does
                // a reply with no message.
                if (jsonObject != null) {
                    try {
                        if (!jsonObject.getString("message").trim().equalsIgnoreCase("Unauthenticated.")) {
                            Toast.makeText(appCompatActivity, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(appCompatActivity, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(appCompatActivity, ConstantValues.ERROR_RETRY, Toast.LENGTH_SHORT).show();
                }

            }
        }

        // This runs outside the branches above, so a failed run can show this toast in addition to
        // the retry toast. A failed run also ends the loading state: type 2 offers its retry panel
        // and type 3 closes its dialog.
        if (!status) {
            if (this.type == 2) {
                ViewProfile.progressBar.setVisibility(View.GONE);
                ViewProfile.noInternet.setVisibility(View.VISIBLE);
            } else if (this.type == 3) {
                pd.dismiss();
            }
            // Shown on every run that ends with status false, whatever the type.
            Toast.makeText(appCompatActivity, ConstantValues.GENERAL_ERROR, Toast.LENGTH_SHORT).show();
        }

    }

}
