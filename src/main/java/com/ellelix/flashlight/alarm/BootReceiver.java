/*
 * Starts AlarmService with the CREATE_ALL action on whatever broadcast it receives, leaving all
 * reading and scheduling of alarms to that service.
 */
package com.ellelix.flashlight.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms set with AlarmManager are lost when the device restarts, so on BOOT_COMPLETED every
 * enabled alarm is scheduled again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AlarmService.class).setAction("CREATE_ALL"));
    }
}
