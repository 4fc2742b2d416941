package com.lorvalor.tia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's database, which SqlDatabaseHelper creates.
 */
public class DbFunctions {

	private final SqlDatabaseHelper helper;

	private DbFunctions(Context context) {
		helper = SqlDatabaseHelper.getInstance(context);
	}

	public static DbFunctions getInstance(Context context) {
		return new DbFunctions(context);
	}

	public SQLiteDatabase open() {
		return helper.getWritableDatabase();
	}
}
