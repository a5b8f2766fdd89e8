/*
 * Creates ALARM.db, with the single table ALARM whose columns AlarmDao reads and writes by name.
 */
package com.ellelix.flashlight.alarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ALARM.db";
    private static final int DATABASE_VERSION = 1;
    
    public AlarmDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps a deleted alarm's id from being reused. The column names must match
        // the strings in AlarmDao.
        db.execSQL("CREATE TABLE ALARM " +
                		"(alarmID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                		"hour INTEGER, " +
                		"min INTEGER," +
                		"ampm TEXT," +
                		"enabled TEXT," +
                		"repeat TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Any version change drops the table and every stored alarm, then creates an empty table.
    	db.execSQL("DROP TABLE IF EXISTS ALARM");
        onCreate(db);
    }
}
