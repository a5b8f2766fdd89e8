/*
 * Gives the tests short helpers for acting as the user or the platform and for reading app state
 * through Robolectric shadows and reflection.
 */
package com.ellelix.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests do as the user or the host does it. */
public final class Hosts {

    private Hosts() {
    }

    public static LightApp app() {
        // The cast throws ClassCastException unless the app runs as LightApp.
        return (LightApp) RuntimeEnvironment.getApplication();
    }

    /** Chooses a menu item on the screen's toolbar, as a tap on it does. */
    public static void choose(Activity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** The screen the app started last, or null; it is taken off the list. */
    public static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Short class names are relative to the package, as ".MainActivity" or
        // ".alarm.AlarmActivity".
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** The LightApp's camera, or null when none is open. */
    public static Camera camera() {
        // Reads LightApp's private camera field, which is how the tests see whether the torch code
        // has released the camera.
        return ReflectionHelpers.getField(app(), "camera");
    }

    /** True while the camera is open, previewing, with its flash in torch mode. */
    public static boolean torchOn() {
        Camera camera = camera();
        // A null camera ends the check before any shadow or parameter call.
        return camera != null && shadowOf(camera).isPreviewing()
                && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    /** The drawable resource a view's background was made from. */
    public static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    public static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** The drawable resource the window's background was made from. */
    public static int windowBackground(Activity activity) {
        return shadowOf(shadowOf(activity.getWindow()).getBackgroundDrawable()).getCreatedFromResId();
    }

    /**
     * Waits up to five seconds, looking every millisecond, for work on the app's own threads. It
     * passes once the condition is seen, even one that holds only for a moment, as a strobe's.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean seen = false;
        // The assignment inside the condition keeps the last result, so a condition that held on
        // the final look still passes; the loop stops at the first true, after at most 5000
        // checks.
        for (int i = 0; i < 5000 && !(seen = condition.getAsBoolean()); i++) {
            // The sleep gives background threads time to run, and the idling then runs whatever
            // they posted to the main looper.
            Thread.sleep(1);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(seen);
    }
}
