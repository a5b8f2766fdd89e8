/*
 * Shows the ringing alarm over the lock screen. It is opened by AlarmReceiver with the alarm id.
 * On start it marks a one-shot alarm disabled in the database, may start the app's strobe, and
 * runs a five-minute countdown. The dismiss button and the end of the countdown both go through
 * dismissAlarm. That method stops the strobe, sends CANCEL with source "RunAlarm" so AlarmService
 * stops the ringtone but keeps the schedule, releases the wake lock and closes the screen.
 */
package com.ellelix.flashlight.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ellelix.flashlight.LightApp;
import com.ellelix.flashlight.MainActivity;
import com.ellelix.flashlight.R;
import com.ellelix.flashlight.SettingsStore;

public class RunAlarm extends MainActivity {

    private Long alarmId;
    LightApp app;
    SettingsStore settings;
    TextView ledStatusText, timeLeftText;
    AlarmDao dao;
    boolean finished = false, autoStrobe;
    CountDownTimer countdown;

    private void stopAlarmService(Long alarmId){
        Intent alarmService = new Intent(RunAlarm.this, AlarmService.class);
        alarmService.putExtra("alarmId", alarmId);
        alarmService.putExtra("alarmSource", "RunAlarm");
        alarmService.setAction("CANCEL");
        startService(alarmService);
		WakeLocker.releaseWakeLock();
        finish();
    }

    /**
     * Example: 125400 ms is 125 s, which is 2 minutes and 5 seconds and gives "Alarm will turn off
     * in 2 minutes and 5 seconds"; 45000 ms gives "Alarm will turn off in 45 seconds". Integer
     * division drops partial seconds.
     */
    public String formatTimeLeft(long millis) {
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        int remainingSeconds = seconds - (minutes * 60);
        String out = "Alarm will turn off in ";
        if (minutes > 0) { out += minutes + " minutes and " + remainingSeconds + " seconds"; } else { out += remainingSeconds + " seconds"; }
        return out;
    }
    
    public void dismissAlarm(){
        // toggleStrobe flips the strobe state, so it is called only when the strobe is on, to turn
        // it off.
        if (app.strobeOn) app.toggleStrobe(ledStatusText, this);
        stopAlarmService(alarmId);
        finished = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Lets the screen appear over the lock screen, turn the display on and stay on while the
		// alarm rings.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_run_alarm);

        Window window = getWindow();
        window.setBackgroundDrawableResource(applyThemeBackground());

        settings = new SettingsStore(this);
        autoStrobe = settings.getBoolean(this, "AUTO_ALARM_STROBE");

        Intent alarmActive = getIntent();
        alarmId = alarmActive.getLongExtra("alarmId", 0);
        dao = new AlarmDao(RunAlarm.this);
        dao.open();
        // A one-shot alarm (repeat "N") is switched off as soon as it rings, so CREATE_ALL will
        // not schedule it again; repeating alarms stay enabled.
        if (dao.getAlarm(alarmId).getRepeat().equals ("N")) { dao.updateEnabled(alarmId, "N"); }
        dao.close();

        app = (LightApp)getApplication();
        ledStatusText = (TextView) findViewById(R.id.LED_ON_OFF);
        timeLeftText = (TextView) findViewById(R.id.alarmTimeLeft);

        // The strobe starts only when the AUTO_ALARM_STROBE setting is false.
        if (!autoStrobe) {
            app.currentDelay = 9;
            app.toggleStrobe(ledStatusText, RunAlarm.this);
        }

        Button cancelAlarmButton = (Button) findViewById(R.id.cancelAlarm);
        cancelAlarmButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
                dismissAlarm();
        	}
        });

        // after five minutes, turn alarm off; the countdown ends with this screen
        countdown = new CountDownTimer(300000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftText.setText(formatTimeLeft(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                dismissAlarm();
            }
        }.start();
    }

    @Override
	protected void onDestroy(){
		super.onDestroy();
		// Cancelling stops onFinish from calling dismissAlarm after the screen is gone.
		countdown.cancel();
		// Releasing here too drops the lock taken in AlarmReceiver even when the screen closes
		// without dismissAlarm.
		WakeLocker.releaseWakeLock();
	}

    @Override
    protected void onPause(){
        super.onPause();
        dao.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dao.open();
    }

    @Override
    protected void onStop(){
        super.onStop();
        if (isFinishing()) { return; }
    }
}
