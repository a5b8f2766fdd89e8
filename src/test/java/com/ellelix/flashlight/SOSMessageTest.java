/*
 * Tests the SOS screen: the LED toggle that starts and stops a torch SOS kept in LightApp, and the
 * HELP! message that blinks the window between red and white with a looping siren until Stop is
 * pressed. Its checks read window and view background resources and the siren's player.
 */
package com.ellelix.flashlight;

import android.Manifest;
import android.graphics.Color;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Set;


import static com.ellelix.flashlight.Hosts.app;
import static com.ellelix.flashlight.Hosts.background;
import static com.ellelix.flashlight.Hosts.camera;
import static com.ellelix.flashlight.Hosts.grant;
import static com.ellelix.flashlight.Hosts.waitFor;
import static com.ellelix.flashlight.Hosts.windowBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.SECONDS;

@RunWith(RobolectricTestRunner.class)
public class SOSMessageTest {

    @Before
    public void hostKnowsTheSiren() {
        // Registers the raw siren resource with the media player shadow as 1000 ms long with no
        // preparation delay, so the screen's player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app().getPackageName() + "/" + R.raw.siren), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void ledToggleStartsAndStopsTheTorchSos() throws Exception {
        grant(Manifest.permission.CAMERA);
        SOSMessage sos = Robolectric.buildActivity(SOSMessage.class).setup().get();
        TextView led = sos.findViewById(R.id.LED_ON_OFF);
        led.performClick();
        // The SOS flag is kept on LightApp and set as soon as the tap is handled, while the torch
        // follows later on another thread.
        assertTrue(app().sosOn);
        assertEquals(R.drawable.sosledon, background(led));
        waitFor(Hosts::torchOn);
        led.performClick();
        assertFalse(app().sosOn);
        assertEquals(R.drawable.sosledoff, background(led));
        waitFor(() -> camera() == null);
    }

    /** The TextView holding HELP! is white on the red background and red on the white one. */
    private static void helpReadable(SOSMessage sos) {
        // The TextSwitcher holds two TextViews and either may carry HELP! at a given moment, so
        // the helper searches its children; if none does, holder stays null and the colour read
        // fails.
        TextSwitcher help = sos.findViewById(R.id.main_textswitcher);
        TextView holder = null;
        for (int i = 0; i < help.getChildCount(); i++) {
            if ("HELP!".contentEquals(((TextView) help.getChildAt(i)).getText())) {
                holder = (TextView) help.getChildAt(i);
            }
        }
        // On the red background the text must be white, and on any other background it must be
        // red.
        assertEquals(windowBackground(sos) == R.drawable.sos_bk_red ? Color.WHITE : Color.RED,
                holder.getCurrentTextColor());
    }

    @Test
    public void helpBlinksRedAndWhiteWithTheSirenUntilStopped() {
        SOSMessage sos = Robolectric.buildActivity(SOSMessage.class).setup().get();
        sos.findViewById(R.id.sosText).performClick();
        // Idling runs the work the tap posted to the main looper.
        ShadowLooper.idleMainLooper();
        int first = windowBackground(sos);
        helpReadable(sos);
        assertTrue(sos.sirenPlayer.player.isPlaying() && sos.sirenPlayer.player.isLooping());
        // One second later the other colour must be showing, since the set of the two readings
        // must hold both drawables.
        ShadowLooper.idleMainLooper(1, SECONDS);
        // the message slides in as it blinks, so either colour may come first
        assertEquals(Set.of(R.drawable.sos_bk_white, R.drawable.sos_bk_red), Set.of(first, windowBackground(sos)));
        helpReadable(sos);

        sos.stopButton.performClick();
        assertFalse(sos.sirenPlayer.player.isPlaying());
        // Stop restores bgmain at once, and another idle second leaves it in place, so no blink
        // step stays queued.
        assertEquals(R.drawable.bgmain, windowBackground(sos));
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(R.drawable.bgmain, windowBackground(sos));
    }

    @Test
    public void helpStartedAgainAfterStopStaysReadable() {
        SOSMessage sos = Robolectric.buildActivity(SOSMessage.class).setup().get();
        sos.findViewById(R.id.sosText).performClick();
        ShadowLooper.idleMainLooper(1, SECONDS);
        sos.stopButton.performClick();
        sos.findViewById(R.id.sosText).performClick();
        // The first pass checks at once, idling zero seconds, and the second after one more
        // second, covering both colours after the restart.
        for (int phase = 0; phase < 2; phase++) {
            ShadowLooper.idleMainLooper(phase, SECONDS);
            helpReadable(sos);
        }
    }

    @Test
    public void leavingWithHelpOnThenStopRestoresTheScreen() {
        ActivityController<SOSMessage> controller = Robolectric.buildActivity(SOSMessage.class).setup();
        SOSMessage sos = controller.get();
        sos.findViewById(R.id.sosText).performClick();
        controller.pause().stop();
        // Leaving the screen stops the siren even while HELP! is showing.
        assertFalse(sos.sirenPlayer.player.isPlaying());
        controller.restart().start().resume();
        sos.stopButton.performClick();
        // Stop pressed after coming back restores the background and shows the SOS and LED buttons
        // again, with Stop hidden.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(R.drawable.bgmain, windowBackground(sos));
        assertEquals(View.VISIBLE, sos.findViewById(R.id.sosText).getVisibility());
        assertEquals(View.VISIBLE, sos.findViewById(R.id.LED_ON_OFF).getVisibility());
        assertEquals(View.INVISIBLE, sos.stopButton.getVisibility());
        assertFalse(sos.sirenPlayer.player.isPlaying());
    }
}
