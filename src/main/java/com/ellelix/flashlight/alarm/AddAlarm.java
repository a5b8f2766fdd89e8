/*
 * Lets the user choose an hour, a minute and a repeat flag, writes them as an Alarm row through
 * AlarmDao, and asks AlarmService to schedule or cancel that alarm. onCreate reads the alarm id
 * from the launching intent; a nonzero id also brings the stored fields, which fill the picker and
 * enable the edit-only buttons. buildAlarmFromForm is the only place that reads the form and
 * inserts or updates the row, and both saveAlarm and the disable path of cancelOrDelete go through
 * it. The enabled flag is a field copied into the row, so callers set it before calling
 * buildAlarmFromForm.
 */
package com.ellelix.flashlight.alarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ellelix.flashlight.MainActivity;
import com.ellelix.flashlight.R;

import java.lang.reflect.Field;

/**
 * Screen for adding an alarm (alarmId extra 0 or absent) or editing a stored one. Every path that
 * saves or removes an alarm also sends a request to AlarmService, reopens AlarmActivity in place of
 * the list below, and closes this screen.
 */
public class AddAlarm extends MainActivity {
	
    /**
     * Hour of day from 0 to 23, as the picker reports it; computeAmPm derives the AM/PM label from
     * this value.
     */
    int hour;
    int minute;  
    private String ampm = "";
    /**
     * "Y" or "N", copied into the row by buildAlarmFromForm; "Y" for a new alarm, replaced by the
     * intent's value when editing.
     */
    String enabled = "Y";
    String repeat = "N";
    TextView headerText;
    TimePicker timePicker;
    CheckBox repeatCheckBox;
    /**
     * 0 means a new alarm, because 0 is the getLongExtra default when no id is passed; otherwise
     * it is the row being edited, and buildAlarmFromForm uses it to choose between insert and
     * update.
     */
    Long alarmId;
    public Button doneButton;
    public Button enableDisableButton;
    public Button deleteButton;
    public AlarmDao dao;
    AlarmManager alarmManager;

	/**
	 * Sets the selector wheel's private paint to white through reflection and whitens each child's
	 * text. A missing field or denied access leaves the picker as it is. A child that is not an
	 * EditText throws ClassCastException, which these catches do not handle, so it reaches the
	 * catch in onCreate.
	 */
	private void tintPicker(NumberPicker picker){
	    int child_count = picker.getChildCount();
	    int textColor = getResources().getColor(R.color.white);

	    for (int i = 0; i < child_count; ++i) {
	        View child_view = picker.getChildAt(i);

		    try {
			    // tint the selector wheel through its private paint field, and the input text
			    Field f = picker.getClass().getDeclaredField("mSelectorWheelPaint");
			    f.setAccessible(true);
			    ((Paint)f.get(picker)).setColor(textColor);
			    ((EditText)child_view).setTextColor(textColor);
	            // Redraws the wheel so the new paint color shows.
	            picker.invalidate();
			} catch(NoSuchFieldException e){
			} catch(IllegalAccessException e){}
	    }
	}

	/**
	 * The three ids are looked up by name in the system resources; an id that matches no view
	 * inside the TimePicker gives a null picker, and the tint call on it throws into onCreate's
	 * catch.
	 */
	private void colorPickers() {
        // look up the TimePicker's internal number pickers by their system ids
        Resources systemResources = Resources.getSystem();
        int hourNumberPickerId = systemResources.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = systemResources.getIdentifier("minute", "id", "android");
        int ampmNumberPickerId = systemResources.getIdentifier("amPm", "id", "android");

        NumberPicker hourNumberPicker = (NumberPicker) timePicker.findViewById(hourNumberPickerId);
        NumberPicker minuteNumberPicker = (NumberPicker) timePicker.findViewById(minuteNumberPickerId);
        NumberPicker ampmNumberPicker = (NumberPicker) timePicker.findViewById(ampmNumberPickerId);

        this.tintPicker(hourNumberPicker);
        this.tintPicker(minuteNumberPicker);
        this.tintPicker(ampmNumberPicker);
    }

    /**
     * "DELETE" removes the row; any other operation keeps the row and stores the current form with
     * enabled "N". Either way a CANCEL request tagged "AddAlarm" follows, which makes AlarmService
     * cancel the scheduled broadcast for this id and stop any ringtone that is playing.
     */
    public void cancelOrDelete(Long alarmId, String operation) { 
    	if(operation.equals("DELETE")) {
        	dao.open();
            dao.delete(alarmId);
    	} else {
    		enabled = "N";
        	buildAlarmFromForm();
    	}
        	// The source "AddAlarm" is what makes AlarmService cancel the schedule; RunAlarm sends
        	// "RunAlarm", which only stops the ringtone.
        	Intent alarmService = new Intent(AddAlarm.this, AlarmService.class);
            alarmService.putExtra("alarmId", alarmId);
            alarmService.putExtra("alarmSource", "AddAlarm");
        	alarmService.setAction("CANCEL");
            startService(alarmService);
	        Intent list = new Intent(AddAlarm.this, AlarmActivity.class);	
	        list.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(list);
        	finish();
    }
    
    public void applyTimeToPicker() {
        timePicker.setCurrentHour(hour);
	    timePicker.setCurrentMinute(minute);
    }
    
    /**
     * Stores the label in ampm and returns it: hour 0 gives "AM", 12 gives "PM", 13 to 23 give
     * "PM", and 1 to 11 give "AM"; for example, 19 gives "PM".
     */
    public String computeAmPm() {
    	if (hour == 0){
    		ampm = "AM";
    	}
        else if (hour == 12){
        	ampm = "PM";
        }
    	else if (hour > 12){
    		ampm = "PM";
    	}
    	else {
    		ampm = "AM";
    	}
    	return ampm;
    }
    
    /**
     * Forces enabled to "Y", so this serves both the Done button and re-enabling a disabled alarm.
     * It sends the id returned by buildAlarmFromForm, which is the new row id after an insert,
     * along with hour, minute and repeat, so the service can compute the trigger time without
     * reading the database.
     */
    public void saveAlarm(){
    	enabled = "Y";
    	Alarm alarm = buildAlarmFromForm();
    	Intent alarmService = new Intent(AddAlarm.this, AlarmService.class);
        alarmService.putExtra("alarmId", alarm.getId());
        alarmService.putExtra("alarmHour", hour);
        alarmService.putExtra("alarmMin", minute);
        alarmService.putExtra("alarmRepeat", repeat);
        alarmService.setAction("CREATE");
        startService(alarmService);
		Intent list = new Intent(AddAlarm.this, AlarmActivity.class);	
		list.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(list);
        finish();
    }
    
    /**
     * Reads the picker and the checkbox into the fields and builds an Alarm from them. It opens
     * the DAO because onPause may have closed it. With alarmId 0 it inserts, and the returned
     * Alarm carries the new id; the alarmId field itself stays 0. Example: picker 19:30 with
     * repeat unchecked gives hour 19, minute 30, "PM", repeat "N".
     */
    public Alarm buildAlarmFromForm(){
    	hour = timePicker.getCurrentHour();
	    minute = timePicker.getCurrentMinute();
        ampm = computeAmPm();
        if(repeatCheckBox.isChecked()){ 
        	repeat = "Y";
        } else { 
        	repeat = "N"; 
        }
        Alarm alarm = new Alarm();
        alarm.setHour(hour);
        alarm.setMinute(minute);
        alarm.setAmPm(ampm);
        alarm.setEnabled(enabled);
        alarm.setRepeat(repeat);
        dao.open();
        if(alarmId == 0){ alarm = dao.insert(alarm); } else { alarm.setId(alarmId); alarm = dao.update(alarm);}
        return alarm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) { setSupportActionBar(toolbar); getSupportActionBar().setDisplayShowTitleEnabled(false); }

        Window window = getWindow();
        window.setBackgroundDrawableResource(applyThemeBackground());

        timePicker = (TimePicker) findViewById(R.id.timePicker);
        Intent intentExtras = getIntent();
        // A missing extra gives 0, which puts the screen in add mode.
        alarmId = intentExtras.getLongExtra("alarmId",0);
        
        dao = new AlarmDao(AddAlarm.this);
        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarm();
            }
        });
        enableDisableButton = (Button) findViewById(R.id.enableDisableButton);
        deleteButton = (Button) findViewById(R.id.deleteButton);
        headerText = (TextView) findViewById(R.id.headerText);
        repeatCheckBox = (CheckBox) findViewById(R.id.checkBoxRepeat);

        // In edit mode the values come from the extras that AlarmActivity puts on a row tap, not
        // from the database; enabled and repeat must be present because equals is called on them.
        if (alarmId!=0) {
        	hour = intentExtras.getIntExtra("alarmHour", 0);
        	minute = intentExtras.getIntExtra("alarmMin", 0);
        	ampm = intentExtras.getStringExtra("alarmAMPM");
        	enabled = intentExtras.getStringExtra("alarmEnabled");
        	repeat = intentExtras.getStringExtra("alarmRepeat");
            applyTimeToPicker();

            if (enabled.equals("N")) {
            	enableDisableButton.setText("Enable");
            } else {
            	enableDisableButton.setText("Disable");	
            }
            
            if (repeat.equals("N")) {
            	repeatCheckBox.setChecked(false);
            } else {
            	repeatCheckBox.setChecked(true);	
            }
            
            enableDisableButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            headerText.setText("Edit Alarm");
            
            // A disabled alarm is saved as enabled and scheduled again; an enabled one is stored
            // with "N" and its broadcast is cancelled. Both paths re-read the picker, so a time
            // change made before the tap is saved too.
            enableDisableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (enabled.equals("N")){
                		saveAlarm();
                	} else {
                		cancelOrDelete(alarmId,"CANCEL");
                	}
                }
            });
            
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	cancelOrDelete(alarmId, "DELETE");
                }
            });
        } else {
            enableDisableButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            headerText.setText("Add Alarm");
        }

        try {
            colorPickers();
        } catch(Exception e) {
            // tinting is cosmetic; ignore failures
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.alarmMenu);
        menuItem.setIcon(R.drawable.alarm_active);
        return true;
    }

    /**
     * The DAO is closed while the screen is paused and reopened on resume; every write path also
     * calls open itself.
     */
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

}
