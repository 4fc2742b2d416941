/*
 * Holds one profile card: the views a binder looks up, the profile shown, the swipe container, and
 * a Callback for swipe progress. Binders call onResolve to fill in the name, age, location and
 * photo, then forward swipe events. Swiping in stores choice "1" for the profile's user ID and
 * swiping out stores "0", each followed by Callback.onSwipingEnd, while the state hooks report
 * onSwiping. The button handlers open a gifts dialog, send a super-like request when online, or
 * start the profile screen with the user ID.
 */
package com.lorvalor.tia.cardUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mindorks.placeholderview.SwipeDirection;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.lorvalor.tia.MainActivity;
import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.sendCardSuperLikeRequest;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.dialogs.giftsDialog;
import com.lorvalor.tia.profile.ViewProfile;
import com.lorvalor.tia.utilities.ConstantValues;

@Layout(R.layout.card_view)
public class Card {
    ImageView profileImageView;

    ImageView gift;

    /**
     * Static, so all Card instances share one superlike view, whichever one a binder wrote last.
     */
    public static ImageView superlike;

    ImageView info;

    TextView nameAgeTxt;

    TextView locationNameTxt;

    /**
     * The whole card frame, set only by the swipe binders.
     */
    View view;

    public Context context;
    public Profile mProfile;
    public SwipePlaceHolderView mSwipeView;
    public Callback mCallback;

    /**
     * The views are not set here; they stay null until a binder calls bindViews.
     */
    public Card(Context context,Profile profile, SwipePlaceHolderView swipeView, Callback callback) {
        this.context=context;
        mProfile = profile;
        mSwipeView = swipeView;
        mCallback = callback;
    }

    public void onResolve(){
        // The name and age are joined with a comma and a space, for example "name, 24".
        nameAgeTxt.setText(mProfile.getName() + ", " + mProfile.getAge());
        locationNameTxt.setText(mProfile.getLocation());
        Glide.with(context).load(mProfile.getImageUrl()).into(profileImageView);
        // Sets the whole swipe container to fully opaque each time a card resolves.
        mSwipeView.setAlpha(1.0f);
    }

    public void onSwipedOut(){
        Tia.choiceCRUD.update(mProfile.getprofileUserID(),"0");
        mCallback.onSwipingEnd();
    }

    public void onSwipeIn(){
        Tia.choiceCRUD.update(mProfile.getprofileUserID(),"1");
        mCallback.onSwipingEnd();
    }

    public void onSwipeOutDirectional(SwipeDirection direction){
        Log.d("DEBUG", "SwipeOutDirectional " + direction.name());
        // Compares the integer direction codes; only TOP calls onSwipeUp, and every other
        // direction is only logged.
        if(direction.getDirection() == SwipeDirection.TOP.getDirection()){
            mCallback.onSwipeUp();
        }
    }

    public void onSwipeCancelState(){
        mCallback.onSwipingEnd();
    }

    public void onSwipeInState(){
        mCallback.onSwiping();
    }

    public void onSwipeOutState(){
        mCallback.onSwiping();
    }

    public void onSwipeHead(){
        Log.d("SWIPE_DE", "onSwipeHead");
    }

    public void onProfileImageViewClick(){
        Log.d("giftClick", "onProfileImageViewClick");
    }

    public void giftClick(){

        final giftsDialog giftPopUp = new giftsDialog(context,mProfile.getprofileUserID());
        // Copies the dialog's window attributes into the shared MainActivity.lp and applies them
        // back, so lp holds this dialog's settings afterwards.
        MainActivity.lp.copyFrom(giftPopUp.getWindow().getAttributes());
        giftPopUp.getWindow().setAttributes(MainActivity.lp);
        giftPopUp.getWindow().setDimAmount(0.5f);
        // The transparent background leaves only the dialog's own layout visible; with
        // setCancelable(false), the back key and outside taps do not close it.
        giftPopUp.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        giftPopUp.setCancelable(false);
        giftPopUp.show();
    }

    public void superLikeClick(){
        // When offline, no request is sent and a short toast shows the internet error.
        if(Tia.networkTools.checkConnectivity()) {
            new sendCardSuperLikeRequest(context, mProfile.getprofileUserID()).execute();
        }
        else{
            Toast.makeText(context, ConstantValues.ERROR_INTERNET,Toast.LENGTH_SHORT).show();
        }
    }

    public void onProfileImageViewLongClick(){
    }

    public void profileImageViewClick(){
        Log.d("infoClick", mProfile.getName());
        Log.d("infoClick", mProfile.getLocation());
        Intent intent=new Intent(context, ViewProfile.class);
        // ViewProfile receives the user ID under the SqlDatabaseHelper.USER_ID key.
        intent.putExtra(SqlDatabaseHelper.USER_ID,mProfile.getprofileUserID());
        context.startActivity(intent);
    }

    public void infoClick(){
        Log.d("infoClick", mProfile.getName());
        Log.d("infoClick", mProfile.getLocation());
        Intent intent=new Intent(context, ViewProfile.class);
        intent.putExtra(SqlDatabaseHelper.USER_ID,mProfile.getprofileUserID());
        context.startActivity(intent);

    }

    /**
     * onSwiping comes from the in and out state hooks, onSwipingEnd from completed or cancelled
     * swipes, and onSwipeUp from a swipe out toward TOP.
     */
    public interface Callback{
        void onSwipeUp();
        void onSwipingEnd();
        void onSwiping();
    }

}
