/*
 * Tests the Settings screen: four switches saved through SettingsStore and shown again on
 * reopening, themes that need ultimate and restart the screen on the chosen one, and the logo and
 * link that open the legal notices.
 */
package com.ellelix.flashlight;

import android.content.Intent;
import android.widget.Checkable;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ellelix.flashlight.Hosts.app;
import static com.ellelix.flashlight.Hosts.nextStarted;
import static com.ellelix.flashlight.Hosts.windowBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A null intent gives a plain launch; a non-null one replays an intent that the screen
     * started.
     */
    private static Settings open(Intent intent) {
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    private static String text(Settings settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSwitchIsSavedAndShownAgainOnReopening() {
        // Each row holds a switch, the TextView that explains it and the string that text must
        // show once the switch is on.
        int[][] switches = {
                {R.id.autoCheckBox, R.id.autoOffInfo, R.string.auto_off_active},
                {R.id.autoLEDCheckBox, R.id.autoOnLEDInfo, R.string.auto_on_led_active},
                {R.id.autoScreenCheckBox, R.id.autoOnScreenInfo, R.string.auto_on_screen_active},
                {R.id.alarmStrobeChkBox, R.id.autoAlarmStrobeInfo, R.string.auto_alarm_strobe_off}};
        Settings settings = open(null);
        for (int[] option : switches) {
            // One tap each turns every switch on from its off default.
            settings.findViewById(option[0]).performClick();
        }
        // All four keys must read true from a fresh SettingsStore, so each tap was saved rather
        // than kept only in the view.
        for (String key : new String[]{"AUTO_OFF", "AUTO_LED", "AUTO_SCREEN", "AUTO_ALARM_STROBE"}) {
            assertTrue(key, new SettingsStore(app()).getBoolean(app(), key));
        }
        // A second activity has only the saved values to go on, so its checked boxes and texts
        // prove the values are read back.
        Settings reopened = open(null);
        for (int[] option : switches) {
            assertTrue(((Checkable) reopened.findViewById(option[0])).isChecked());
            assertEquals(reopened.getString(R.string.on), text(reopened, option[0]));
            assertEquals(reopened.getString(option[2]), text(reopened, option[1]));
        }
    }

    @Test
    public void ultimateThemeIsSavedAndTheScreenRestartsOnIt() {
        BillingClient.recordOwned(app(), "ultimate");
        Settings settings = open(null);
        settings.findViewById(R.id.bgarmy).performClick();
        assertEquals("bgarmy", new SettingsStore(app()).getString(app(), "apptheme"));
        // Choosing the theme finishes the screen and starts a new one.
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(app()).getNextStartedActivity();
        // Opening the started intent plays the restart, which must paint the window with the
        // bgarmy drawable and keep its button checked.
        Settings restarted = open(restart);
        assertEquals(R.drawable.bgarmy, windowBackground(restarted));
        assertTrue(((Checkable) restarted.findViewById(R.id.bgarmy)).isChecked());
    }

    @Test
    public void withoutUltimateThemeOpensMainAndSavesNothing() {
        open(null).findViewById(R.id.bgtechno).performClick();
        // Without ultimate the choice sends the user to MainActivity and leaves no theme saved.
        assertEquals(".MainActivity", nextStarted());
        assertEquals("", new SettingsStore(app()).getString(app(), "apptheme"));
    }

    @Test
    public void logoAndLinkOpenTheLegalNotices() {
        Settings settings = open(null);
        // The logo and the link must start the same view intent.
        for (int id : new int[]{R.id.imageView, R.id.urlText}) {
            settings.findViewById(id).performClick();
            Intent intent = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://www.vendor.example/legal-notices/", intent.getDataString());
        }
    }
}
