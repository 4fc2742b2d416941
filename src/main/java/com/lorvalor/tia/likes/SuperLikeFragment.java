/*
 * Shows the super-likes tab, either starting a getSuperLikes load or showing a no-connection
 * panel, depending on a connectivity check made when the view is inflated. The views it needs are
 * kept in public static fields that each new instance overwrites, so readers see the latest
 * screen. Tapping the no-connection panel re-runs the check: it loads when online, and otherwise
 * stays on the panel and shows a short toast.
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
import com.lorvalor.tia.async.getSuperLikes;
import com.lorvalor.tia.utilities.ConstantValues;

public class SuperLikeFragment extends Fragment implements View.OnClickListener{

    View rootView;

    /**
     * Public and static so the views can be reached without a reference to the fragment; the
     * values always belong to the last inflated view.
     */
    public static ScrollView container_;
    public static LinearLayout containerHolder;
    public static RelativeLayout noResults;
    public static RelativeLayout noInternet;
    public static RelativeLayout progressLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.superlike_fragment, container, false);

        container_          = rootView.findViewById(R.id.container);
        noInternet          = rootView.findViewById(R.id.noInternet);
        noResults           = rootView.findViewById(R.id.noResults);
        progressLayout      = rootView.findViewById(R.id.progressLayout);
        containerHolder     = rootView.findViewById(R.id.containerHolder);

        // The connectivity result picks which single panel is visible; the progress and no-results
        // panels are hidden either way and are left for other code to show.
        if ( Tia.networkTools.checkConnectivity()){
            container_.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            noInternet.setVisibility(View.GONE);
            noResults.setVisibility(View.GONE);

            new getSuperLikes(getContext()).execute();

        } else {
            container_.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            noResults.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);


        }

        // Both panels get this listener, but only the noInternet id leads to a retry in onClick.
        noResults.setOnClickListener(this);
        noInternet.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.noInternet){
            // Same state changes as in onCreateView, except that the offline branch also shows a
            // toast with the internet error text.
            if ( Tia.networkTools.checkConnectivity()) {
                container_.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noResults.setVisibility(View.GONE);

                new getSuperLikes(getContext()).execute();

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
