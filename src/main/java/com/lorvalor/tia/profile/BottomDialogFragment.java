/*
 * Shows a bottom sheet with two text actions, report and unmatch, for the profile currently open
 * in the host activity. Each tap checks connectivity first, then starts the matching background
 * task with the host activity, or shows the shared no-internet toast when offline.
 */
package com.lorvalor.tia.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.reportUser;
import com.lorvalor.tia.async.unmatchUser;
import com.lorvalor.tia.utilities.ConstantValues;

public class BottomDialogFragment extends BottomSheetDialogFragment {
    public BottomDialogFragment() {
    }

    /**
     * Returns a new, argument-free instance each call, so nothing is carried between sheets.
     */
    public static BottomDialogFragment getInstance() {
        return new BottomDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated layout must contain the report and unmatch TextViews, or the
        // setOnClickListener calls below throw.
        View v = inflater.inflate(R.layout.bottom_sheet_fragment, container, false);
        TextView report = (TextView) v.findViewById(R.id.report);
        TextView unmatch = (TextView) v.findViewById(R.id.unmatch);

        report.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {
                // The task only starts when connectivity is reported; otherwise the else branch
                // shows a short toast.
                if (Tia.networkTools.checkConnectivity()){
                    try {
                        // The host is cast to AppCompatActivity, so this sheet must be shown from
                        // one, such as ViewProfile; any exception from the cast or start is
                        // ignored.
                        new reportUser((AppCompatActivity) getActivity()).execute();
                    } catch (Exception ex){

                    }
                } else {
                    Toast.makeText(getContext(), ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        });
        unmatch.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {
                if (Tia.networkTools.checkConnectivity()){
                    try {
                        // Same pattern as report, with the unmatch task.
                        new unmatchUser((AppCompatActivity) getActivity()).execute();
                    } catch (Exception ex){

                    }
                } else {
                    Toast.makeText(getContext(), ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return v;
    }
}
