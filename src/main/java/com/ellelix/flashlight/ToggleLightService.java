/*
 * An activity started by the widget buttons' pending intents: onCreate reads the intent's action
 * and a DELETED flag, then attaches a LightFragment with no view, reusing one found by tag. Work
 * waits for that fragment's callbacks; onUltimateStatusChanged calls dispatchAction, which runs
 * the handler matching the action and then always finishes. The toggles read and change light
 * state on the shared LightApp, stopping any other mode before starting one.
 */
package com.ellelix.flashlight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import com.ellelix.flashlight.upgrade.LightFragment;

/**
 * This is the controller for the three widget buttons, and the alarm.
 */
public class ToggleLightService extends AppCompatActivity implements LightFragment.LightFragmentListener {
    /**
     * When this extra is true, toggleFlash and toggleStrobe take their off path whatever the
     * current state.
     */
    protected final String extraKey = "DELETED";
    boolean proUnlocked;
    boolean ultimateUnlocked;
    private boolean ledOn = false;
    private boolean strobeOn = false;
    private boolean sosOn = false;
    private LightApp app;
    private String action;
    Intent mainIntent;
    private boolean widgetDeleted = false;
    LightFragment lightFragment;
    final String TAG = ToggleLightService.class.getSimpleName();

    private void toggleFlash() {

        strobeOn = app.strobeOn;
        sosOn = app.sosOn;

        if (strobeOn) app.stopStrobe();

        if (sosOn) app.toggleSos();

        ledOn = app.isCameraOn();

        if (ledOn || widgetDeleted) {
            //toggle off
            app.turnOffFlashlightAsync();
        } else {
            //toggle on
            app.turnOnFlashlightAsync();
        }

    }

    private void toggleStrobe() {
        ledOn = app.isCameraOn();

        if (ledOn) app.turnOffFlashlightAsync();

        sosOn = app.sosOn;
        if (sosOn) app.toggleSos();

        strobeOn = app.strobeOn;
        if (strobeOn || widgetDeleted) {
            //Stop strobe
            app.stopStrobe();

        } else {
            //strobe on
            app.startStrobe();

        }

    }

    private void toggleSos() {
        //sos
        ledOn = app.isCameraOn();
        sosOn = app.sosOn;
        strobeOn = app.strobeOn;

        // Other modes are cleared only when SOS is about to start; while it runs, the call below
        // just toggles it off.
        if (!sosOn) {
            if (ledOn) {
                //Turn off flash
                app.turnOffFlashlightAsync();
            }
            if (strobeOn) {
                app.stopStrobe();
            }
        }
        //toggle SOS on/off
        app.toggleSos();
    }

    @Override
    public void onProStatusChanged(boolean isPro) {
        proUnlocked = isPro;
    }

    /**
     * Actions are dispatched from this callback, so they wait for LightFragment to report;
     * proUnlocked holds the last reported value, or false if none came.
     */
    @Override
    public void onUltimateStatusChanged(boolean isUltimate) {
        ultimateUnlocked = isUltimate;

        dispatchAction();
    }

    /**
     * Strobe, SOS and alarm need an unlock flag; an action matching none of the four strings does
     * nothing before finish.
     */
    public void dispatchAction() {
        if (action.equals("OnClickFlash")) {
            toggleFlash();
        } else if (action.equals("OnClickStrobe")) {
            // With neither pro nor ultimate reported, MainActivity is opened instead of toggling.
            if (!proUnlocked && !ultimateUnlocked) {
                startActivity(mainIntent);
            } else {
                toggleStrobe();
            }
        } else if (action.equals("OnClickSOS")) {
            if (!proUnlocked && !ultimateUnlocked) {
                startActivity(mainIntent);
            } else {
                toggleSos();
            }
        } else if (action.equals("OnClickAlarm")) {
            if (!proUnlocked && !ultimateUnlocked) {
                startActivity(mainIntent);
            } else {
                //Launch alarm
                Intent intent = new Intent(getBaseContext(), Compass.class);
                intent.putExtra("source", "widget");
                startActivity(intent);
            }
        }

        // Reached on every path, so the activity never stays open after one action.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LightApp) getApplication();

        widgetDeleted = getIntent().getBooleanExtra(extraKey, false);
        action = getIntent().getAction();
        strobeOn = app.strobeOn;
        sosOn = app.sosOn;
        mainIntent = new Intent(getBaseContext(), MainActivity.class);

        FragmentManager fm = getSupportFragmentManager();
        lightFragment = (LightFragment) fm.findFragmentByTag("FRAGMENT_TAG");

        //create a lightFragment fragment
        if (lightFragment == null) {
            lightFragment = new LightFragment();
            // Added without a container, so it only supplies the status callbacks; the tag lets a
            // recreated activity reuse the existing fragment instead of adding a second.
            fm.beginTransaction().add(lightFragment, "FRAGMENT_TAG").commit();
        }
    }
}
