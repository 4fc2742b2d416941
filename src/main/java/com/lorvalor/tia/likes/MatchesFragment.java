/*
 * Shows the matches tab, choosing between starting a getMatches load and showing a no-connection
 * panel from a connectivity check made as the view is built. The key views go into public static
 * fields, so any code reading them sees the latest instance's views. Tapping the no-connection
 * panel repeats the check: it reloads when the device is online, and otherwise keeps the panel and
 * shows a toast.
 */
package com.lorvalor.tia.likes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.getMatches;
import com.lorvalor.tia.utilities.ConstantValues;

public class MatchesFragment extends Fragment implements View.OnClickListener{

    View rootView;

    /**
     * Static fields are overwritten on each onCreateView; here the content area is a LinearLayout,
     * not a ScrollView as on the other tabs.
     */
    public static RelativeLayout progressLayout;
    public static LinearLayout container_;
    public static RelativeLayout noInternet;
    public static RelativeLayout noResults;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.matches_fragment, container, false);
        container_      = rootView.findViewById(R.id.container);
        noInternet      = rootView.findViewById(R.id.noInternet);
        noResults       = rootView.findViewById(R.id.noResults);
        progressLayout  = rootView.findViewById(R.id.progressLayout);

        // Online, only the content area stays visible and the load starts; offline, only the
        // no-connection panel is shown and nothing is loaded.
        if ( Tia.networkTools.checkConnectivity()){
            container_.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            noInternet.setVisibility(View.GONE);
            noResults.setVisibility(View.GONE);

            new getMatches(getContext()).execute();
        } else {
            container_.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            noResults.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);

        }

        // The same listener is set on both panels, but only a click on noInternet matches the
        // check in onClick.
        noResults.setOnClickListener(this);
        noInternet.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.noInternet){
            if ( Tia.networkTools.checkConnectivity()) {
                container_.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noResults.setVisibility(View.GONE);

                new getMatches(getContext()).execute();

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
