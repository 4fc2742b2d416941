package com.lorvalor.tia;

import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.utilities.ConstantValues;

import stubserver.ApiServer;

/** The app as tests run it: each test gets a fresh database and a fresh stub server, which BASE_URL points at. */
public class TestTia extends Tia {
    public static ApiServer server;

    @Override
    public void onCreate() {
        SqlDatabaseHelper.sInstance = null;
        try {
            if (server != null) server.stop();
            server = ApiServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ConstantValues.BASE_URL = server.baseUrl();
        super.onCreate();
    }
}
