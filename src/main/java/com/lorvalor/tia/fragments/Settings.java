/*
 * Shows the account settings screen: profile photo, credits text and rows that open other screens
 * or log out. When online, onCreateView hands the stored picture value to Picasso for
 * profile_image and starts getMyCredits. The photo and credits views are static, so code outside
 * the fragment can reach them. Taps route through onClick, where the photo label and the photo
 * itself both start the same crop screen on the host activity. Creation and each resume send a
 * user with no stored account to the Welcome screen.
 */
package com.lorvalor.tia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.lorvalor.tia.About;
import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.Welcome;
import com.lorvalor.tia.async.getMyCredits;
import com.lorvalor.tia.async.getUserBio;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.myprofile.ChangePasswordActivity;
import com.lorvalor.tia.myprofile.CreditHistory;
import com.lorvalor.tia.myprofile.PhotosActivity;
import com.lorvalor.tia.myprofile.ProfileUpdateActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

public class Settings extends Fragment implements View.OnClickListener {
    public static CircleImageView profile_image;
    View rootView;
    LinearLayout updateProfile,changePassword,logout,photos,about,creditHistory;
    TextView changeProfilePhoto;
    public static LinearLayout creditsContainer;
    public static TextView credits;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment,container,false);

        updateProfile = (LinearLayout)rootView.findViewById(R.id.updateProfile);
        changePassword = (LinearLayout)rootView.findViewById(R.id.changePassword);

        logout = (LinearLayout)rootView.findViewById(R.id.logout);
        photos= (LinearLayout)rootView.findViewById(R.id.photos);
        about = (LinearLayout)rootView.findViewById(R.id.about);
        creditHistory = (LinearLayout)rootView.findViewById(R.id.creditHistory);
        creditsContainer = (LinearLayout)rootView.findViewById(R.id.creditsContainer);


        profile_image = (CircleImageView) rootView.findViewById(R.id.profile_image);

        changeProfilePhoto = (TextView)rootView.findViewById(R.id.changeProfilePhoto);
        credits = (TextView)rootView.findViewById(R.id.credits);

       // Offline, the photo and credits are left as the layout defines them.
       if (Tia.networkTools.checkConnectivity()){
           // The value stored under SqlDatabaseHelper.USER_PIC is handed to Picasso; any exception
           // from this call is dropped, so the screen still opens.
           try {
               Picasso.with(getContext())
                       .load(Tia.userCRUD.getUser(SqlDatabaseHelper.USER_PIC))
                       .into(profile_image);
           }catch (Exception e){}
           // Started only when online, after the photo request has been queued.
           new getMyCredits(getContext()).execute();
        }

        //set onClickListener
        updateProfile.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        changeProfilePhoto.setOnClickListener(this);
        logout.setOnClickListener(this);
        photos.setOnClickListener(this);
        about.setOnClickListener(this);
        creditHistory.setOnClickListener(this);
        profile_image.setOnClickListener(this);

        // This check runs after all listeners are set, so the screen is fully built before Welcome
        // opens for a signed-out user.
        if (!Tia.userCRUD.userExists()){
            //user is not logged in, return to welcome page
            Intent intent = new Intent(getContext(), Welcome.class);
            startActivity(intent);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the sign-in check on every resume, not only at creation.
        if (!Tia.userCRUD.userExists()){
            //user is not logged in, return to welcome page
            Intent intent = new Intent(getContext(), Welcome.class);
            startActivity(intent);
        }
    }

    /**
     * Only logs. The crop screen is started with getActivity(), so its result goes to the host
     * activity rather than to this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UPLOAD_LOG","STARTED");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.updateProfile:
                // Online, only the getUserBio task starts and this method opens no screen;
                // offline, ProfileUpdateActivity opens directly.
                if (Tia.networkTools.checkConnectivity()){
                    new getUserBio(getContext()).execute();
                }else{
                    Intent intent = new Intent(getActivity(), ProfileUpdateActivity.class);
                    startActivity(intent);}
                break;



            case R.id.changePassword:
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.photos:
                Intent intent_photos = new Intent(getActivity(), PhotosActivity.class);
                startActivity(intent_photos);
                break;


            case R.id.creditHistory:
                Intent intent_credit = new Intent(getActivity(), CreditHistory.class);
                startActivity(intent_credit);
                break;


            // userCRUD.logout is called before Welcome is started.
            case R.id.logout:
                   //log out
                Tia.userCRUD.logout();
                    Intent intent_ = new Intent(getActivity(), Welcome.class);
                    startActivity(intent_);
                break;


            case R.id.about:
                Intent intent_about = new Intent(getActivity(), About.class);
                startActivity(intent_about);
                break;

            case R.id.changeProfilePhoto:

                // Opens the crop screen with guidelines on, a free aspect ratio, a rectangle
                // shape, rotation allowed and output capped at 2560x2560 pixels. It is started
                // from the activity, so the activity receives the result.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(false)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setMaxCropResultSize(2560, 2560)
                        .setAllowRotation(true)
                        .start(getActivity());
                break;
                case R.id.profile_image:


                // Tapping the photo itself launches the same crop setup, so both controls behave
                // the same.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(false)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setMaxCropResultSize(2560, 2560)
                        .setAllowRotation(true)
                        .start(getActivity());
                break;
                default:
                    break;

        }

    }
}
