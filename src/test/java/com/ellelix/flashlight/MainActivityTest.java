/*
 * Tests MainActivity's toolbar menu and upgrade buttons with nothing owned, with pro and with
 * ultimate. Ownership is recorded on BillingClient before start, so LightFragment's first report
 * after onCreate already carries it. nextStarted tells which screen a menu choice opened, and
 * MainActivity itself means a locked item.
 */
package com.ellelix.flashlight;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.ellelix.flashlight.Hosts.app;
import static com.ellelix.flashlight.Hosts.choose;
import static com.ellelix.flashlight.Hosts.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void noMenuItemChosenYet() {
        // lastMenuItemId is static, so it outlives an activity and would carry the item chosen in
        // one test into the next; zero clears it.
        MainActivity.lastMenuItemId = 0;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensUnderLightAppWithItsMenuAndPurchaseButtons() {
        MainActivity activity = start();
        assertEquals(LightApp.class, activity.getApplication().getClass());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int id : new int[]{R.id.compassMenu, R.id.strobeMenu, R.id.flashMenu, R.id.alarmMenu,
                R.id.sosMenu, R.id.settingsMenu}) {
            // Every item has a title, which shows the menu was inflated onto the toolbar.
            assertNotNull(menu.findItem(id).getTitle());
        }
        assertEquals(View.VISIBLE, activity.upgradeProButton.getVisibility());
        assertEquals(View.VISIBLE, activity.upgradeUltimateButton.getVisibility());
        // With nothing owned, the pro-to-ultimate button is hidden but keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, activity.proToUltimateButton.getVisibility());
    }

    @Test
    public void unpaidPurchasesUnlockNothingAndLockedItemsReopenMain() {
        MainActivity activity = start();
        activity.upgradeProButton.performClick();
        activity.upgradeUltimateButton.performClick();
        // The billing flows were launched but nothing became owned, so neither flag is set and the
        // pro button still shows.
        assertFalse(activity.proUnlocked || activity.ultimateUnlocked);
        assertEquals(View.VISIBLE, activity.upgradeProButton.getVisibility());
        for (int locked : new int[]{R.id.strobeMenu, R.id.compassMenu, R.id.alarmMenu, R.id.sosMenu}) {
            choose(activity, locked);
            // Each paid item opens MainActivity again instead of its own screen.
            assertEquals(".MainActivity", nextStarted());
        }
        choose(activity, R.id.flashMenu);
        // The timer and settings items need no purchase.
        assertEquals(".TimerActivity", nextStarted());
        choose(activity, R.id.settingsMenu);
        assertEquals(".Settings", nextStarted());
    }

    @Test
    public void proShowsOnlyProToUltimateAndOpensCompass() {
        BillingClient.recordOwned(app(), "pro");
        MainActivity activity = start();
        assertEquals(View.INVISIBLE, activity.upgradeProButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.upgradeUltimateButton.getVisibility());
        // With pro owned, only the upgrade to ultimate is offered.
        assertEquals(View.VISIBLE, activity.proToUltimateButton.getVisibility());
        choose(activity, R.id.compassMenu);
        assertEquals(".Compass", nextStarted());
        choose(activity, R.id.strobeMenu);
        // Pro opens the compass, but the strobe still needs ultimate.
        assertEquals(".MainActivity", nextStarted());
    }

    @Test
    public void proToUltimateRowMovesUpOnceAcrossRestarts() {
        BillingClient.recordOwned(app(), "pro");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 2; i++) {
            // Two restarts, each followed by a second of idling for the row's animation; the row
            // ends at -90, not -180, so the move is applied only once.
            controller.pause().stop().restart().start().resume();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(-90f, controller.get().protoUltLayout.getTranslationY(), 0f);
        assertEquals(View.VISIBLE, controller.get().proToUltimateButton.getVisibility());
    }

    @Test
    public void ultimateOpensPaidScreensAndIgnoresTheSameItemTwice() {
        BillingClient.recordOwned(app(), "ultimate");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        choose(activity, R.id.strobeMenu);
        assertEquals(".StrobeLight", nextStarted());
        choose(activity, R.id.strobeMenu);
        // Choosing the same item again while it is still the last one chosen opens nothing.
        assertNull(nextStarted());
        controller.pause().resume(); // back from the strobe screen, the same item opens it again
        choose(activity, R.id.strobeMenu);
        assertEquals(".StrobeLight", nextStarted());
        choose(activity, R.id.alarmMenu);
        // Ultimate opens every paid screen, including the alarm screen in its own package.
        assertEquals(".alarm.AlarmActivity", nextStarted());
        choose(activity, R.id.sosMenu);
        assertEquals(".SOSMessage", nextStarted());
    }
}
