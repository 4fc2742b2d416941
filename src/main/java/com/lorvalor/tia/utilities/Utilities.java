/*
 * Each helper asks a system service or the content resolver and turns a missing answer into null
 * or a fallback. locationEnabled and getRealPathFromUri use the Context passed to them, not the
 * stored one. toCurrencyFormat is static and needs no instance.
 */
package com.lorvalor.tia.utilities;

import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;

/**
 * Device helpers: the phone's own number, whether location is on, and file paths of picked images.
 */
public class Utilities {

	private final Context context;

	public Utilities(Context context) {
		this.context = context;
	}

	/** The SIM's number, or null when it is unknown or not permitted. */
	@SuppressWarnings("MissingPermission")
	public String getPhoneNumber() {
		// Without the phone permission the platform throws SecurityException, and that becomes
		// null.
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = manager.getLine1Number();
			// An empty number is reported the same as no number.
			return number == null || number.isEmpty() ? null : number;
		} catch (SecurityException e) {
			return null;
		}
	}

	public boolean locationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider is enough, so network location alone counts as enabled.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public String getRealPathFromUri(Uri uri, Context context) {
		// A file: URI already carries the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// This queries the media store's DATA column. Try-with-resources closes the cursor on
		// every exit, and any exception falls through to the fallback.
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
		}
		return uri.getPath();
	}

	public static String toCurrencyFormat(int amount) {
		// The format adds grouping and two decimals: 1250 gives "KES 1,250.00" and 40 gives "KES
		// 40.00". Since the input is an int, the decimals are always 00.
		return ConstantValues.SHILLINGS + " " + new DecimalFormat("#,##0.00").format(amount);
	}
}
