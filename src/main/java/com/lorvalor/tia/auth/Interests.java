/*
 * Activity where the user ticks any of four interest checkboxes, and tapping next turns the ticked
 * ones into JSON and starts the stepFive task. The click handler writes the four checked states as
 * comma-separated text and splits it. For each true position, in box order, it adds an object with
 * a choice code from 1 to 4. The array is stored in the static finalObject under the key wants
 * before the task starts.
 */
package com.lorvalor.tia.auth;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.stepFive;
import com.lorvalor.tia.utilities.ConstantValues;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interests extends AppCompatActivity {

    LinearLayout next;
    CheckBox hookups, meet_friends, short_dating, long_dating;
    JSONObject interestsObject;
    /**
     * Replaced on every tap that has at least one box ticked. A tap with nothing ticked returns
     * before the replacement, so the previous value stays.
     */
    public static JSONObject finalObject;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interests);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4fc5cf")));

        next = (LinearLayout)findViewById(R.id.next);
        hookups = (CheckBox)findViewById(R.id.hookups);
        meet_friends = (CheckBox)findViewById(R.id.meet_friends);
        short_dating = (CheckBox)findViewById(R.id.short_dating);
        long_dating = (CheckBox)findViewById(R.id.long_dating);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with meet_friends and long_dating ticked, the text is
                // false,true,false,true, which splits into four items and yields
                // {"wants":[{"choice":"2"},{"choice":"4"}]}.
                StringBuffer buffer = new StringBuffer();
                buffer.append(hookups.isChecked()+",");
                buffer.append(meet_friends.isChecked()+",");
                buffer.append(short_dating.isChecked()+",");
                buffer.append(long_dating.isChecked());
                String[] splitted = buffer.toString().split(",");
                JSONArray arrayToSend = new JSONArray();
                for (int i = 0; i < splitted.length; i++) {
                    // The check looks at the whole list, so it gives the same answer on every
                    // pass. With nothing ticked, it shows the toast and leaves the handler on the
                    // first pass, before any request.
                    if(!Arrays.asList(splitted).contains("true"))
                    {
                        Toast.makeText(Interests.this, "Select at least One Option", Toast.LENGTH_LONG).show();
                        return;
                    }else
                    {
                        // Positions map to fixed codes: hookups 1, meet_friends 2, short_dating 3,
                        // long_dating 4. A fresh object is made for each ticked box, and a
                        // JSONException loses only that entry while the loop goes on.
                        try {
                            if (i == 0 && splitted[i].equalsIgnoreCase("true")) {
                                interestsObject = new JSONObject();
                                interestsObject.put("choice", "1");
                                arrayToSend.put(interestsObject);

                            }
                            else if (i == 1 && splitted[i].equalsIgnoreCase("true")) {
                                interestsObject = new JSONObject();
                                interestsObject.put("choice", "2");
                                arrayToSend.put(interestsObject);
                                Log.d("GGO" + Integer.toString(i), splitted[i]);

                            }

                            else if (i == 2 && splitted[i].equalsIgnoreCase("true")) {
                                interestsObject = new JSONObject();
                                interestsObject.put("choice", "3");
                                arrayToSend.put(interestsObject);
                                Log.d("GGO" + Integer.toString(i), splitted[i]);

                            }

                            else if (i == 3 && splitted[i].equalsIgnoreCase("true")) {
                                interestsObject = new JSONObject();
                                interestsObject.put("choice", "4");
                                arrayToSend.put(interestsObject);
                            }
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                            Log.d("GGO", e.getMessage());
                        }

                    }

                }
                finalObject = new JSONObject();
                try {
                    finalObject.put("wants", arrayToSend);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Without connectivity only a toast appears, but finalObject already holds the new
                // selection.
                if (Tia.networkTools.checkConnectivity()) {
                    new stepFive(Interests.this).execute();
                } else {
                    Toast.makeText(Interests.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen, and the event is still passed to the superclass.
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
