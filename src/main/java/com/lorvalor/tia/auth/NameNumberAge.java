/*
 * Registration screen that collects name, phone number, birthday, gender, country and locality,
 * then submits them through the stepOne task. onCreate binds the views, attaches a country search
 * that fills listItems through Tia.userCRUD and a locality search that launches placeSuggestion,
 * builds the Google API client and then tries to prefill locality and country from the device
 * location via Geocoder. The views, lists, adapters and search flags are public static, so they
 * are reachable without an instance and shared across every instance of this screen. The next
 * button runs a chain of checks in order: all fields filled, phone format, birthday picked,
 * minimum age, location fields, gender, connectivity.
 */
package com.lorvalor.tia.auth;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.async.placeSuggestion;
import com.lorvalor.tia.async.stepOne;
import com.lorvalor.tia.utilities.ConstantValues;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NameNumberAge extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,LocationListener {
    public static EditText name;
    LinearLayout next;
    public static EditText date,phoneNumber;
    public static EditText month_;
    public static EditText year_;
    public static Spinner gender;
    public static EditText countryName;
    public static EditText locality;
    /**
     * The two formats turn a 1-based month number into its short name: "MM" parses "3" as March
     * and "MMM" prints it in the default locale, e.g. "Mar".
     */
    SimpleDateFormat monthName = new SimpleDateFormat("MMM");
    SimpleDateFormat monthParse = new SimpleDateFormat("MM");
    /**
     * Stays null until the date picker's callback succeeds; onClick refuses to continue while it
     * is null.
     */
    Date datePicked = null;
    Date currentDate = null;
    Calendar calendar = Calendar.getInstance();
    public static String monthString;

    @SuppressLint("ResourceType")
    protected void onCreate(Bundle dBundle){
        super.onCreate(dBundle);
        setContentView(R.layout.name_number_age);
        // Every getSupportActionBar call assumes the activity theme provides an action bar;
        // otherwise these lines throw.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4fc5cf")));
        phoneNumber = (EditText)findViewById(R.id.phoneNumber);
        name = (EditText)findViewById(R.id.name);
        next = (LinearLayout)findViewById(R.id.next);
        date = (EditText)findViewById(R.id.date);
        month_ = (EditText)findViewById(R.id.month);
        year_ = (EditText)findViewById(R.id.year);
        countryName = (EditText)findViewById(R.id.countryName);
        locality = (EditText)findViewById(R.id.locality);
        gender = (Spinner)findViewById(R.id.gender);
        divider = findViewById(R.id.divider);
        dividerCities = findViewById(R.id.dividerCities);
        searchLoader = (ProgressBar)findViewById(R.id.searchLoader);
        searchListView = (ListView)findViewById(R.id.searchListView);
        citiesListView = (ListView)findViewById(R.id.citiesListView);
        // Populates country data through Tia.userCRUD before the search box can be typed into.
        Tia.userCRUD.addCountries();
        listItems = new ArrayList<>();
        listItems.clear();
        citiesList = new ArrayList<>();
        citiesList.clear();
        // The item layout is passed as a drawable resource id, which is what the ResourceType
        // suppression on onCreate covers; both adapters share it.
        adapter = new ArrayAdapter<String>(this, R.drawable.search_list, listItems);
        citiesadapter = new ArrayAdapter<String>(this, R.drawable.search_list, citiesList);
        searchListView.setAdapter(adapter);
        citiesListView.setAdapter(citiesadapter);
        date.setOnClickListener(this);
        month_.setOnClickListener(this);
        year_.setOnClickListener(this);
        // Any non-blank text triggers a country search that writes into listItems and refreshes
        // adapter; clearing the text hides the suggestion list and shows the divider again.
        countryName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.toString().trim().length()>0){
                    Tia.userCRUD.searchCountry(NameNumberAge.this,charSequence.toString(),listItems,adapter,searchListView);
                }else{
                    divider.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Setting the text here fires the country watcher again with the chosen name.
                countryName.setText(adapterView.getItemAtPosition(i).toString().trim());
                searchListView.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            }
        });
        locality.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Without connectivity no suggestion work happens and only a toast is shown, on
                // every keystroke.
                if(Tia.networkTools.checkConnectivity()){
                    // A search starts only for at least 2 non-blank characters while searchable is
                    // true. Picking a suggestion sets searchable to false before setText, so that
                    // setText lands in the else branch, hides the list and re-enables searchable
                    // instead of starting another search; the next keystroke searches again.
                    if(charSequence.toString().trim().length()>=2&&searchable){
                        citiesadapter.clear();
                        citiesListView.setVisibility(View.VISIBLE);
                        searched = true;
                        if(searched){
                            new placeSuggestion(NameNumberAge.this).execute();
                        }
                    }else{
                        // Empty text also calls notifyDataSetChanged so the cleared list redraws;
                        // the non-empty short case only clears.
                        if(charSequence.toString().trim().length()==0){
                            citiesListView.setVisibility(View.GONE);
                            searchLoader.setVisibility(View.GONE);
                            citiesadapter.clear();
                            citiesadapter.notifyDataSetChanged();
                        }else{
                            searched = false;
                            citiesListView.setVisibility(View.GONE);
                            searchLoader.setVisibility(View.GONE);
                            citiesadapter.clear();
                            searchable = true;
                        }
                    }
                }else{
                    Toast.makeText(NameNumberAge.this, ConstantValues.ERROR_INTERNET,Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });
        citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                searchable = false;
                locality.setText(adapterView.getItemAtPosition(i).toString().trim());
                citiesListView.setVisibility(View.GONE);
                dividerCities.setVisibility(View.VISIBLE);
            }
        });
        // Order matters: getLocation reads mGoogleApiClient, so the client must be built first.
        buildGoogleApiClient();
        getLocation();

        if(Tia.utilities.getPhoneNumber()!=null){
            phoneNumber.setText(Tia.utilities.getPhoneNumber());
        }
        try{
            // Each getAddress call runs its own geocoder lookup, so the address is resolved twice
            // here. When location is unavailable, lat and lng still hold 0.0 or a value left in
            // the static fields by an earlier instance.
            if(getAddress(lat,lng)!=null){
                locality.setText(getAddress(lat,lng).getLocality());
                countryName.setText(getCountry(lat,lng));
                fromDevice = true;
            }else{
                fromDevice = false;
            }
        }catch(Exception e){
            fromDevice = false;
        }

        // The setText calls above fire both text watchers, which may show suggestion lists; when
        // the values came from the device those lists are hidden again.
        if(fromDevice){
            searchListView.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            citiesListView.setVisibility(View.GONE);
            dividerCities.setVisibility(View.VISIBLE);
        }

        next.setOnClickListener(this);
        // Built with the same year-based Date constructor as datePicked in openCalendar, so both
        // carry the same year offset and their difference in getDiffYears stays correct.
        currentDate = new Date(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
    }
    //*********************GOOGLE API CLIENT*******************************************************
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    /**
     * Together with UPDATE_INTERVAL and DISPLACEMENT this shapes the request in
     * createLocationRequest and onConnected: updates every 10 s, no faster than every 5 s, high
     * accuracy, only after 10 m of movement.
     */
    private static int FATEST_INTERVAL = 5000; // 5 sec
    private static int DISPLACEMENT = 10; // 10 meters
    Location mLastLocation;
    LocationRequest mLocationRequest;
    public GoogleApiClient mGoogleApiClient;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    //***********************************************************************************************
    private boolean mRequestingLocationUpdates = false;
    LocationManager locationManager;
    Location location  = null;
    //***********************************************************************************************
    public static double lat,lng;
    boolean fromDevice = false;
    public static ListView searchListView;
    public static ListView citiesListView;
    public static ArrayList<String> listItems;
    public static ArrayList<String> citiesList = null;
    public static ArrayAdapter<String> adapter;
    public static ArrayAdapter<String> citiesadapter;
    /**
     * connect is asynchronous, so the client may not yet be connected when getLocation runs right
     * after this in onCreate.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        mGoogleApiClient.connect();
        createLocationRequest();
    }
    public static View divider;
    public static View dividerCities;
    /**
     * Gate for the locality search; see the watcher in onCreate for how it toggles around a
     * suggestion pick.
     */
    public static boolean searchable =  true;
    public static ProgressBar searchLoader;
    public static boolean searched = false;
    @SuppressLint("MissingPermission")
    public void getLocation(){
        if(Tia.networkTools.checkConnectivity()){
            if(Tia.utilities.locationEnabled(NameNumberAge.this)){
                // The fused provider's cached fix is tried first; updates are requested
                // immediately and removed once that fix has been read.
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                startLocationUpdates();
                if (mLastLocation != null) {
                    try{
                        lat = mLastLocation.getLatitude();
                        lng = mLastLocation.getLongitude();
                        stopLocationUpdates();
                    }catch(Exception e){
                        Toast.makeText(NameNumberAge.this,ConstantValues.LOCATION_ERROR,Toast.LENGTH_SHORT).show();
                        lat =  0.0;
                        lng =  0.0;
                    }
                } else {
                    // Fallback when the fused provider has no fix: the network provider's last
                    // known location. Any exception here leaves location unchanged, possibly null.
                    try {
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }catch (Exception e){}
                    if (location != null) {
                        try{
                            lat = location.getLatitude();
                            lng = location.getLongitude();
                        }catch(Exception e){
                            lat =  0.0;
                            lng =  0.0;
                        }

                    }
                }
                // Fills only the locality; a null address throws inside the try and leaves the
                // field as it was.
                try{
                    locality.setText(getAddress(lat,lng).getLocality());
                }catch(Exception e){}

            }
        }else{
            Toast.makeText(NameNumberAge.this, ConstantValues.ERROR_INTERNET,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the first geocoder match or null; an empty result makes get(0) throw, which the
     * broad catch turns into null, as with I/O failures.
     */
    public Address getAddress(double lat, double lng) {
        if(Tia.utilities.locationEnabled(NameNumberAge.this)){
            Geocoder geocoderCurrent = new Geocoder(NameNumberAge.this, Locale.getDefault());
            try {
                List<Address> addresses = geocoderCurrent.getFromLocation(lat, lng, 1);
                return addresses.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }
    /**
     * Same lookup as getAddress but returns only the country name, and catches only IOException,
     * so an empty result list escapes to the caller.
     */
    public String getCountry(double lat,double lng){
        if(Tia.utilities.locationEnabled(NameNumberAge.this)){
            Geocoder geocoderCurrent = new Geocoder(NameNumberAge.this, Locale.getDefault());
            List<Address> addresses;
            try {
                addresses = geocoderCurrent.getFromLocation(lat,lng, 1);
                return addresses.get(0).getCountryName();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }
    /**
     * Builds the request used by startLocationUpdates; onConnected later replaces it with an
     * identical one.
     */
    @SuppressLint("RestrictedApi")
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }
    @SuppressLint("MissingPermission")
    protected void startLocationUpdates() {
        try{
            // Failures are only logged, so getLocation proceeds with whatever cached fix it
            // already has.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,mLocationRequest,this);
        }catch(Exception e){
            Log.d("LOCATION_MSG",e.getMessage());
        }
    }
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,this);
    }
    //*********************************************************************************************
    // Whole years between two dates, counted as 365-day blocks
    public int getDiffYears(Date first, Date last) {
        // first is expected to be the later date; onClick passes currentDate first and datePicked
        // second.
        long diffInMillisec = first.getTime() - last.getTime();
        int dayCount = (int) TimeUnit.MILLISECONDS.toDays(diffInMillisec);
        return dayCount / 365;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        // The up arrow enabled in onCreate simply closes this screen before passing the item on.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.next:
                // monthString is only set by the date picker, so null here means no date was
                // chosen through the dialog.
                if(!Tia.formFunctions.hasValue(phoneNumber,name,date,month_,year_,countryName,locality)||monthString==null){
                    Toast.makeText(NameNumberAge.this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR,Toast.LENGTH_SHORT).show();
                }else{
                    if(Patterns.PHONE.matcher(phoneNumber.getText().toString()).matches()){
                        if(datePicked==null||currentDate==null){
                            Toast.makeText(NameNumberAge.this, "Enter your Birthday",Toast.LENGTH_SHORT).show();
                        }else{
                            // Age is compared in whole 365-day blocks against
                            // ConstantValues.AGE_LIMIT; the failure toast hard-codes 18
                            // independently of that constant.
                            if(getDiffYears(currentDate,datePicked)>=ConstantValues.AGE_LIMIT){
                                // An empty locality triggers a location lookup that can fill the
                                // field but never submits; the user must press next again once it
                                // is filled.
                                if(locality.getText().toString().trim().length()==0){
                                    if(Tia.utilities.locationEnabled(NameNumberAge.this)){
                                        if(Tia.networkTools.checkConnectivity()){
                                            getLocation();
                                            if(getAddress(lat,lng)!=null){
                                                locality.setText(getAddress(lat,lng).getLocality());
                                            }
                                        }else{
                                            Toast.makeText(NameNumberAge.this, ConstantValues.ERROR_INTERNET,Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }else{
                                    // Likewise an empty country is filled from the location and
                                    // the press ends there; submission happens only with both
                                    // location fields set and a gender other than the placeholder.
                                    if(countryName.getText().toString().trim().length()==0){
                                        if(Tia.networkTools.checkConnectivity()){
                                            getLocation();
                                            if(getAddress(lat,lng)!=null){
                                                countryName.setText(getCountry(lat,lng));
                                            }
                                        }else{
                                            Toast.makeText(NameNumberAge.this, ConstantValues.ERROR_INTERNET,Toast.LENGTH_SHORT).show();
                                        }
                                    }else if(gender.getSelectedItem().toString().equalsIgnoreCase("Select Gender")){
                                        Toast.makeText(NameNumberAge.this, "Select Gender",Toast.LENGTH_SHORT).show();
                                    }else{
                                        if(Tia.networkTools.checkConnectivity()){
                                            new stepOne(this).execute();
                                        }else{
                                            Toast.makeText(NameNumberAge.this, ConstantValues.ERROR_INTERNET,Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }else{
                                Toast.makeText(NameNumberAge.this, "You have to be Atleast 18yrs",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else{
                        Toast.makeText(NameNumberAge.this, "Phone looks Invalid",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Date, month and year fields all open the same picker, which sets all three at once.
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
   public void openCalendar(){
        DatePickerDialog datePickerDialog;
        // The picker starts on today's date, using the calendar captured when the activity was
        // created.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                try{
                    // DatePicker months are 0-based, hence month+1: picking index 2 logs and shows
                    // "Mar" and stores monthString "3".
                    Log.d("Month_",monthName.format(monthParse.parse(Integer.toString(month+1))));
                    date.setText(Integer.toString(day));
                    month_.setText(monthName.format(monthParse.parse(Integer.toString(month+1))));
                    monthString =  Integer.toString(month+1);
                    year_.setText(Integer.toString(year));
                    // If formatting the month throws, the fields set before it keep their new
                    // values while datePicked and monthString are left unchanged.
                    datePicked = new Date(year,month,day);
                }catch(Exception e){}
           }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
   }
    /**
     * Maps the spinner text to a code: "Male" gives "1", "Female" gives "2", anything else,
     * including the placeholder, gives null.
     */
    public static String getGender(Spinner spinner){
        if(spinner.getSelectedItem().toString().equalsIgnoreCase("Male")){
            return "1";
        }else if(spinner.getSelectedItem().toString().equalsIgnoreCase("Female")){
            return "2";
        }else{
            return null;
        }
    }
    //***************************GOOGLE MAP API**************************************************
    private GoogleMap mMap;

    @Override
    public void onMapReady(GoogleMap googleMap) {}
    //************************GOOGLE API CLIENT**************************************************
    @Override
    protected void onStart() {
        super.onStart();
        // Guarded because onStart can run before onCreate has built the client in a failed setup;
        // connecting an already-connected client is harmless.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // No null check here, unlike onStart, so this assumes onCreate reached
        // buildGoogleApiClient.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // fromDevice is read only inside onCreate, which finishes before onResume, so this reset
        // does not affect the prefill.
        fromDevice = false;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Rebuilds the same request as createLocationRequest once the client connects; it does not
        // start updates.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }
    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away whenever the connection is suspended.
        mGoogleApiClient.connect();
    }
    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChanged(Location location) {
        // The delivered location is stored and then replaced by the fused provider's cached fix;
        // lat and lng are not updated here.
        mLastLocation = location;
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}
}
