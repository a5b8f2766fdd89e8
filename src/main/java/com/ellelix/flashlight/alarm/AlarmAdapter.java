/*
 * Fills each list row with one Alarm from the list given at construction: its text, AM/PM marker,
 * an on/off label with a matching colour, and a repeat label. Rows come from listitem_alarm,
 * inflated only when no recycled view is passed in.
 */
package com.ellelix.flashlight.alarm;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellelix.flashlight.R;

import java.util.List;

public class AlarmAdapter extends ArrayAdapter<Alarm> {

	Context context;
	List<Alarm> alarms;

	public AlarmAdapter(Context context, List<Alarm> alarms) {
		super(context, android.R.id.content, alarms);
		this.context = context;
		this.alarms = alarms;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled row keeps the previous alarm's values, so every field below is set again for
		// each position.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.listitem_alarm, null);
		}

		Alarm alarm = alarms.get(position);

		TextView titleTV = (TextView) convertView
				.findViewById(R.id.titleText);
		titleTV.setText(alarm.toString());

		TextView ampmTV = (TextView) convertView
				.findViewById(R.id.ampmText);
		ampmTV.setText(alarm.getAmPm());
		
		TextView enabledTV = (TextView) convertView
				.findViewById(R.id.enabledTV);
		
		// Only the exact string "Y" counts as enabled; any other value shows the off label in the
		// settings colour.
		if (alarm.getEnabled().equals("Y")) {
			enabledTV.setText(R.string.alarm_on);
			enabledTV.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textOn, null));
		} else {
			enabledTV.setText(R.string.alarm_off);
			enabledTV.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textSettings, null));
		}
		
		TextView repeatTV = (TextView) convertView
				.findViewById(R.id.repeatAlarmTV);
		// Repeat uses the same rule: only "Y" shows the repeat label.
		if (alarm.getRepeat().equals("Y")) {
			repeatTV.setText(R.string.alarm_repeat);
		} else {
			repeatTV.setText(R.string.alarm_norepeat);
		}

		return convertView;
	}
}
