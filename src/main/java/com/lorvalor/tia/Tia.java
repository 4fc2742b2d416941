/*
 * Sets up process-wide shared objects and a repeating background alarm when the app process
 * starts. onCreate stores the database helper, network helper, form helper, the opened
 * SQLiteDatabase, the CRUD objects and Utilities in public static fields, which other classes then
 * read directly. These fields are null until onCreate has run. addLocation then schedules a
 * wake-up alarm that repeatedly broadcasts to AlarmReceiver.
 */
package com.lorvalor.tia;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import androidx.multidex.MultiDex;

import com.lorvalor.tia.database.ChoiceCRUD;
import com.lorvalor.tia.database.DbFunctions;
import com.lorvalor.tia.database.UserCRUD;
import com.lorvalor.tia.database.fcmCRUD;
import com.lorvalor.tia.location.AlarmReceiver;
import com.lorvalor.tia.utilities.FormFunctions;
import com.lorvalor.tia.utilities.NetworkTools;
import com.lorvalor.tia.utilities.Utilities;

public class Tia extends Application {

	public static DbFunctions dbFunctions;
	public static NetworkTools networkTools;
	public static FormFunctions formFunctions;

	public static SQLiteDatabase database;

	public static UserCRUD userCRUD;
	public static fcmCRUD fcmCRUD;
	public static ChoiceCRUD choiceCRUD;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed here because attachBaseContext runs before onCreate, so the extra
		// dex files are loaded before any of the classes used in onCreate.
		MultiDex.install(this);
	}

	public static Utilities utilities;

	@Override
	public void onCreate() {
		super.onCreate();
		dbFunctions = DbFunctions.getInstance(getApplicationContext());
		networkTools = NetworkTools.getInstance(getApplicationContext());
		formFunctions = FormFunctions.getInstance();
		// The database is opened once and kept in a static field for the life of the process; the
		// CRUD objects created below are made after it is open.
		database = dbFunctions.open();
		userCRUD = new UserCRUD();
		choiceCRUD = new ChoiceCRUD();
		utilities = new Utilities(this);
		fcmCRUD = new fcmCRUD();
		addLocation();
	}
	private void addLocation(){
		try {
			Intent alarmIntent = new Intent(this, AlarmReceiver.class);
			AlarmManager manager = (AlarmManager)  this.getSystemService(this.ALARM_SERVICE);
			// 1000 * 60 = 60,000 ms, so the alarm repeats about once a minute.
			int interval = 1000 * 60;
			SystemClock.elapsedRealtime();
			// The first trigger time is 60,000 ms of elapsed realtime since boot, so on a running
			// device it is already in the past and the alarm fires at the next inexact slot.
			// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
			// process start, so AlarmManager replaces the earlier alarm instead of adding another.
			manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,interval,interval, PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		}catch (Exception e) {

		}
	}


}
