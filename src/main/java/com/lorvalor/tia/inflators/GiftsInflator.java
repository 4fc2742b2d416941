/*
 * Fills the gifts dialog's flexbox with one tappable tile per gift, built by UsersInflator.row,
 * and drives the dialog's static spinner and no-internet views. Each tile's listener checks
 * connectivity and then runs buyGift with the gift's id and this dialog. When the device is
 * offline, the tap only shows a toast.
 */
package com.lorvalor.tia.inflators;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.buyGift;
import com.lorvalor.tia.dialogs.giftsDialog;
import com.lorvalor.tia.utilities.ConstantValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gift catalogue as tiles in the gifts dialog; a tap buys that gift for the profile.
 */
public class GiftsInflator {

    Context context;
    giftsDialog dialog;

    public GiftsInflator(Context context, giftsDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    public void add(JSONArray gifts, FlexboxLayout container) {
        // getGifts shows the spinner and leaves hiding it to the list.
        giftsDialog.progressLayout.setVisibility(View.GONE);
        container.removeAllViews();
        // A null array is treated as a failed fetch, so the no-internet view shows instead of
        // tiles and the container keeps its earlier visibility.
        if (gifts == null) {
            giftsDialog.noInternet.setVisibility(View.VISIBLE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        try {
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject gift = gifts.getJSONObject(i);
                // This is final so that the click listener below captures this tile's own id.
                final String giftId = gift.getString("id");
                UsersInflator.row(context, container, gift.getString("image"), gift.getString("name"),
                        ConstantValues.SHILLINGS + " " + gift.getString("price")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Tia.networkTools.checkConnectivity()) {
                            new buyGift(context, giftId, dialog).execute();
                        } else {
                            Toast.makeText(context, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // A malformed entry keeps the tiles already added and shows the no-internet view on
            // top of them.
            giftsDialog.noInternet.setVisibility(View.VISIBLE);
        }
    }
}
