/*
 * Lets the user edit their stored profile. onCreate fills the form from Tia.userCRUD and wires
 * listeners, and most edits or the update button then start an updateProfile task. Country and
 * locality fields show suggestions in list views under them: country through
 * Tia.userCRUD.searchCountry, locality through a placeSuggestionProfileUpdate task. The birth date
 * comes from a stored day/month/year string, is changed through a DatePickerDialog, and gates the
 * update button by an age check. Switch states are restored from storage before their listeners
 * are attached, so restoring them does not start updates.
 */
package com.lorvalor.tia.myprofile;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.placeSuggestionProfileUpdate;
import com.lorvalor.tia.async.updateProfile;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.utilities.ConstantValues;
import com.theartofdev.edmodo.cropper.CropImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Every save path runs a new updateProfile task: each switch toggle starts one, while the update
 * button first checks connectivity, gender and age.
 */
public class ProfileUpdateActivity extends AppCompatActivity implements View.OnClickListener{
	/**
	 * Country suggestions, filled by Tia.userCRUD.searchCountry, which receives this list, its
	 * adapter and searchListView.
	 */
	public static ArrayList<String> listItems;
	public static ArrayAdapter<String> adapter;

	/**
	 * City suggestions shown in citiesListView; cleared before each new locality query.
	 */
	public static ArrayList<String> citiesList;
	public static ArrayAdapter<String> citiesadapter;
	/**
	 * Gates locality searches: cleared when a suggested city is picked, so the resulting setText
	 * does not search again; the watcher's non-search branch sets it back to true.
	 */
	public static boolean searchable =true;
	/**
	 * Set true just before a city search starts and false in the watcher's non-search branch.
	 */
	public static boolean searched = false;


	public static EditText bio;
	TextView change_photo;
	Uri imageUri=null;

	public static WindowManager.LayoutParams lp;
	public static DisplayMetrics metrics;

	/**
	 * monthParse reads a numeric month such as "3"; monthName formats it as a short name in the
	 * default locale, e.g. "Mar".
	 */
	SimpleDateFormat monthName= new SimpleDateFormat("MMM");
	SimpleDateFormat monthParse = new SimpleDateFormat("MM");

	/**
	 * Both built with the deprecated Date(year, month, day) constructor; only their difference is
	 * used, by getDiffYears.
	 */
	Date datePicked=null;
	Date currentDate=null;

	/**
	 * Captured once per activity instance; supplies today's date for the age check and the
	 * picker's starting date.
	 */
	Calendar calendar = Calendar.getInstance();

	/**
	 * 1-based month number as text, e.g. "3" for March; set from storage and from the picker.
	 */
	public static String monthString;

	public static EditText username,country, email, date,month_, year_;
	public static EditText locality;
	Switch menSwitch, womenSwitch, hookups, friendship, long_term, short_term;
	Button update;
	public static Spinner gender;
	/**
	 * Preference code: "1" men only, "2" women only, "3" both, as mapped by setUpPrefs and the two
	 * switch listeners.
	 */
	public static String prefers;

	public static View divider;
	public static View dividerCities;
	public static ListView searchListView;
	public static ListView citiesListView;
	public static  ProgressBar searchLoader;

	boolean fromDevice=false;



	@Override
	@SuppressLint({ "ResourceType", "NewApi" })
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_profile_layout);

		getSupportActionBar().setElevation(0);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Update Profile");
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));

		lp = new WindowManager.LayoutParams();
		metrics = getResources().getDisplayMetrics();

		prefers = Tia.userCRUD.getUser(SqlDatabaseHelper.USER_PREFERENCES);

		username = findViewById(R.id.username);
		country  = findViewById(R.id.country);
		email    = findViewById(R.id.email);
		date     = findViewById(R.id.date);
		month_    = findViewById(R.id.month);
		year_     = findViewById(R.id.year);
		bio      = findViewById(R.id.bio);
		locality = findViewById(R.id.locality);
		menSwitch = findViewById(R.id.menSwitch);
		womenSwitch = findViewById(R.id.womenSwitch);
		hookups = findViewById(R.id.hookups);
		friendship = findViewById(R.id.friendship);
		long_term  = findViewById(R.id.long_term);
		short_term  = findViewById(R.id.short_term);
		update   = findViewById(R.id.update);
		gender = findViewById(R.id.gender);
		divider    = findViewById(R.id.divider);
		dividerCities    = findViewById(R.id.dividerCities);
		change_photo = findViewById(R.id.change_photo);
		searchListView = findViewById(R.id.searchListView);
		citiesListView = findViewById(R.id.citiesListView);

		searchLoader = findViewById(R.id.searchLoader);

		listItems=new ArrayList<>();
		listItems.clear();

		citiesList=new ArrayList<>();
		citiesList.clear();

		// Both adapters use the same row layout and are backed by the list objects above, so
		// changes to listItems or citiesList show once the matching adapter is notified.
		adapter=new ArrayAdapter<>(this, R.drawable.search_list, listItems);
		citiesadapter=new ArrayAdapter<>(this, R.drawable.search_list, citiesList);

		searchListView.setAdapter(adapter);
		citiesListView.setAdapter(citiesadapter);


		// The stored birth date is expected as day/month/year; indexes 0, 1 and 2 below rely on
		// that order and on three parts being present.
		dobArray=Tia.userCRUD.getUser(SqlDatabaseHelper.USER_DOB).split("/");

		username.setText(Tia.userCRUD.getUser(SqlDatabaseHelper.USER_NAME));
		country.setText(Tia.userCRUD.getUser(SqlDatabaseHelper.USER_COUNTRY));
		email.setText(Tia.userCRUD.getUser(SqlDatabaseHelper.USER_EMAIL));
		locality.setText(Tia.userCRUD.getUser(SqlDatabaseHelper.USER_LOCALITY));
		// A bio stored as the text "null" (any case, trimmed) leaves the field empty.
		if(!Tia.userCRUD.getUser(SqlDatabaseHelper.USER_BIO).trim().equalsIgnoreCase("null"))
			bio.setText(Tia.userCRUD.getUser(SqlDatabaseHelper.USER_BIO));

		// Runs before the switch listeners below are attached, so setChecked here starts no
		// updates.
		setUpPrefs();
		setUpInterests();

		date.setOnClickListener(this);
		month_.setOnClickListener(this);
		year_.setOnClickListener(this);

		date.setText(dobArray[0]);

		try {
			// Normalises the stored month, e.g. "03" to 3 to "3", parses it as a month and shows
			// its short name, e.g. "Mar".
			month_.setText(monthName.format(monthParse.parse(Integer.toString(Integer.valueOf(dobArray[1])))));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		year_.setText(dobArray[2]);
		monthString=dobArray[1];

		// Gender code "1" selects spinner position 1 and "2" position 2; any other value keeps the
		// spinner's default selection.
		if(Tia.userCRUD.getUser(SqlDatabaseHelper.USER_GENDER).equalsIgnoreCase("1"))
			gender.setSelection(1);
		else if(Tia.userCRUD.getUser(SqlDatabaseHelper.USER_GENDER).equalsIgnoreCase("2")){
			gender.setSelection(2);
		}

		country.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {

				// Any non-blank text starts a country search; blank text hides the suggestions and
				// shows the divider again.
				if(sequence.toString().trim().length()>0) {
					Tia.userCRUD.searchCountry(ProfileUpdateActivity.this, sequence.toString(), listItems,
							adapter, searchListView);
				} else{
					divider.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable sequence) {

			}
		});

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("RedundantCast")
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {

				// This setText fires the country watcher above again with the chosen name.
				country.setText(l.getItemAtPosition(position).toString().trim());
				searchListView.setVisibility(View.GONE);
				divider.setVisibility(View.VISIBLE);


			}
		});

		locality.addTextChangedListener(new TextWatcher() {



			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {

				// Checked on every keystroke, so typing offline shows the internet error toast
				// each time.
				if(Tia.networkTools.checkConnectivity()) {

					// A search needs at least two non-space characters and searchable true; e.g.
					// "N" falls to the last branch, which hides the list and re-enables searching.
					if (sequence.toString().trim().length() >= 2 && searchable) {

						citiesadapter.clear();
						citiesListView.setVisibility(View.VISIBLE);

						searched=true;
						if(searched)
							new placeSuggestionProfileUpdate(ProfileUpdateActivity.this).execute();


					} else if(sequence.toString().trim().length()==0){
						citiesListView.setVisibility(View.GONE);
						searchLoader.setVisibility(View.GONE);

						citiesadapter.clear();
						citiesadapter.notifyDataSetChanged();

					}else {

						searched=false;
						citiesListView.setVisibility(View.GONE);
						searchLoader.setVisibility(View.GONE);
						citiesadapter.clear();

						searchable=true;
					}


				}else {

					Toast.makeText(ProfileUpdateActivity.this,
							ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
				}

			}



			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("RedundantCast")
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {

				// Cleared before setText so the watcher's resulting call takes its last branch
				// instead of searching for the city just chosen.
				searchable=false;

				locality.setText(l.getItemAtPosition(position).toString().trim());
				citiesListView.setVisibility(View.GONE);
				dividerCities.setVisibility(View.VISIBLE);
			}
		});

		// The full year goes to the deprecated constructor, which adds 1900; datePicked gets the
		// same offset, so their difference is still comparable. Calendar.MONTH is already 0-based.
		currentDate=new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		// stored month is 1-based, Date expects 0-based
		datePicked=new Date(Integer.valueOf(dobArray[2]),Integer.valueOf(dobArray[1]) - 1,Integer.valueOf(dobArray[0]));

		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(Tia.networkTools.checkConnectivity()) {

					// The spinner item "Select Gender" counts as no choice.
					if(!gender.getSelectedItem().toString().equalsIgnoreCase("Select Gender")) {

						// Compared with ConstantValues.AGE_LIMIT in whole years; e.g. 6575 days
						// between the dates gives 18.
						if (getDiffYears(currentDate, datePicked) >= ConstantValues.AGE_LIMIT) {
							new updateProfile(ProfileUpdateActivity.this).execute();

						} else {
							Toast.makeText(ProfileUpdateActivity.this, "You have to be Atleast 18yrs", Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(ProfileUpdateActivity.this, "Select Gender", Toast.LENGTH_SHORT).show();
					}



				} else {
					Toast.makeText(ProfileUpdateActivity.this,
							ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
				}				
			}
			
		});		
		
		menSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {

				// Checked: both on gives "3", men only "1"; unchecked with women still on gives
				// "2". Unchecking men while women is off is refused: the else branch re-checks the
				// switch, which calls this listener again with checked true, sets prefers to "1"
				// and starts an update.
				if(womenSwitch.isChecked() || checked){
					if(checked) {
						if (womenSwitch.isChecked())
							prefers = "3";
						else
							prefers = "1";
					} else if(womenSwitch.isChecked())
						prefers = "2";

					if (Tia.networkTools.checkConnectivity()) {

						new updateProfile(ProfileUpdateActivity.this).execute();


					} else {
						Toast.makeText(ProfileUpdateActivity.this,
								ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
					}
				} else{
					menSwitch.setChecked(true);
					Toast.makeText(ProfileUpdateActivity.this, "You have to select at least one Option", Toast.LENGTH_SHORT).show();
				}

			}
		});


		womenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {

				// Mirrors the men switch: both on gives "3", women only "2", women off with men on
				// "1"; re-checking women here also re-enters this listener and starts an update.
				if(menSwitch.isChecked() || checked) {

					if (checked) {
						if (menSwitch.isChecked())
							prefers = "3";

						else
							prefers = "2";
					} else if(menSwitch.isChecked())
						prefers = "1";

					if (Tia.networkTools.checkConnectivity()) {

						new updateProfile(ProfileUpdateActivity.this).execute();


					} else {
						Toast.makeText(ProfileUpdateActivity.this,
								ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
					}
				}else{
					womenSwitch.setChecked(true);
					Toast.makeText(ProfileUpdateActivity.this, "You have to select at least one Option", Toast.LENGTH_SHORT).show();
				}
			}		
		});
		

		hookups.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {


					// Each interest switch records its change locally (name plus code 1 to 4)
					// before trying the update; offline the local change stays and only a toast is
					// shown.
					if (checked)
						Tia.userCRUD.addInterests("Hookups","1");
					else {
						Tia.userCRUD.deleteInterest("Hookups");

					}
					if (Tia.networkTools.checkConnectivity()) {

						new updateProfile(ProfileUpdateActivity.this).execute();


					} else {
						Toast.makeText(ProfileUpdateActivity.this,
								ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
					}

			}
		});

		friendship.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {

				if(checked)
					Tia.userCRUD.addInterests("Meet New Friends","2");
				else{
					Tia.userCRUD.deleteInterest("Meet New Friends");

				}
				if (Tia.networkTools.checkConnectivity()) {

					new updateProfile(ProfileUpdateActivity.this).execute();


				} else {
					Toast.makeText(ProfileUpdateActivity.this,
							ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
				}
			}
		});

		short_term.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {

				if(checked)
					Tia.userCRUD.addInterests("Short Term Dating","3");
				else{
					Tia.userCRUD.deleteInterest("Short Term Dating");

				}
				if (Tia.networkTools.checkConnectivity()) {

					new updateProfile(ProfileUpdateActivity.this).execute();


				} else {
					Toast.makeText(ProfileUpdateActivity.this,
							ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
				}
			}
		});

		long_term.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if(checked)
					Tia.userCRUD.addInterests("Long Term Dating","4");
				else{
					Tia.userCRUD.deleteInterest("Long Term Dating");

				}
				if (Tia.networkTools.checkConnectivity()) {

					new updateProfile(ProfileUpdateActivity.this).execute();


				} else {
					Toast.makeText(ProfileUpdateActivity.this,
							ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}


	public int getDiffYears(Date first, Date last) {

		// Positive when last is before first; a later last gives a negative result and fails the
		// age check.
		long diff = first.getTime() - last.getTime();

		// The cast applies to the day count, then integer division by 365 ignores leap days: 6574
		// days gives 18, 6569 gives 17.
		return (int) TimeUnit.MILLISECONDS.toDays(diff) / 365;
	}

	/**
	 * Set in onCreate from the stored day/month/year string.
	 */
	String[] dobArray=null;

	public void openCalendar(){

		// The picker opens at today's date from calendar, not at the stored birth date.
		DatePickerDialog datePickerDialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

				try {

					// The picker's month is 0-based, so 2 becomes "3", which formats as "Mar".
					Log.d("Month_",  monthName.format(monthParse.parse(Integer.toString(month+1))));


					date.setText(Integer.toString(dayOfMonth));
					month_.setText(monthName.format(monthParse.parse(Integer.toString(month+1))));
					monthString=Integer.toString(month+1);
					year_.setText(Integer.toString(year));

					// The picker month is already 0-based and goes to Date unchanged, unlike the
					// stored month in onCreate.
					datePicked=new Date(year,month,dayOfMonth);

				} catch (Exception e) {

				}

			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),  calendar.get(Calendar.DATE) );

		datePickerDialog.show();

	}

	public void setUpPrefs(){
		try {

			// Same codes as prefers; any other value, or an exception while reading, leaves both
			// switches as the layout set them.
			if (Tia.userCRUD.getUser(SqlDatabaseHelper.USER_PREFERENCES).equalsIgnoreCase("1")) {
				menSwitch.setChecked(true);
				womenSwitch.setChecked(false);
			} else if (Tia.userCRUD.getUser(SqlDatabaseHelper.USER_PREFERENCES).equalsIgnoreCase("2")) {
				menSwitch.setChecked(false);
				womenSwitch.setChecked(true);
			} else if (Tia.userCRUD.getUser(SqlDatabaseHelper.USER_PREFERENCES).equalsIgnoreCase("3")) {
				menSwitch.setChecked(true);
				womenSwitch.setChecked(true);

			}

		} catch(Exception e){}
	}

	public void setUpInterests(){

		// These names must match the ones the interest listeners pass to addInterests.
		String[] array={"Hookups", "Meet New Friends","Short Term Dating","Long Term Dating"};
		String[] list=Tia.userCRUD.getInterests();

		// Clears all four switches first so only names returned by getInterests end up checked.
		resetInterests();

		for(int i=0;i<array.length;i++) {

			// contains matches names exactly; the equalsIgnoreCase checks then only choose which
			// switch the name belongs to.
			if (Arrays.asList(list).contains(array[i])) {
				if (array[i].equalsIgnoreCase(array[0])) {
					hookups.setChecked(true);

				} else if (array[i].equalsIgnoreCase(array[1])) {
					friendship.setChecked(true);
				}
				else if (array[i].equalsIgnoreCase(array[2])) {
					short_term.setChecked(true);
				}
				else if (array[i].equalsIgnoreCase(array[3])) {
					long_term.setChecked(true);
				}
			}
		}

	}

	public void resetInterests(){

		hookups.setChecked(false);
		friendship.setChecked(false);
		short_term.setChecked(false);
		long_term.setChecked(false);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without inflating a menu here.
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()){

			// The Up arrow closes the activity.
			case android.R.id.home:
				finish();
				break;

			// Offline, the save item shows the internet error toast.
			case R.id.save:

				if(Tia.networkTools.checkConnectivity()){

				}else {
					Toast.makeText(ProfileUpdateActivity.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
				}

				break;
		}
		// super is called for every item, including after finish().
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {

		// Only the cropper's result is handled; on RESULT_OK imageUri keeps the cropped image's
		// Uri.
		if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult result = CropImage.getActivityResult(data);

			if (resultCode == RESULT_OK){
				imageUri=result.getUri();

				try {

					if(Tia.networkTools.checkConnectivity()) {



					} else {

						Toast.makeText(ProfileUpdateActivity.this,
								ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {

					e.printStackTrace();
				}


			}

			else if(resultCode==CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

				// On the cropper's error code the error is printed and a toast shown; any other
				// result code, such as a cancel, shows "No photo selected".
				Exception error = result.getError();
				error.printStackTrace();

				Toast.makeText(ProfileUpdateActivity.this,
						"Could not select photo", Toast.LENGTH_SHORT).show();

			}else{
				Toast.makeText(ProfileUpdateActivity.this,
						"No photo selected", Toast.LENGTH_SHORT).show();
			}
		}
	}


	@Override
	public void onClick(View v) {
		// The day, month and year fields all open the same picker, which sets all three together.
		switch (v.getId()) {
			case R.id.date:

				openCalendar();
				break;

			case R.id.month:

				openCalendar();
				break;

			case R.id.year:

				openCalendar();
				break;

		}

	}
}
