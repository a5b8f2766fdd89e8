/*
 * Maps the ALARM table of ALARM.db to Alarm objects for the activities and the service. open()
 * must be called before any read or write, because each one uses the database field that open()
 * sets; close() closes the helper that owns it. The three read methods copy rows column by column
 * in the same way and differ only in their filter and column list. The enabled and repeat flags
 * are stored as the text values "Y" and "N".
 */
package com.ellelix.flashlight.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao {

    SQLiteOpenHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Used only by getAllAlarms; the other queries pass null to get every column.
     */
    private static final String[] allColumns =
        {"alarmID", "hour", "min", "ampm", "enabled", "repeat"};
    
    public AlarmDao(Context context){
        dbHelper = new AlarmDbHelper(context);
    }


    /**
     * The id written back is the one SQLiteDatabase.insert returns: the new row id, or -1 if the
     * insert failed. The same object is returned with that id set.
     */
    public Alarm insert(Alarm data){

        ContentValues values = new ContentValues();
        values.put("hour", data.getHour());
        values.put("min", data.getMinute());
        values.put("ampm", data.getAmPm());
        values.put("enabled", data.getEnabled());
        values.put("repeat", data.getRepeat());

        long id = database.insert("ALARM", null, values);

        data.setId(id);
        return data;
    }

    public void open(){
        // On first use the helper runs AlarmDbHelper.onCreate, which creates the table.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The where clause is built from the numeric id. It returns true whether or not a row matched.
     */
    public boolean delete(Long alarmID) {
    	String query = "alarmID = " + Long.toString(alarmID);
    	database.delete("ALARM", query, null);
        return true;
    }

    /**
     * Changes only the enabled column; RunAlarm uses it to switch off a one-shot alarm once it
     * rings.
     */
    public boolean updateEnabled(Long alarmID, String enabled) {

    	ContentValues values = new ContentValues();
    	values.put("enabled", enabled);
    	String query = "alarmID = " + Long.toString(alarmID);
        database.update("ALARM", values, query, null);
        return true;

    }

    /**
     * Writes every column except the id and matches the row by data.getId(); if no row has that
     * id, nothing changes and data is still returned.
     */
    public Alarm update(Alarm data) {

        ContentValues values = new ContentValues();
        values.put("hour", data.getHour());
        values.put("min", data.getMinute());
        values.put("ampm", data.getAmPm());
        values.put("enabled", data.getEnabled());
        values.put("repeat", data.getRepeat());

        String query = "alarmID = " + Long.toString(data.getId());
        database.update("ALARM", values, query, null);
        return data;
    }

    /**
     * If no row matches, a fresh Alarm comes back with id 0, hour and minute 0 and null strings.
     * The id is the primary key, so the loop sets the fields at most once.
     */
    public Alarm getAlarm(Long alarmID){
    	Alarm alarm = new Alarm();

        Cursor cursor = database.query("ALARM", null, "alarmID = ?", new String[]{Long.toString(alarmID)}, null, null, null);
        int numRows = cursor.getCount();
        if (numRows > 0){
            while (cursor.moveToNext()) {
                alarm.setId(cursor.getLong(cursor.getColumnIndex("alarmID")));
                alarm.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
                alarm.setMinute(cursor.getInt(cursor.getColumnIndex("min")));
                alarm.setAmPm(cursor.getString(cursor.getColumnIndex("ampm")));
                alarm.setEnabled(cursor.getString(cursor.getColumnIndex("enabled")));
                alarm.setRepeat(cursor.getString(cursor.getColumnIndex("repeat")));
            }
        }
        cursor.close();

        return alarm;
    }

    public void close(){
        dbHelper.close();
    }

    /**
     * Returns an empty list for an empty table. No ORDER BY is given, so the rows come in whatever
     * order SQLite returns them.
     */
    public List<Alarm> getAllAlarms(){

        List<Alarm> list = new ArrayList<Alarm>();

        Cursor cursor = database.query("ALARM", allColumns, null, null, null, null, null);

        int numRows = cursor.getCount();
        if (numRows > 0) {
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm();
                alarm.setId(cursor.getLong(cursor.getColumnIndex("alarmID")));
                alarm.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
                alarm.setMinute(cursor.getInt(cursor.getColumnIndex("min")));
                alarm.setAmPm(cursor.getString(cursor.getColumnIndex("ampm")));
                alarm.setEnabled(cursor.getString(cursor.getColumnIndex("enabled")));
                alarm.setRepeat(cursor.getString(cursor.getColumnIndex("repeat")));
                list.add(alarm);
            }
        }
        cursor.close();

        return list;
    }
    
    public List<Alarm> getEnabledAlarms(){
        List<Alarm> list = new ArrayList<Alarm>();

        // Only rows with enabled 'Y'; AlarmService.scheduleAll uses this to rebuild every
        // schedule.
        Cursor cursor = database.query("ALARM", null, "enabled = 'Y'", null, null, null, null);

        int numRows = cursor.getCount();
        if (numRows > 0) {
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm();
                alarm.setId(cursor.getLong(cursor.getColumnIndex("alarmID")));
                alarm.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
                alarm.setMinute(cursor.getInt(cursor.getColumnIndex("min")));
                alarm.setAmPm(cursor.getString(cursor.getColumnIndex("ampm")));
                alarm.setEnabled(cursor.getString(cursor.getColumnIndex("enabled")));
                alarm.setRepeat(cursor.getString(cursor.getColumnIndex("repeat")));
                list.add(alarm);
            }
        }
        cursor.close();

        return list;
    }
}
