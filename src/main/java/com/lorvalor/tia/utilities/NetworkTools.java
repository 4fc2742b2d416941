/*
 * Reports whether the device has a connected active network, by asking the platform's
 * ConnectivityManager on each call.
 */
package com.lorvalor.tia.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online.
 */
public class NetworkTools {

	private final Context context;

	private NetworkTools(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a new instance. It keeps the application context, so the activity passed in
	 * is not held.
	 */
	public static NetworkTools getInstance(Context context) {
		return new NetworkTools(context.getApplicationContext());
	}

	public boolean checkConnectivity() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which is read as offline, and AppStartTest checks this by
		// clearing it.
		return info != null && info.isConnected();
	}
}
