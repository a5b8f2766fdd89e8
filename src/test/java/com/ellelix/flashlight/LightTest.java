/*
 * Tests the Light activity: the LED and screen toggles, their state surviving recreation, the
 * legal link, a quick on-then-off tap with a camera that opens slowly, and the auto-off setting.
 * Camera work happens off the main thread, so each torch check polls with waitFor.
 */
package com.ellelix.flashlight;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.locks.LockSupport;

import static com.ellelix.flashlight.Hosts.app;
import static com.ellelix.flashlight.Hosts.background;
import static com.ellelix.flashlight.Hosts.camera;
import static com.ellelix.flashlight.Hosts.grant;
import static com.ellelix.flashlight.Hosts.torchOn;
import static com.ellelix.flashlight.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LightTest {

    @Test
    public void togglesKeepTheirStateInLightAppAndTheLinkOpensTheLegalNotices() throws Exception {
        grant(Manifest.permission.CAMERA);
        // setup runs create, start and resume, so the views and their listeners are ready before
        // the first tap.
        ActivityController<Light> controller = Robolectric.buildActivity(Light.class).setup();
        Light light = controller.get();
        light.findViewById(R.id.LED_ON_OFF).performClick();
        waitFor(Hosts::torchOn);
        light.findViewById(R.id.LED_ON_OFF).performClick();
        waitFor(() -> camera() == null);

        light.findViewById(R.id.BACKLIGHT_ON_OFF).performClick();
        // Backlight on means a full brightness of 1 and a plain white background on the root
        // layout.
        assertEquals(1f, light.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) light.findViewById(R.id.ROOT_LAYOUT).getBackground()).getColor());
        light.findViewById(R.id.BACKLIGHT_ON_OFF).performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                light.getWindow().getAttributes().screenBrightness, 0);
        // Backlight off restores the system brightness and the bak drawable.
        assertEquals(R.drawable.bak, background(light.findViewById(R.id.ROOT_LAYOUT)));

        light.findViewById(R.id.LED_ON_OFF).performClick();
        light.findViewById(R.id.BACKLIGHT_ON_OFF).performClick();
        waitFor(Hosts::torchOn);
        // recreate builds a new activity, yet both buttons still show circle_on and the torch
        // stays lit, so the state lives outside the activity.
        light = controller.recreate().get();
        assertEquals(R.drawable.circle_on, background(light.findViewById(R.id.LED_ON_OFF)));
        assertEquals(R.drawable.circle_on, background(light.findViewById(R.id.BACKLIGHT_ON_OFF)));
        assertEquals(1f, light.getWindow().getAttributes().screenBrightness, 0);
        waitFor(Hosts::torchOn);

        light.findViewById(R.id.urlText).performClick();
        Intent legal = shadowOf(app()).getNextStartedActivity();
        assertEquals("https://www.vendor.example/legal-notices/", legal.getDataString());
    }

    /** The host's camera, which takes a while to open, as a real one does. */
    @Implements(Camera.class)
    public static class SlowCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Parks the calling thread for 100,000,000 ns, that is 100 ms, before opening the
            // camera as the normal shadow does.
            LockSupport.parkNanos(100_000_000);
            return ShadowCamera.open();
        }
    }

    @Test
    @Config(shadows = SlowCamera.class)
    public void ledTappedOnThenOffQuicklyLeavesTheTorchOff() throws Exception {
        Light light = Robolectric.buildActivity(Light.class).setup().get();
        light.findViewById(R.id.LED_ON_OFF).performClick();
        // The off tap comes straight after the on tap, while the slow open is still under way.
        light.findViewById(R.id.LED_ON_OFF).performClick();
        // Half a second is five times the open delay, enough for the delayed open to finish before
        // the checks.
        Thread.sleep(500);
        assertEquals(null, camera());
        assertEquals(R.drawable.circle_off, background(light.findViewById(R.id.LED_ON_OFF)));
    }

    @Test
    public void autoOffSwitchedOnInSettingsTurnsTheLedOffOnLeaving() throws Exception {
        grant(Manifest.permission.CAMERA);
        // The auto-off box is ticked through a Settings activity, so the switch is saved the way a
        // user would save it.
        Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.autoCheckBox).performClick();
        ActivityController<Light> controller = Robolectric.buildActivity(Light.class).setup();
        controller.get().findViewById(R.id.LED_ON_OFF).performClick();
        waitFor(Hosts::torchOn);
        controller.pause().stop();
        // Idling runs the main-looper work queued while pausing and stopping; the camera is
        // released off the main thread, hence the poll.
        ShadowLooper.idleMainLooper();
        waitFor(() -> camera() == null);
    }
}
