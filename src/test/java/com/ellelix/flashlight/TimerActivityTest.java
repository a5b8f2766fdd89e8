/*
 * Robolectric tests for TimerActivity covering its camera permission dialog, the LED and
 * screen-light toggles, the colour picker that needs a pro purchase, and the AUTO_LED, AUTO_SCREEN
 * and AUTO_OFF settings. Each test builds a fresh activity with open() or an ActivityController;
 * purchases are recorded with BillingClient.recordOwned before the activity is built. The screen
 * light is checked through the window's screenBrightness and the root layout's background.
 */
package com.ellelix.flashlight;

import android.Manifest;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.ellelix.flashlight.Hosts.app;
import static com.ellelix.flashlight.Hosts.background;
import static com.ellelix.flashlight.Hosts.camera;
import static com.ellelix.flashlight.Hosts.grant;
import static com.ellelix.flashlight.Hosts.nextStarted;
import static com.ellelix.flashlight.Hosts.torchOn;
import static com.ellelix.flashlight.Hosts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    private static TimerActivity open() {
        return Robolectric.buildActivity(TimerActivity.class).setup().get();
    }

    /**
     * screenBrightness is 1.0 for BRIGHTNESS_OVERRIDE_FULL and -1.0 for BRIGHTNESS_OVERRIDE_NONE,
     * the two values the tests compare against with a delta of 0.
     */
    private static float brightness(TimerActivity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void withoutCameraPermissionItsDialogAsksForIt() {
        TimerActivity activity = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.camera_permission), title.getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the permission request has been
        // made before it is read.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void ledToggleDrivesTheTorch() throws Exception {
        grant(Manifest.permission.CAMERA);
        TimerActivity activity = open();
        activity.ledToggle.performClick();
        waitFor(Hosts::torchOn);
        assertEquals(R.drawable.light_on, background(activity.ledToggle));
        activity.ledToggle.performClick();
        waitFor(() -> camera() == null);
        assertEquals(R.drawable.light_off, background(activity.ledToggle));
    }

    @Test
    public void screenLightIsFullBrightnessWhiteAndRestoresTheTheme() {
        TimerActivity activity = open();
        activity.backlightToggle.performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, brightness(activity), 0);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.rootLayout.getBackground()).getColor());
        activity.backlightToggle.performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(activity), 0);
        // assertSame demands the very Drawable object kept in app().defaultBackground, not an
        // equal one, so turning the light off must put the stored drawable back.
        assertSame(app().defaultBackground, activity.rootLayout.getBackground());
        assertEquals(R.drawable.bgmain, background(activity.rootLayout));
    }

    @Test
    public void screenLightLeftOnLightsTheReopenedScreenAndOneTapTurnsItOff() {
        ActivityController<TimerActivity> first = Robolectric.buildActivity(TimerActivity.class).setup();
        first.get().backlightToggle.performClick();
        // Destroying the first activity while it is lit leaves the screen-light state behind, and
        // the next open() must pick it up without any tap.
        first.pause().stop().destroy();
        TimerActivity activity = open();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, brightness(activity), 0);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.rootLayout.getBackground()).getColor());
        assertEquals(R.drawable.screen_on, background(activity.backlightToggle));
        activity.backlightToggle.performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(activity), 0);
        assertEquals(R.drawable.screen_off, background(activity.backlightToggle));
    }

    @Test
    public void lockedColourPickerOpensMain() {
        // No purchase is recorded here, so the colour picker stays locked and the tap opens
        // MainActivity instead.
        open().colorButton.performClick();
        assertEquals(".MainActivity", nextStarted());
    }

    private static void touch(View view, int action, float x, float y) {
        // Both times are 0 and the coordinates are in the view's own space, since the event goes
        // straight to that view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void proPicksAHueOnTheRingAndLightsTheScreenInIt() {
        BillingClient.recordOwned(app(), "pro");
        TimerActivity activity = open();
        activity.colorButton.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picker is the second child of the first view inside the dialog's content frame.
        View picker = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        picker = ((ViewGroup) picker).getChildAt(1);
        // Half the measured width is used as the centre on both axes, so the picker is taken as
        // square; the offset (40, 69.28) lies 80 px out, since 40² + 69.28² ≈ 6400, at 60 degrees
        // below the right-hand axis, which is clockwise because screen y grows downward.
        int centre = picker.getMeasuredWidth() / 2;
        // a sixth of the way round the ring, clockwise from the right, is magenta
        touch(picker, MotionEvent.ACTION_DOWN, centre + 40, centre + 69.28f);
        touch(picker, MotionEvent.ACTION_UP, centre + 40, centre + 69.28f);
        // A tap on the centre confirms the pick: it must close the dialog and apply the hue at
        // full brightness.
        touch(picker, MotionEvent.ACTION_DOWN, centre, centre);
        touch(picker, MotionEvent.ACTION_UP, centre, centre);
        assertFalse(dialog.isShowing());
        assertEquals(0xFFFF00FF, ((ColorDrawable) activity.rootLayout.getBackground()).getColor());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, brightness(activity), 0);
    }

    @Test
    public void autoLedAndAutoScreenLightUpOnOpeningAndAutoOffTurnsTheLedOffOnLeaving() throws Exception {
        grant(Manifest.permission.CAMERA);
        // The settings are written before the activity is built, so its creation sees all three
        // switched on.
        SettingsStore store = new SettingsStore(app());
        store.putBoolean(app(), "AUTO_LED", true);
        store.putBoolean(app(), "AUTO_SCREEN", true);
        store.putBoolean(app(), "AUTO_OFF", true);
        ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class).setup();
        waitFor(Hosts::torchOn);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, brightness(controller.get()), 0);
        // Pausing alone, with no tap, is what must turn the LED off and reset its toggle to
        // light_off.
        controller.pause();
        waitFor(() -> camera() == null);
        assertEquals(R.drawable.light_off, background(controller.get().ledToggle));
    }
}
