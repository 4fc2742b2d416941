package com.lorvalor.tia.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvalor.tia.services.AddLocationService;

/**
 * Woken by the repeating alarm that Tia sets: reads the device's position and uploads the stored ones.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LocationBackgroundService.class));
        context.startService(new Intent(context, AddLocationService.class));
    }
}
