/*
 * Runs as a started background service that reads the device position and sends it through
 * Tia.userCRUD.addLocation. onCreate connects a Play services fused location client and registers
 * with the platform LocationManager. It also starts a background thread whose handler serves each
 * start request. For each onStartCommand, the handler calls trackLocation, which tries the fused
 * client's last location and then the network provider's, stores the coordinates in static lat and
 * lng, and posts the data. The handler then calls stopSelf with that request's start id.
 */
package com.lorvalor.tia.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.lorvalor.tia.Tia;

import java.text.DateFormat;
import java.util.TimeZone;

public class LocationBackgroundService extends Service implements LocationListener, com.google.android.gms.location.LocationListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{



    LocationManager locationManager;
    LocationRequest mLocationRequest;
    public GoogleApiClient mGoogleApiClient;
    /**
     * These feed the fused LocationRequest; the platform request made in onCreate uses its own
     * 15000 ms and 1 m values instead.
     */
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    private static int FATEST_INTERVAL = 5000; // 5 sec
    private static int DISPLACEMENT = 10; // 10 meters
    /**
     * Start at 0 and are set by trackLocation before each send; they are reset to 0 if reading the
     * coordinates or sending them throws.
     */
    public static double lat = 0;
    public static double lng = 0;

    // Debug tag
    private final String DEBUG_TAG = "UpdateLocation::Service";

    Location mLastLocation;
    Location location = null;
    private LocationManager mgr;

    /*
     * Handler and Looper implementation for running the service.
     */
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    private String best;





    /**
     * Registers this service for both connection callbacks and starts an asynchronous connect,
     * then builds the request so that startLocationUpdates has one to pass.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        //Connect to once created
        mGoogleApiClient.connect();
        createLocationRequest();

    }

    protected void createLocationRequest(){
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);

    }

    @SuppressLint("MissingPermission")
    protected void startLocationUpdates(){
        try{
            // Any exception from the request, for instance if the client has not finished
            // connecting, is logged, and the method returns normally.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mLocationRequest, this);

        }catch (Exception e){

            Log.d("LOCATION_MSG",e.getMessage());
        }

    }

    protected void stopLocationUpdates(){
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Rebuilds a request with the same settings as createLocationRequest once connected; it
        // does not start updates itself.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects with the same client whenever the connection is suspended.
        mGoogleApiClient.connect();
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChanged(Location location) {

        // The delivered fix is replaced straight away by the fused client's last location, so
        // mLastLocation holds whatever that call returns, possibly null.
        mLastLocation = location;
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        // Runs once per service instance, before any onStartCommand, so the client, handler and
        // provider are ready when the first start request is handled.
        buildGoogleApiClient();
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Log.d(DEBUG_TAG, ">>>onCreate()");

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        mgr = (LocationManager) getSystemService(LOCATION_SERVICE);

        // building the provider string to know which location provider to use
        Criteria criteria = new Criteria();
        // Passing true restricts the choice to enabled providers; best may be null when none
        // qualifies, and the later calls on it sit inside try blocks.
        best = mgr.getBestProvider(criteria, true);

        try {
            // Requires at least ACCESS_COARSE_LOCATION permission
            mgr.requestLocationUpdates(best, 15000L, 1, LocationBackgroundService.this);

        } catch (Exception ex) {}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request is queued to the background handler with its start id in arg1, so the
        // later stopSelf call stops the service only if no newer start has arrived.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);

        Log.d(DEBUG_TAG, ">>>onStartCommand()");

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Handles start requests on the service's background looper.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void handleMessage(Message msg) {

            // Runs on the background thread: the provider's last location goes to trackLocation,
            // and the returned text is wrapped in a MakeToast posted to this same handler. Any
            // exception is only logged and skips stopSelf for this start id.
            try {
                // Getting current location information from the above location manager
                Location loc = mgr.getLastKnownLocation(best);
                mServiceHandler.post(new MakeToast(trackLocation(loc)));

                // stop the service for this start request once the job is done
                stopSelf(msg.arg1);

            }catch (Exception e){

                Log.d("SERVICE_ERROR_ANOTHER",e.getMessage());
            }

        }
    }

    /**
     * Releases the platform updates requested in onCreate and the handler thread.
     */
    @Override
    public void onDestroy() {
        Log.d(DEBUG_TAG, ">>>onDestroy()");
        mgr.removeUpdates(this);
        mServiceLooper.quit();
    }

    /*
     * Reads the last known location and sends it to the user record.
     */
    @SuppressLint("MissingPermission")
    private String trackLocation(Location loc){
        // The fused client's last location is preferred and the platform network provider is the
        // fallback. Coordinates are sent as strings with "0" as the third argument, for example
        // 12.5 becomes "12.5". The same fixed text is returned on every path.
        Log.d("LOCATION_SYNC2","SENDING");

        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // Fused updates are started before the null check and removed only on the successful send
        // below.
        startLocationUpdates();
        if (mLastLocation != null){
            try {
                lat = mLastLocation.getLatitude();
                lng = mLastLocation.getLongitude();

                Tia.userCRUD.addLocation(Double.toString(lat), Double.toString(lng), "0");


                stopLocationUpdates();
            } catch (Exception e){
                lat = 0.0;
                lng = 0.0;

            }
        } else {
            try {
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e){

            }
            // If neither source has a location, lat and lng keep their previous values and nothing
            // is sent.
            if (location != null){
                try {
                    lat = location.getLatitude();
                    lng = location.getLongitude();

                    Tia.userCRUD.addLocation(Double.toString(lat), Double.toString(lng), "0");

                } catch (Exception e){
                    lat = 0.0;
                    lng = 0.0;

                }

            }
        }

        return "Location currently unavailable.";

    }

    private class MakeToast implements Runnable {
        String txt;

        public MakeToast(String text) {
            txt = text;
        }

        @Override
        public void run() {
        }
    }

    /*
     * Helper method to return date-time format
     */
    private String parseTime(long timestamp) {
        // Formats a millisecond timestamp as a medium-length time of day in the fixed GMT-4 zone,
        // regardless of the device time zone.
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT-4"));

        return timeFormat.format(timestamp);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through start
        // requests.
        return null;
    }

    @Override
    public void onProviderDisabled(String provider) {
        // The provider callbacks only log; they do not change the chosen provider or the
        // registered updates.
        Log.w(DEBUG_TAG, ">>>provider disabled: " + provider);

    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.w(DEBUG_TAG, ">>>provider enabled: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
        Log.w(DEBUG_TAG, ">>>provider status changed: " + provider);

    }
}
