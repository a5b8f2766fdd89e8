/*
 * Runs the strobe screen. On entry it turns off a running SOS or a lit flashlight. The light
 * toggle starts or stops the strobe through the app object when camera access is granted. The seek
 * bar position is copied into the app's currentDelay. On stop it turns off the camera light only
 * when no strobe is running, so an active strobe is left to the app object.
 */
package com.ellelix.flashlight;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class StrobeLight extends MainActivity {

    TextView ledToggleView;
    LightApp lightApp;
    public SeekBar speedSeekBar;


    public boolean active=false;
    private final String strobeTag = "StrobeLight";

    public boolean hasCameraPermission() {
        // If API is less than Marshmallow, permission is not needed, return true.
        // Otherwise, return true only if Camera permission has been granted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ||
                android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strobe_light);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        getWindow().setBackgroundDrawableResource(applyThemeBackground());

        lightApp = (LightApp) getApplication();
        // SOS comes first: when it is on, only SOS is toggled off and the flashlight check is
        // skipped.
        if (lightApp.sosOn) {
            lightApp.toggleSos();
        }
        else if (lightApp.flashlightOn) {
            lightApp.turnOffFlashlightAsync();
        }

        ledToggleView = (TextView) findViewById(R.id.LED_ON_OFF);
        ledToggleView.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasCameraPermission()) {
                    lightApp.toggleStrobe(ledToggleView, StrobeLight.this);
                }
            }
        });

        speedSeekBar = (SeekBar) findViewById(R.id.seekBar);
        // Starts the delay at the layout's initial position, so the app has a value before the bar
        // is first moved.
        lightApp.currentDelay = speedSeekBar.getProgress();

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Copies every change, from the user or not, because fromUser is not checked. The
                // value is the raw progress in the bar's own range.
                lightApp.currentDelay = progressValue;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // SRC_IN keeps the shape of the bar's progress drawable and replaces its colour with the
        // given one.
        speedSeekBar.getProgressDrawable().setColorFilter(Color.parseColor("#135868"), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.strobeMenu).setIcon(R.drawable.strobe_active);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        // Runs before super.onStop. A camera left lit without a running strobe is turned off here.
        if (!(lightApp.strobeOn) && lightApp.isCameraOn()) {
            lightApp.turnOffFlashlight();
        }
        super.onStop();
    }
}
