/*
 * Turns alarm requests into AlarmManager calls. onHandleIntent copies the extras into fields.
 * CREATE_ALL then schedules every enabled row from the database, while CREATE and CANCEL act on
 * the single alarm described by those fields. Each alarm is a broadcast PendingIntent to
 * AlarmReceiver whose request code is the alarm id cast to int, so scheduling and cancelling the
 * same id refer to the same pending intent. The static ringtone is started by AlarmReceiver and
 * stopped by CANCEL.
 */
package com.ellelix.flashlight.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.os.Build;

import java.util.Calendar;
import java.util.List;

public class AlarmService extends IntentService {
    
	/**
	 * Filled from the current intent's extras in onHandleIntent; IntentService handles one intent
	 * at a time on its worker thread.
	 */
	int hour, minute;
	Long alarmId;
    public static Ringtone ringtone;
	String repeat, source;
    /**
     * Actions that onHandleIntent passes on to handleAction; any other action string is ignored.
     */
    private IntentFilter actionFilter = new IntentFilter();
    
    public AlarmService(){
        super("AlarmService");
        actionFilter.addAction("CREATE");
        actionFilter.addAction("CREATE_ALL");
        actionFilter.addAction("CANCEL");
        actionFilter.addAction("EDIT");
    }

    /**
     * Reads the enabled alarms and closes the DAO before scheduling, then schedules each alarm
     * exactly as handleAction's CREATE does, using the row's own hour, minute and repeat.
     */
    private void scheduleAll(){
        List<Alarm> list;
        AlarmDao dao = new AlarmDao(this);
        dao.open();
        list = dao.getEnabledAlarms();
        dao.close();

        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        for(int i = 0; i < list.size(); i++){
        	Intent intent = new Intent(AlarmService.this, AlarmReceiver.class);
	        intent.putExtra("alarmId", list.get(i).getId());
	        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, (int)list.get(i).getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        // Only the hour and minute are replaced, so seconds and milliseconds stay those of
	        // now. Example: now is 08:15:40 and the alarm is 07:00, which gives today 07:00:40;
	        // that is before now, so it moves to tomorrow 07:00:40, and the trigger becomes
	        // 07:00:20.
	        Calendar alarmTime = Calendar.getInstance();
	        Calendar now = (Calendar) alarmTime.clone();
	        alarmTime.set(Calendar.DATE, alarmTime.get(Calendar.DATE));
	        alarmTime.set(Calendar.HOUR_OF_DAY, list.get(i).getHour());
	        alarmTime.set(Calendar.MINUTE, list.get(i).getMinute());
	        
	        // The difference is under a day in either direction, so it fits in an int.
	        int difference = (int)(alarmTime.getTime().getTime() - now.getTime().getTime());
	        if ( difference < 0 ) {
	            alarmTime.add(Calendar.DATE, 1);
	        }
	        
	        long when = alarmTime.getTimeInMillis() - 20000;         // schedule the next alarm 20 seconds early
        	// A repeating alarm fires at the computed time and then every INTERVAL_DAY after it.
        	if (list.get(i).getRepeat().equals("Y")) { 
        		// A repeating alarm fires at the same time daily.
        		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when, AlarmManager.INTERVAL_DAY, alarmIntent);
        	} else {
        		// From KitKat on, set() may be deferred by the system, so setExact is used there
        		// to keep the trigger time.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        			alarmManager.setExact(AlarmManager.RTC_WAKEUP, when, alarmIntent);
        		} else {
        			alarmManager.set(AlarmManager.RTC_WAKEUP, when, alarmIntent);
        		}
        	}
        }
    }

    /**
     * Builds the same PendingIntent as scheduleAll for alarmId, with FLAG_UPDATE_CURRENT. CREATE
     * therefore replaces any earlier schedule for that id, and CANCEL matches it.
     */
    private void handleAction(String action){
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AlarmService.this, AlarmReceiver.class);
        intent.putExtra("alarmId", alarmId);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, alarmId.intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if("CREATE".equals(action)) {
            Calendar alarmTime = Calendar.getInstance();
            Calendar now = (Calendar) alarmTime.clone();
            alarmTime.set(Calendar.DATE, now.get(Calendar.DATE));
            alarmTime.set(Calendar.HOUR_OF_DAY, hour);
            alarmTime.set(Calendar.MINUTE, minute);
            
            int difference = (int)(alarmTime.getTime().getTime() - now.getTime().getTime());
            if ( difference < 0 ) {
                alarmTime.add(Calendar.DATE, 1);
            }
            
            long when = alarmTime.getTimeInMillis() - 20000;         // schedule the next alarm 20 seconds early
            // repeat comes from the request's extra and must be non-null for CREATE; AddAlarm
            // always sends it.
            if (repeat.equals("Y")) { alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when, AlarmManager.INTERVAL_DAY, alarmIntent); } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                	alarmManager.setExact(AlarmManager.RTC_WAKEUP, when, alarmIntent);
                } else {
                	alarmManager.set(AlarmManager.RTC_WAKEUP, when, alarmIntent);
                }
            }
        }
        else if ("CANCEL".equals(action)) {
        	// Only a request from AddAlarm cancels the schedule. A request from RunAlarm leaves
        	// it, so a repeating alarm keeps firing daily, and only stops the sound. The try also
        	// covers a ringtone that was never set in this process.
        	if (source.equals("AddAlarm")) { alarmManager.cancel(alarmIntent); }
            try {
            	if (ringtone.isPlaying()) { ringtone.stop(); }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // A sticky restart after the process was killed delivers no intent: nothing to do.
        if (workIntent == null) { return; }
        String action = workIntent.getAction();
        alarmId = workIntent.getLongExtra("alarmId", 0);
        hour = workIntent.getIntExtra("alarmHour", 0);
        minute = workIntent.getIntExtra("alarmMin", 0);
        repeat = workIntent.getStringExtra("alarmRepeat");
        source = workIntent.getStringExtra("alarmSource");

        if (action.equals("CREATE_ALL")) {
            scheduleAll();
        } else if (actionFilter.matchAction(action)) {
            handleAction(action);
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to restart the service after its process is killed; such a
        // restart delivers a null intent, handled in onHandleIntent.
        return START_STICKY;
    }

}
