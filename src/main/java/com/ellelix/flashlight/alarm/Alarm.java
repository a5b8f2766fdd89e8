/*
 * Holds one row of the ALARM table (id, hour of day 0–23, minute, AM/PM label, and "Y"/"N" enabled
 * and repeat flags), filled by AlarmDao and by AddAlarm's form.
 */
package com.ellelix.flashlight.alarm;

public class Alarm {
    private long id;
    private int hour;
    private int minute;
    private String ampm;
    private String enabled;
    private String repeat;

    public Alarm(){}

    public String getAmPm(){return this.ampm;}

    public void setAmPm(String ampm){this.ampm = ampm;}
    
    public void setId(long id) {
        this.id = id;
    }

    public void setHour(int hour) { this.hour = hour; }
    
    public String getEnabled(){ return this.enabled; }

    public void setMinute(int minute) { this.minute = minute; }

    public void setEnabled(String enabled) { this.enabled = enabled; }
    
    public String getRepeat(){ return this.repeat; }
    
    public void setRepeat(String repeat) { this.repeat = repeat; }

    public long getId() {
        return id;
    }

    public int getHour(){return hour; }

    public int getMinute() {
        return minute;
    }

    // 12-hour time as h:mm
    @Override
    public String toString() {
        String strmin = "";
        // Pads minutes below 10, so minute 5 becomes ":05".
        if (minute < 10) { strmin = ":0"+getMinute(); } else { strmin = ":"+getMinute(); }
        String out = "";
        // Hours above 12 lose 12, so 19:05 prints "7:05". Hour 0 prints "0:mm" and 12 prints
        // "12:mm"; the AM/PM label is not added.
        if (hour > 12) { out = (hour-12)+strmin; } else { out = getHour()+strmin; }
    	return out;
    }
}
