/*
 * Lets the user pick and crop up to two profile photos, uploads each as a multipart form post with
 * a bearer token, and only moves on to the Interests screen once an upload has succeeded. Tapping
 * a slot stores "A" or "B" in position and opens the crop activity. onActivityResult keeps the
 * cropped Uri in imageURI and calls update with its file path. update posts asynchronously with
 * OkHttp, and on success sets uploaded, shows the image as that slot's background on the UI
 * thread, and clears position and imageURI; these fields are shared across the click, result and
 * network callbacks.
 */
package com.lorvalor.tia.auth;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.progressDialog;
import com.lorvalor.tia.utilities.ConstantValues;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Photos extends AppCompatActivity {

    /**
     * photoA and photoB are the two tappable photo slots; next tries to advance to the following
     * step.
     */
    LinearLayout photoA, photoB, next;

    DisplayMetrics metrics;

    /**
     * Reused for the setup dialog and, after update replaces it with a fresh instance, for each
     * upload dialog.
     */
    WindowManager.LayoutParams lp;

    /**
     * Cropped image of the latest pick; read again after a successful upload to build the slot's
     * background, then reset to null.
     */
    Uri imageURI = null;

    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");


    /**
     * A single client shared by every upload this activity starts.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Which slot, "A" or "B", the pending pick and upload belong to; null once an upload for it
     * has succeeded.
     */
    String position = null;
    /**
     * Non-null once an upload has succeeded; a later failure sets it back to null, so the most
     * recent result decides whether next proceeds.
     */
    String uploaded = null;

    /**
     * Public static, so it is reachable without an instance; here it is only configured, never
     * shown.
     */
    public static progressDialog accountSetupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(new
                ColorDrawable(Color.parseColor("#4fc5cf")));

        photoA = findViewById(R.id.photoA);
        photoB = findViewById(R.id.photoB);
        next = findViewById(R.id.next);

        lp = new WindowManager.LayoutParams();
        metrics = getResources().getDisplayMetrics();

        accountSetupDialog=new progressDialog(Photos.this);
        accountSetupDialog.title_="Setting up your Account";
        accountSetupDialog.message_="Get Ready to Meet Exciting People...";
        // Params are copied from the dialog's own window first so only the size changes: width
        // equals the full screen width (multiplier 1), height wraps content.
        lp.copyFrom(accountSetupDialog.getWindow().getAttributes());
        lp.width = metrics.widthPixels*1;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        accountSetupDialog.getWindow().setAttributes(lp);
        accountSetupDialog.getWindow().setDimAmount(0.5f);
        accountSetupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back or an outside tap cannot dismiss it.
        accountSetupDialog.setCancelable(false);

        photoA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before launching the crop so the later result and upload know which slot to
                // fill.
                position="A";
                // Free-aspect rectangular crop with guidelines and rotation, capped at 5000 by
                // 5000 pixels; the result comes back through onActivityResult.
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setFixAspectRatio(false).setCropShape(CropImageView.CropShape.RECTANGLE).setMaxCropResultSize(5000,5000).setAllowRotation(true).start(Photos.this);
            }
        });

        photoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position="B";
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setFixAspectRatio(false).setCropShape(CropImageView.CropShape.RECTANGLE).setMaxCropResultSize(5000,5000).setAllowRotation(true).start(Photos.this);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks only that some upload succeeded, not which slot.
                if(uploaded != null){
                    Intent in=new Intent(Photos.this, Interests.class);
                    startActivity(in);
                } else {
                    Toast.makeText(Photos.this, "Upload at least 1 Photo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop result leads to an upload; a crop error shows one message and any
        // other result, including a cancelled crop, shows "No Photos Selected".
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {

            try{
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                Uri resultUri = result.getUri();

                // Kept in a field because the upload callback needs it after this method has
                // returned.
                imageURI = result.getUri();

                // Without connectivity nothing is uploaded and position keeps its value until the
                // next tap replaces it.
                if (Tia.networkTools.checkConnectivity()) {
                    update(Tia.utilities.getRealPathFromUri(resultUri, Photos.this));
                } else {
                    Toast.makeText(Photos.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

            Toast.makeText(Photos.this, "Could not Select Photo", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(Photos.this, "No Photos Selected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then posts the file at path and returns at once; the
     * outcome arrives later on OkHttp's callback thread.
     */
    public void update(String path){

        final progressDialog pd = new progressDialog(Photos.this);
        pd.title_="Photo Upload";
        pd.message_="Updating your Profile...";
        lp = new WindowManager.LayoutParams();
        metrics = getResources().getDisplayMetrics();
        lp.copyFrom(pd.getWindow().getAttributes());
        lp.width = metrics.widthPixels*1;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        pd.getWindow().setAttributes(lp);
        pd.getWindow().setDimAmount(0.5f);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setCancelable(false);
        pd.show();

        // The file goes in form part "photo" under the name ka_pic.png, always declared as
        // image/png.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("photo", "ka_pic.png",
                        RequestBody.create(MEDIA_TYPE_PNG, new File(path)))
                .build();

        // Posts to BASE_URL plus "step4", asking for JSON and authorising with the access token
        // read from the local user store.
        Request request = new Request.Builder()
                .url(ConstantValues.BASE_URL+"step4")
                .post(requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + Tia.userCRUD.getUser(SqlDatabaseHelper.USER_ACCESS_TOKEN))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // On a network failure the dialog closes and uploaded is cleared, so next refuses
                // until another upload succeeds.
                pd.dismiss();
                uploaded = null;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.toString();
                Log.d("UPLOAD_LOG", result);

                // A non-success status closes the dialog, clears uploaded and then throws with the
                // response description.
                if (!response.isSuccessful()){
                    Log.d("UPLOAD_LOG", result);
                    pd.dismiss();
                    uploaded = null;
                    throw new IOException("Unexpected code " + response);
                } else {
                    pd.dismiss();
                    Log.d("UPLOAD_LOG", result);

                    uploaded = "Uploaded";
                    // The drawable is decoded on this background thread; only the view changes are
                    // posted to the UI thread, where views must be touched.
                    if(position.equalsIgnoreCase("A")){

                        final Drawable d = Drawable.createFromPath(Tia.utilities.getRealPathFromUri(imageURI, Photos.this));

                        Photos.this.runOnUiThread(() -> {
                            // Removing the slot's child views clears its placeholder so the photo
                            // background is visible.
                            photoA.removeAllViews();
                            photoA.setBackground(d);
                        });

                        // Cleared so the next pick starts without a leftover slot or image.
                        position = null;
                        imageURI = null;
                    } else if(position.equalsIgnoreCase("B")){

                        final Drawable d = Drawable.createFromPath(Tia.utilities.getRealPathFromUri(imageURI, Photos.this));

                        Photos.this.runOnUiThread(() -> {
                            photoB.removeAllViews();
                            photoB.setBackground(d);
                        });

                        position = null;
                        imageURI = null;
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow finishes this screen; the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
