/*
 * Builds the home-screen widget: for each widget id it inflates one layout and binds its four
 * buttons to pending intents that start ToggleLightService with the action strings dispatchAction
 * checks. The other callbacks delegate to the superclass, with a toast added on deletion.
 */
package com.ellelix.flashlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * This class is responsible for creating the remote views for the Widget layout.
 */
public class WidgetProvider extends AppWidgetProvider {


    /**
     * getActivity because the target is an activity; FLAG_UPDATE_CURRENT reuses a matching
     * existing PendingIntent and replaces its extras, and the distinct actions and request codes 1
     * to 4 keep the four buttons' intents apart.
     */
    protected PendingIntent createPendingIntent(Context context, String action, int requestId) {
        final Intent intent = new Intent(context, ToggleLightService.class);
        intent.setAction(action);
        return PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Toast.makeText(context, "You have deleted your Privacy Flashlight Widget.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The same four intents serve every widget instance, since they carry no widget id.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            //Set click listeners. Clicking on the widget gives a pending intent.
            final PendingIntent flashLightPendingIntent = createPendingIntent(context, "OnClickFlash", 1);
            final PendingIntent strobePendingIntent = createPendingIntent(context, "OnClickStrobe", 2);
            final PendingIntent sosPendingIntent = createPendingIntent(context, "OnClickSOS", 3);
            final PendingIntent alarmPendingIntent = createPendingIntent(context, "OnClickAlarm", 4);

            // This attaches the On Click listener to the buttons
            views.setOnClickPendingIntent(R.id.WIDGET_ON_OFF, flashLightPendingIntent);

            views.setOnClickPendingIntent(R.id.WIDGET_ON_OFF_STROBE, strobePendingIntent);

            views.setOnClickPendingIntent(R.id.WIDGET_ON_OFF_SOS, sosPendingIntent);

            views.setOnClickPendingIntent(R.id.WIDGET_ON_OFF_ALARM, alarmPendingIntent);


            // Pushes the bound views to this widget instance; nothing appears until this call.
            appWidgetManager.updateAppWidget(appWidgetId, views); // updates the widget views

        }
    }
}
