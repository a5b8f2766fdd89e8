/*
 * Robolectric tests for the home-screen widget and the ToggleLightService it launches. A widget
 * created through ShadowAppWidgetManager checks that each button starts ToggleLightService with
 * its own action, while tap() bypasses the widget and builds ToggleLightService directly with an
 * action; the tests then read the light state through Hosts.app() and camera(). The owned sku
 * decides what a tap may do: with none the strobe button opens MainActivity, with ultimate the
 * strobe, SOS and alarm buttons all act.
 */
package com.ellelix.flashlight;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import static com.ellelix.flashlight.Hosts.app;
import static com.ellelix.flashlight.Hosts.camera;
import static com.ellelix.flashlight.Hosts.grant;
import static com.ellelix.flashlight.Hosts.nextStarted;
import static com.ellelix.flashlight.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** A tap on a widget button: ToggleLightService runs with its action and finishes. */
    private static void tap(String action) {
        // ToggleLightService is built as an activity; setup() runs its whole start, so the
        // assertion checks that it finished within that one pass.
        ToggleLightService service = Robolectric.buildActivity(ToggleLightService.class,
                new Intent(app(), ToggleLightService.class).setAction(action)).setup().get();
        assertTrue(service.isFinishing());
    }

    @Test
    public void widgetButtonsCarryTheirClickIntentsAndDeletingItShowsItsToast() {
        int id = widgets().createWidget(WidgetProvider.class, R.layout.widget_layout);
        View widget = widgets().getViewFor(id);
        int[] buttons = {R.id.WIDGET_ON_OFF, R.id.WIDGET_ON_OFF_STROBE, R.id.WIDGET_ON_OFF_SOS, R.id.WIDGET_ON_OFF_ALARM};
        String[] actions = {"OnClickFlash", "OnClickStrobe", "OnClickSOS", "OnClickAlarm"};
        // Buttons and actions are paired by index; getNextStartedActivity takes each intent off
        // the queue, so every round reads only the intent its own click started.
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(app()).getNextStartedActivity();
            assertEquals(ToggleLightService.class.getName(), intent.getComponent().getClassName());
            assertEquals(actions[i], intent.getAction());
        }
        // The deletion broadcast goes straight to the provider's onReceive with the widget id,
        // which must show the toast.
        widgets().getAppWidgetProviderFor(id).onReceive(app(),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals("You have deleted your Privacy Flashlight Widget.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashTogglesTheTorch() throws Exception {
        grant(Manifest.permission.CAMERA);
        tap("OnClickFlash");
        waitFor(Hosts::torchOn);
        tap("OnClickFlash");
        waitFor(() -> camera() == null);
    }

    @Test
    public void unpaidStrobeOpensMain() {
        tap("OnClickStrobe");
        assertEquals(".MainActivity", nextStarted());
        assertFalse(app().strobeOn);
    }

    @Test
    public void ultimateTogglesStrobeAndSosAndOpensCompassFromTheWidget() {
        BillingClient.recordOwned(app(), "ultimate");
        tap("OnClickStrobe");
        assertTrue(app().strobeOn);
        tap("OnClickSOS");
        assertTrue(app().sosOn);
        // Starting SOS switches the running strobe off, so the two are not on together here.
        assertFalse(app().strobeOn);
        tap("OnClickSOS");
        assertFalse(app().sosOn);
        tap("OnClickStrobe");
        assertTrue(app().strobeOn);
        tap("OnClickStrobe");
        assertFalse(app().strobeOn);
        tap("OnClickAlarm");
        Intent compass = shadowOf(app()).getNextStartedActivity();
        assertEquals(Compass.class.getName(), compass.getComponent().getClassName());
        assertEquals("widget", compass.getStringExtra("source"));
    }

    @Test
    public void strobeStartedAfterAnSosDashKeepsFlashing() throws Exception {
        BillingClient.recordOwned(app(), "ultimate");
        tap("OnClickSOS");
        // Waits until the SOS sequence has set currentDelay to 200, the point the test name calls
        // a dash, before starting the strobe.
        waitFor(() -> app().currentDelay == 200);
        tap("OnClickStrobe");
        Thread.sleep(100);
        // After 100 ms the strobe thread must still be running, not ended by the SOS it replaced.
        assertTrue(app().strobeThread.isAlive());
        tap("OnClickStrobe");
        Thread.sleep(50);
        waitFor(() -> camera() == null);
    }
}
