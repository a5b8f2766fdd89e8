/*
 * Screen where the user switches the camera flash and a full-screen light and, with an unlock flag
 * set, picks the screen light's color. onCreate stops any running strobe or SOS, wires the toggles
 * and the color button, and last calls restoreLightState, which applies the saved AUTO_LED,
 * AUTO_SCREEN and AUTO_OFF flags. Light state lives in the shared LightApp object, so it carries
 * over from other screens; the picker reports back through onColorSelected, and onPause turns the
 * flash off when AUTO_OFF is set.
 */
package com.ellelix.flashlight;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TimerActivity extends MainActivity implements ColorPickerDialog.OnColorSelectedListener {

    boolean autoOff;
    ImageButton colorButton;
    TextView ledToggle;
    TextView backlightToggle;
    LightApp app;
    int selectedColor;
    private boolean autoLed = false;
    private boolean autoScreen = false;
    private final String TAG = "FlashlightActivity";
    SettingsStore timerPrefs;
    LinearLayout rootLayout;
    ScreenMetrics screenMetrics;

    @Override
    protected void onPause() {
        super.onPause();
        if (autoOff) {
            app.showLightOffIcon(ledToggle, this);
            app.turnOffFlashlightAsync();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showColorPicker() {
        float sWidth = screenMetrics.getWidthDp();
        float sHeight = screenMetrics.getHeightDp();


        // A new Paint's default color seeds the swatch; the dp sizes choose the dialog's
        // dimensions.
        Paint p = new Paint();
        ColorPickerDialog dialog = new ColorPickerDialog(this, this, p.getColor(), sWidth, sHeight);

        dialog.show();
    }

    @Override
    public void onColorSelected(int color) {
        // Alpha is masked off before formatting: 0xFF336699 becomes "#336699".
        String colorStr = String.format("#%06X", 0xFFFFFF & color);
        selectedColor = color;
        app.backgroundColor = colorStr;
        // Cleared first, as in restoreLightState, so toggleScreenLight takes its turn-on path with
        // the new backgroundColor.
        app.screenLightOn = false;
        app.toggleScreenLight(backlightToggle, getWindow(), rootLayout);
    }

    @SuppressWarnings("ConstantConditions")
    public void restoreLightState(LightApp app) {
        autoLed = timerPrefs.getBoolean(TimerActivity.this, "AUTO_LED");
        autoScreen = timerPrefs.getBoolean(TimerActivity.this, "AUTO_SCREEN");
        autoOff = timerPrefs.getBoolean(TimerActivity.this, "AUTO_OFF");

        // A screen light left on at the last visit, or AUTO_SCREEN, lights this new window: it is
        // marked off first, so the toggle turns it on.
        if (app.maxBrightness || autoScreen) {
            app.screenLightOn = false;
            app.toggleScreenLight(backlightToggle, getWindow(), rootLayout);
        } else {
            if (app.maxBrightness) {
                app.toggleScreenLight(backlightToggle, getWindow(), rootLayout);
            }
        }

        // The flash is lit if it was already on or AUTO_LED is set; otherwise only the off icon is
        // shown.
        if (app.flashlightOn) {
            app.showLightOnIcon(ledToggle, TimerActivity.this);
            app.turnOnFlashlightAsync();
        } else if (autoLed) {
            app.showLightOnIcon(ledToggle, TimerActivity.this);
            app.turnOnFlashlightAsync();
        } else {
            app.showLightOffIcon(ledToggle, TimerActivity.this);
        }

    }

    /**
     * Handle runtime permissions for Marshmallow and above.
     */
    public void requestCameraPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.camera_permission).setMessage(R.string.permission_reason).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code 1; the permission is asked for only after the user accepts the
                // explanation dialog.
                ActivityCompat.requestPermissions(TimerActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Handle runtime permissions for Marshmallow and above.
     */
    public boolean hasCameraPermission() {
        // On API 22 and lower, permissions are granted at install, so no runtime check applies.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        }

        final Window window = getWindow();
        window.setBackgroundDrawableResource(applyThemeBackground());

        //Check permissions for Marshmallow and above
        if (!hasCameraPermission()) {
            requestCameraPermission();
        }


        app = (LightApp) getApplication();
        timerPrefs = new SettingsStore(this);


        // A running strobe or SOS is stopped and the flash marked off; otherwise flashlightOn is
        // synced with the camera's actual state.
        if (app.strobeOn) {
            app.stopStrobe();
            app.flashlightOn = false;
        } else if (app.sosOn) {
            app.toggleSos();
            app.flashlightOn = false;
        } else {
            app.flashlightOn = app.isCameraOn();
        }


        //Find views
        rootLayout = (LinearLayout) findViewById(R.id.ROOT_LAYOUT);
        ledToggle = (TextView) findViewById(R.id.LED_ON_OFF);



        ledToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasCameraPermission()) requestCameraPermission();
                else {
                    // Resynced before toggling, since ToggleLightService can switch the flash
                    // through the same LightApp.
                    app.flashlightOn = app.isCameraOn();
                    app.toggleFlashlight(ledToggle);
                }
            }
        });

        screenMetrics = new ScreenMetrics(this);

        colorButton = (ImageButton) findViewById(R.id.colorButton);
        colorButton.setBackgroundColor(Color.TRANSPARENT);

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without either unlock flag, MainActivity is opened instead of the picker.
                if (proUnlocked || ultimateUnlocked) {
                    showColorPicker();
                } else {
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(intent);
                }
            }
        });

        backlightToggle = (TextView) findViewById(R.id.BACKLIGHT_ON_OFF);

        backlightToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //reset background
                if (app.screenLightOn) {
                    // A picked color is dropped when the screen light is on at the click.
                    app.backgroundColor = null;
                }

                app.toggleScreenLight(backlightToggle, getWindow(), rootLayout);
            }
        });

        // Must run last: it uses timerPrefs, ledToggle, backlightToggle and rootLayout, all
        // assigned above.
        restoreLightState(app);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        // Marks the flashlight entry as the current screen in the menu passed through the
        // superclass call.
        menu.findItem(R.id.flashMenu).setIcon(R.drawable.flashlight_active);

        return true;
    }
}
