package com.lorvalor.tia;

import com.lorvalor.tia.database.SqlDatabaseHelper;

/** The app as tests run it: each test gets a fresh database. */
public class TestTia extends Tia {
    @Override
    public void onCreate() {
        SqlDatabaseHelper.sInstance = null;
        super.onCreate();
    }
}
