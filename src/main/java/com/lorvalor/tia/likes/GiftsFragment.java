/*
 * Shows a gifts screen that either starts a background load or shows a no-connection panel,
 * depending on a connectivity check made when the view is built. onCreateView inflates the layout,
 * stores its key views in public static fields, sets their visibility and starts getUserGifts.
 * Tapping the no-connection panel repeats the same check and load, and shows a toast if the device
 * is still offline. Because the fields are static, any code reading them sees the views of the
 * most recently created instance.
 */
package com.lorvalor.tia.likes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.getUserGifts;
import com.lorvalor.tia.utilities.ConstantValues;

public class GiftsFragment extends Fragment implements View.OnClickListener{

    View rootView;

    /**
     * Public and static so code outside the fragment can reach these views without an instance;
     * each call to onCreateView replaces them with the newly inflated ones.
     */
    public static ScrollView container_;
    public static LinearLayout containerHolder;
    public static RelativeLayout noResults;
    public static RelativeLayout noInternet;
    public static RelativeLayout progressLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gifts_fragment, container, false);

        container_          = rootView.findViewById(R.id.container);
        noInternet          = rootView.findViewById(R.id.noInternet);
        noResults           = rootView.findViewById(R.id.noResults);
        progressLayout      = rootView.findViewById(R.id.progressLayout);
        containerHolder     = rootView.findViewById(R.id.containerHolder);

        // Exactly one of the content area and the no-connection panel ends up visible, and the
        // progress and no-results panels start hidden in both branches.
        if ( Tia.networkTools.checkConnectivity()){
            container_.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            noInternet.setVisibility(View.GONE);
            noResults.setVisibility(View.GONE);

            new getUserGifts(getContext()).execute();
        } else {
            container_.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            noResults.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);

        }

        // Both panels use this fragment as their listener, but onClick only reacts to the
        // noInternet id, so a tap on noResults does nothing.
        noResults.setOnClickListener(this);
        noInternet.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.noInternet){
            // The retry uses the same visibility rules as onCreateView, so a successful check
            // hides the panel and starts a fresh load.
            if ( Tia.networkTools.checkConnectivity()) {
                container_.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noResults.setVisibility(View.GONE);

                new getUserGifts(getContext()).execute();
            } else {
                container_.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                noResults.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);

                Toast.makeText(getContext(), ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();

            }
        }

    }

}
