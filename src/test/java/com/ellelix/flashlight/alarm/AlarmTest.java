/*
 * Robolectric tests for the alarm feature: the AddAlarm form, the AlarmActivity list, scheduling
 * through AlarmService, firing through AlarmReceiver and RunAlarm, and rescheduling after boot.
 * Alarms are written with store() straight through AlarmDao or entered through the form, and any
 * request the app hands to AlarmService is run by runAlarmService() on the test thread. Results
 * are then checked in the database and in the AlarmManager shadow, with alarmIdOf linking each
 * scheduled alarm back to its row.
 */
package com.ellelix.flashlight.alarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelix.flashlight.R;
import com.ellelix.flashlight.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.ellelix.flashlight.Hosts.app;
import static com.ellelix.flashlight.Hosts.nextStarted;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static AlarmDao dao() {
        // open() is called before the AlarmDao is returned, so every helper gets one ready to
        // insert or query.
        AlarmDao dao = new AlarmDao(app());
        dao.open();
        return dao;
    }

    private static long store(int hour, int minute, String ampm, String enabled, String repeat) {
        // Inserts the row directly and returns its new id; nothing is scheduled by this, as the
        // last test shows.
        Alarm alarm = new Alarm();
        alarm.setHour(hour);
        alarm.setMinute(minute);
        alarm.setAmPm(ampm);
        alarm.setEnabled(enabled);
        alarm.setRepeat(repeat);
        return dao().insert(alarm).getId();
    }

    /** AlarmService handles the request that the app started last. */
    private static void runAlarmService() {
        // getNextStartedService removes the intent from the queue, and onHandleIntent then runs on
        // the test thread, so its effects are visible as soon as it returns; if nothing was
        // started the request is null, which the last test shows is ignored.
        Intent request = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(AlarmService.class, request).create().get().onHandleIntent(request);
    }

    private static long alarmIdOf(ScheduledAlarm alarm) {
        // Reads alarmId back from the intent saved in the alarm's PendingIntent, giving -1 if the
        // extra is missing.
        return shadowOf(alarm.operation).getSavedIntent().getLongExtra("alarmId", -1);
    }

    @Test
    public void addingStoresTheAlarmAndSchedulesItExactly20sBeforeItsNextTime() {
        // The two offsets cover both branches: with the clock at 10:30, -1 gives 09:30 today,
        // already past, so it moves to 09:30 tomorrow, while +1 gives 11:30 today.
        for (int hoursFromNow : new int[]{-1, 1}) {
            Calendar next = Calendar.getInstance();
            next.add(Calendar.HOUR_OF_DAY, hoursFromNow);
            next.set(Calendar.SECOND, 0);
            if (next.before(Calendar.getInstance())) {
                next.add(Calendar.DATE, 1);
            }
            AddAlarm add = Robolectric.buildActivity(AddAlarm.class).setup().get();
            add.timePicker.setCurrentHour(next.get(Calendar.HOUR_OF_DAY));
            add.timePicker.setCurrentMinute(next.get(Calendar.MINUTE));
            add.doneButton.performClick();
            // peekNextStartedActivity leaves the intent queued, so nextStarted() on the next line
            // can still read it.
            Intent list = shadowOf(app()).peekNextStartedActivity();
            assertEquals(".alarm.AlarmActivity", nextStarted());
            // the form closes and the new list takes the old one's place
            assertTrue(add.isFinishing() && (list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            runAlarmService();

            List<Alarm> stored = dao().getAllAlarms();
            Alarm alarm = stored.get(stored.size() - 1);
            assertEquals(next.get(Calendar.HOUR_OF_DAY), alarm.getHour());
            assertEquals(next.get(Calendar.MINUTE), alarm.getMinute());
            // Hours below 12 must be stored as AM: 0 gives AM, while 12 and 23 give PM.
            assertEquals(next.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM", alarm.getAmPm());
            assertEquals("Y", alarm.getEnabled());
            ScheduledAlarm scheduled = alarmManager().getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
            assertEquals(0, scheduled.getWindowLengthMs());
            // early is how far the trigger lies after next minus 20 s: for next at 09:30:00 the
            // trigger must fall from 09:29:40 up to, but not including, 09:30:40.
            long early = scheduled.triggerAtTime - (next.getTimeInMillis() - 20000);
            assertTrue(early >= 0 && early < 60000);
            assertEquals(alarm.getId(), alarmIdOf(scheduled));
        }
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, so rows can be read without
        // laying out the ListView.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEachAlarmAndHidesAddAtFive() {
        store(13, 5, "PM", "Y", "Y");
        store(9, 30, "AM", "N", "N");
        store(0, 0, "AM", "Y", "N");
        store(12, 45, "PM", "Y", "N");
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // Rows 0 and 1 are the first two alarms stored, so the list keeps insertion order; 13:05
        // shows as 1:05 PM, enabled Y as On and repeat Y as Daily.
        View on = row(list, 0), off = row(list, 1);
        assertEquals("1:05 PM On Daily", text(on, R.id.titleText) + " " + text(on, R.id.ampmText) + " "
                + text(on, R.id.enabledTV) + " " + text(on, R.id.repeatAlarmTV));
        assertEquals("9:30 AM Off Once", text(off, R.id.titleText) + " " + text(off, R.id.ampmText) + " "
                + text(off, R.id.enabledTV) + " " + text(off, R.id.repeatAlarmTV));
        assertEquals(app().getColor(R.color.textOn), ((TextView) on.findViewById(R.id.enabledTV)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.setAlarmButton.getVisibility());

        store(18, 0, "PM", "Y", "N");
        // The activity is built again so the list is read from the database with the fifth alarm;
        // at five the add button is made INVISIBLE, not GONE.
        activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        assertEquals(5, ((ListView) activity.findViewById(R.id.listView)).getCount());
        assertEquals(View.INVISIBLE, activity.setAlarmButton.getVisibility());
    }

    /** Opens the list and taps the first alarm, which opens it for editing. */
    private static AddAlarm edit() {
        ListView list = Robolectric.buildActivity(AlarmActivity.class).setup().get().findViewById(R.id.listView);
        // Clicks position 0 with id 0; the intent this starts is handed to a new AddAlarm, which
        // loads that alarm into the form.
        list.performItemClick(row(list, 0), 0, 0);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(AddAlarm.class, intent).setup().get();
    }

    @Test
    public void editDisableEnableAndDelete() {
        long id = store(7, 15, "AM", "Y", "N");
        AddAlarm add = edit();
        assertEquals("Edit Alarm", add.headerText.getText().toString());
        assertEquals(7, (int) add.timePicker.getCurrentHour());
        add.repeatCheckBox.setChecked(true);
        add.doneButton.performClick();
        runAlarmService();
        assertEquals("Y", dao().getAlarm(id).getRepeat());
        // 86400000 ms is 24 hours, the repeat interval of a daily alarm.
        assertEquals(86400000, alarmManager().peekNextScheduledAlarm().interval);

        add = edit();
        assertEquals("Disable", add.enableDisableButton.getText().toString());
        add.enableDisableButton.performClick();
        runAlarmService();
        assertEquals("N", dao().getAlarm(id).getEnabled());
        // Disabling must remove the alarm from AlarmManager, not only mark the row N.
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());

        add = edit();
        assertEquals("Enable", add.enableDisableButton.getText().toString());
        add.enableDisableButton.performClick();
        runAlarmService();
        assertEquals("Y", dao().getAlarm(id).getEnabled());
        assertEquals(id, alarmIdOf(alarmManager().peekNextScheduledAlarm()));

        add = edit();
        add.deleteButton.performClick();
        assertTrue(add.isFinishing());
        // The form finishes at once; the row and the schedule are checked only after AlarmService
        // has handled the delete request.
        runAlarmService();
        assertTrue(dao().getAllAlarms().isEmpty());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
    }

    /** The host has the alarm ringtone, at an audible volume, when an alarm fires. */
    private static RunAlarm fire(long id) {
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // ShadowMediaPlayer needs media info for a data source before it can play it, so the
        // default alarm ringtone gets a length of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The receiver is called directly with only alarmId; it must take a wake lock, start
        // AlarmService.ringtone and start RunAlarm.
        new AlarmReceiver().onReceive(app(), new Intent().putExtra("alarmId", id));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(AlarmService.ringtone.isPlaying());
        Intent run = shadowOf(app()).getNextStartedActivity();
        assertEquals(RunAlarm.class.getName(), run.getComponent().getClassName());
        return Robolectric.buildActivity(RunAlarm.class, run).setup().get();
    }

    @Test
    public void firedAlarmStrobesCountsDownAndCancelStopsIt() {
        long id = store(6, 0, "AM", "Y", "N");
        RunAlarm run = fire(id);
        assertTrue(app().strobeOn);
        // A one-time alarm is disabled once it has fired, while the daily alarm in the next test
        // stays Y.
        assertEquals("N", dao().getAlarm(id).getEnabled());
        // The countdown starts at 5 minutes: 1 s later it reads 4 minutes and 59 seconds, which
        // the regex accepts as 5 followed by any digit.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertTrue(run.timeLeftText.getText().toString().matches("Alarm will turn off in 4 minutes and 5\\d seconds"));

        run.findViewById(R.id.cancelAlarm).performClick();
        assertFalse(app().strobeOn);
        assertTrue(run.isFinishing());
        // The ringtone and wake lock are checked after AlarmService handles the request that the
        // cancel tap started.
        runAlarmService();
        assertFalse(AlarmService.ringtone.isPlaying());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void withAlarmStrobeOffItOnlyRingsUntilTheCountdownEnds() {
        new SettingsStore(app()).putBoolean(app(), "AUTO_ALARM_STROBE", true);
        long id = store(6, 0, "AM", "Y", "Y");
        RunAlarm run = fire(id);
        assertFalse(app().strobeOn);
        assertEquals("Y", dao().getAlarm(id).getEnabled());
        // 241 s into the 300 s countdown leaves 59 s; 60 s more passes the end at 301 s, and
        // RunAlarm finishes itself.
        ShadowLooper.idleMainLooper(241, SECONDS);
        assertTrue(run.timeLeftText.getText().toString().matches("Alarm will turn off in 5\\d seconds"));
        ShadowLooper.idleMainLooper(60, SECONDS);
        assertTrue(run.isFinishing());
    }

    @Test
    public void bootSchedulesEveryEnabledAlarmAgain() {
        long daily = store(8, 0, "AM", "Y", "Y");
        long once = store(20, 0, "PM", "Y", "N");
        store(21, 0, "PM", "N", "N");
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(boot, 0);
        // Checks the manifest first: BootReceiver must be the first receiver registered for
        // BOOT_COMPLETED.
        assertEquals(BootReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new BootReceiver().onReceive(app(), boot);
        runAlarmService();
        List<Long> ids = new ArrayList<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            ids.add(alarmIdOf(alarm));
        }
        // Only the two enabled alarms come back; the disabled 21:00 alarm is not scheduled.
        assertEquals(2, ids.size());
        assertTrue(ids.contains(daily) && ids.contains(once));
    }

    @Test
    public void serviceRestartedWithNoRequestDoesNothing() {
        store(8, 0, "AM", "Y", "Y");
        // A null intent is what a restarted service can receive; handling it must leave
        // AlarmManager empty even though an enabled alarm is stored.
        Robolectric.buildService(AlarmService.class).create().get().onHandleIntent(null);
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
    }
}
