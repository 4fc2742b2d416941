/*
 * Activity that asks for a preference in a spinner. When the next button is tapped with a real
 * choice and a network connection, it starts the basicPrefs task with itself as the activity. The
 * spinner is kept in a static field so code outside the activity can read the current choice, and
 * getGender turns a spinner selection into a code.
 */
package com.lorvalor.tia.auth;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.basicPrefs;
import com.lorvalor.tia.utilities.ConstantValues;

public class BasicPrefs extends AppCompatActivity implements View.OnClickListener{
    LinearLayout next;
    public  static  Spinner prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_prefs);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4fc5cf")));


        next = (LinearLayout)findViewById(R.id.next);

        prefs = (Spinner)findViewById(R.id.prefs);

        next.setOnClickListener(this);

    }
    /**
     * Matches the selected item's text ignoring case: Men gives 1, Women gives 2, Both gives 3.
     * Any other item, such as the Select Preference prompt, gives null.
     */
    public static String getGender(Spinner spinner) {
        String prefsType = null;
        if (spinner.getSelectedItem().toString().equalsIgnoreCase("Men"))
        {
            prefsType = "1";

        } else if(spinner.getSelectedItem().toString().equalsIgnoreCase("women"))
        {
            prefsType = "2";
        } else if(spinner.getSelectedItem().toString().equalsIgnoreCase("Both"))
        {

            prefsType = "3";
        }

        return prefsType;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen, and the event still goes on to the superclass.
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == next.getId())
        {
            // The Select Preference item, compared after trimming and ignoring case, counts as no
            // choice. Only a real choice with connectivity starts a request.
            if(!prefs.getSelectedItem().toString().trim().equalsIgnoreCase("Select Preference")) {
                if (Tia.networkTools.checkConnectivity()) {
                    new basicPrefs(this).execute();
                } else {
                    Toast.makeText(this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(this, "What is your Preference", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
