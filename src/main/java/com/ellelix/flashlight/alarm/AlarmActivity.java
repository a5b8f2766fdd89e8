/*
 * Lists the stored alarms and leads into AddAlarm. The add button opens an empty form, and tapping
 * a row opens the form with that alarm's fields passed as extras. refreshList loads every row
 * through AlarmDao into an AlarmAdapter, binds the tap handler and shows or hides the add button;
 * onCreate calls it once, after the button and the DAO exist.
 */
package com.ellelix.flashlight.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ellelix.flashlight.MainActivity;
import com.ellelix.flashlight.R;

import java.util.List;

public class AlarmActivity extends MainActivity {
    
    /**
     * The limit is enforced only by hiding the add button in refreshList.
     */
    final int maxAlarms = 5;
    public AlarmDao dao;
    Button setAlarmButton;

    /**
     * Opens the DAO first because its queries use the database that open() sets.
     */
    public void refreshList(){
    	dao.open();
        List<Alarm> list = dao.getAllAlarms();
        ListView listView = (ListView) findViewById(R.id.listView);
        ArrayAdapter<Alarm> adapter =  new AlarmAdapter(this, list);
        
        // Hide Add button after adding max alarms
        if(adapter.getCount() >= maxAlarms){ 
        	setAlarmButton.setVisibility(View.INVISIBLE); 
        } else { 
        	setAlarmButton.setVisibility(View.VISIBLE);
        }
        
        listView.setAdapter(adapter);

        // Copies every field under the extra keys that AddAlarm.onCreate reads; the nonzero row id
        // puts the form in edit mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent item = new Intent(AlarmActivity.this, AddAlarm.class);
                item.putExtra("alarmId", adapter.getItem(position).getId());
                item.putExtra("alarmHour", adapter.getItem(position).getHour());
                item.putExtra("alarmMin", adapter.getItem(position).getMinute());
                item.putExtra("alarmAMPM", adapter.getItem(position).getAmPm());
                item.putExtra("alarmEnabled", adapter.getItem(position).getEnabled());
                item.putExtra("alarmRepeat", adapter.getItem(position).getRepeat());
                startActivity(item);
        	}
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) { setSupportActionBar(toolbar); getSupportActionBar().setDisplayShowTitleEnabled(false); }

        Window window = getWindow();
        window.setBackgroundDrawableResource(applyThemeBackground());

        setAlarmButton = (Button) findViewById(R.id.alarmSetButton);
        setAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addAlarmIntent = new Intent(AlarmActivity.this, AddAlarm.class);
                startActivity(addAlarmIntent);
            }
        });

        // Must come after setAlarmButton is assigned, because refreshList sets that button's
        // visibility.
        dao = new AlarmDao(AlarmActivity.this);
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.alarmMenu);
        menuItem.setIcon(R.drawable.alarm_active);
        return true;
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
}
