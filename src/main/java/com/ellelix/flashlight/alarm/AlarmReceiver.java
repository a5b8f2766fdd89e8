/*
 * Handles a scheduled alarm broadcast: it takes a wake lock through WakeLocker and starts the
 * default alarm ringtone. The ringtone is kept in AlarmService's static field so a later CANCEL
 * can stop it. It then opens RunAlarm for the alarm id carried by the broadcast.
 */
package com.ellelix.flashlight.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        long alarmId = intent.getLongExtra("alarmId", 0);
        WakeLocker.acquireWakeLock(context);
        AlarmService.ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		AlarmService.ringtone.play();
        Intent alarmActiveIntent = new Intent(context, RunAlarm.class);
        alarmActiveIntent.putExtra("alarmId", alarmId);
        // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TASK
        // together with it starts RunAlarm in a task cleared of earlier activities.
        alarmActiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(alarmActiveIntent);
    }
}
