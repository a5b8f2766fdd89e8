/*
 * Robolectric tests that open StrobeLight through open() and check the state it leaves behind: the
 * sosOn, strobeOn, flashlightOn and currentDelay fields read through Hosts.app(), and whether
 * camera() has gone null.
 */
package com.ellelix.flashlight;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ellelix.flashlight.Hosts.app;
import static com.ellelix.flashlight.Hosts.background;
import static com.ellelix.flashlight.Hosts.camera;
import static com.ellelix.flashlight.Hosts.grant;
import static com.ellelix.flashlight.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StrobeLightTest {

    private static StrobeLight open() {
        return Robolectric.buildActivity(StrobeLight.class).setup().get();
    }

    @Test
    public void enteringStopsARunningSosOrTorch() throws Exception {
        // flashlightOn is set by hand after turnOnFlashlight, so the second open() finds the torch
        // marked on and must close it; both opens end with camera() going null.
        app().toggleSos();
        open();
        assertFalse(app().sosOn);
        waitFor(() -> camera() == null);
        app().turnOnFlashlight();
        app().flashlightOn = true;
        open();
        waitFor(() -> camera() == null);
    }

    @Test
    public void ledToggleStartsTheFlashingStrobeAndStopsIt() throws Exception {
        grant(Manifest.permission.CAMERA);
        StrobeLight strobe = open();
        strobe.ledToggleView.performClick();
        assertTrue(app().strobeOn);
        assertEquals(R.drawable.strobe_on, background(strobe.ledToggleView));
        // The strobe is still on when camera() goes null, so these waits see the light flash on
        // and then off again before the second click stops it.
        waitFor(Hosts::torchOn);
        waitFor(() -> camera() == null);
        strobe.ledToggleView.performClick();
        assertFalse(app().strobeOn);
        assertEquals(R.drawable.strobe_off, background(strobe.ledToggleView));
        Thread.sleep(50);
        waitFor(() -> camera() == null);
    }

    @Test
    public void seekBarProgressSetsTheDelay() {
        StrobeLight strobe = open();
        // Progress is copied unchanged, so 7 on the bar gives a currentDelay of 7.
        strobe.speedSeekBar.setProgress(7);
        assertEquals(7, app().currentDelay);
    }
}
