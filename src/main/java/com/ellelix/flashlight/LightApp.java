package com.ellelix.flashlight;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application-wide state for the torch, strobe, SOS and screen light, shared by every activity.
 */
public class LightApp extends Application {

    private Camera camera = null;
    private SurfaceTexture previewTexture;
    Camera.Parameters cameraParameters;

    public Drawable defaultBackground;
    String backgroundColor;

    public Boolean maxBrightness = false;
    public Boolean cameraOn = false;
    public Boolean flashlightOn = false;

    public Boolean strobeOn = false;
    public Thread strobeThread = null;

    public boolean strobeStopped;
    final int lowDelay = 2, highDelay = 200, letterGap = 800, wordGap = 1600, strobeDelay = 11;
    public Boolean sosOn = false;
    /*
        sends the "SOS"
        letter S => "...", 3 dots
        letter O => "---", 3 dashes
        signal 	  => "...---..."
    */
    private static final String sosString = "000111000";
    Thread sosThread;
    public int currentDelay;

    public Boolean screenLightOn = false;

    // runs the turn-on and turn-off requests one at a time, in the order they are made
    private final ExecutorService cameraExecutor = Executors.newSingleThreadExecutor();

    // log tag
    final String logTag = "LightApp";

    // true if the auto off option is checked in the settings
    public boolean autoOff = false;

    // Messages from the Light screen: 1 when it stops, 2 when it is created. Leaving it turns the
    // LED off when the auto off option is checked, as leaving the flashlight screen does.
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && isAutoOffEnabled()) {
                turnOffFlashlightAsync();
            }
        }
    };

    // use setBackgroundDrawable before Jelly Bean, setBackground after
    @SuppressLint("NewApi")
    public static void setViewBackground(View view, Drawable background) {
        // setBackground was added in Jelly Bean (API 16).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(background);
        }
        else {
            view.setBackground(background);
        }
    }

    private void setScreenLightOn(Window window, View view) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        layoutParams.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        window.setAttributes(layoutParams);
        // clear the background drawable before applying the color
        setViewBackground(view, null);
        // If no colour is set, the background is white. Otherwise Color.parseColor must accept the
        // string, or it throws IllegalArgumentException.
        if (backgroundColor == null) {
            view.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        else {
            view.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        maxBrightness = true;
    }

    @SuppressLint("NewApi")
    public void turnOnFlashlightAsync() {
        // Runs on the camera executor after any request made before it, so two quick calls run in
        // the order they were made.
        cameraExecutor.execute(new Runnable() {
            @Override
            public void run() {
                turnOnFlashlight();
            }
        });
    }

    public void restoreScreenBrightness(Window window, View view) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        layoutParams.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(layoutParams);
        // defaultBackground must be captured before the screen light goes on. If it is null, the
        // view is left without a background.
        setViewBackground(view, defaultBackground);
        maxBrightness = false;
    }

    /**
     * The flag and icon change at once on the calling thread, but the camera work runs later on
     * another thread, so the flag can get ahead of the torch.
     */
    public void toggleFlashlight(TextView textCenter) {
        // toggles between on and off
        if (flashlightOn) {
            flashlightOn = false;
            setViewBackground(textCenter, getResources().getDrawable(R.drawable.light_off));
            // run on a separate thread
            turnOffFlashlightAsync();
        }
        else {
            flashlightOn = true;
            setViewBackground(textCenter, getResources().getDrawable(R.drawable.light_on));
            // run on a separate thread
            turnOnFlashlightAsync();
        }
    }

    public void toggleStrobe(TextView textCenter, Context context) {
        try {
            if (strobeOn) {
                stopStrobe();
                showStrobeOffIcon(textCenter, context);
            }
            else {
                startStrobe();
                showStrobeOnIcon(textCenter, context);
            }
        }
        catch (Exception e) {
        }
    }

    public void toggleScreenLight(TextView textCenter, Window window, View view) {
        if (screenLightOn) {
            screenLightOn = false;
            setViewBackground(textCenter, getResources().getDrawable(R.drawable.screen_off));
            restoreScreenBrightness(window, view);
        }
        else {
            setViewBackground(textCenter, getResources().getDrawable(R.drawable.screen_on));
            screenLightOn = true;
            setScreenLightOn(window, view);
        }
    }

    // turns on flashlight associated with the camera
    @SuppressLint("NewApi")
    public void turnOnFlashlight() {
        // The camera is opened and released on every call, so each strobe or SOS pulse reopens it.
        if (camera != null) {
            turnOffFlashlight();
        }
        cameraOn = true;
        try {
            camera = Camera.open();
            // setPreviewTexture exists from API 11. The preview gets texture 0 as its target
            // before startPreview; turnOffFlashlight releases it with the camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                camera.setPreviewTexture(previewTexture = new SurfaceTexture(0));
            }
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            camera.startPreview();
        }
        catch (Exception e) {
            Log.e(logTag, "exception", e);
            // run on a separate thread
            turnOffFlashlightAsync();
        }
    }

    public void showLightOnIcon(TextView textCenter, Context context) {
        setViewBackground(textCenter,
                ContextCompat.getDrawable(context, R.drawable.light_on));
    }

    // run on a separate thread
    public void turnOffFlashlightAsync() {
        cameraExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    turnOffFlashlight();
                }
                catch (Exception e) {
                }
            }
        });
    }

    public void showLightOffIcon(TextView textCenter, Context context) {
        setViewBackground(textCenter,
                ContextCompat.getDrawable(context, R.drawable.light_off));
    }

    // turns OFF flashlight associated with the camera
    public void turnOffFlashlight() {
        // With no camera held, the exception is caught before the flags change, so nothing
        // happens.
        try {
            camera.stopPreview();
            camera.release();
            cameraOn = false;
            camera = null;
            previewTexture.release();
        }
        catch (Exception e) {
        }
    }

    public void showStrobeOnIcon(TextView textCenter, Context context) {
        setViewBackground(textCenter,
                ContextCompat.getDrawable(context, R.drawable.strobe_on));
    }

    public void showStrobeOffIcon(TextView textCenter, Context context) {
        setViewBackground(textCenter,
                ContextCompat.getDrawable(context, R.drawable.strobe_off));
    }

    // simple check to see if the flash light is already turned on
    public boolean isCameraOn() {
        return cameraOn;
    }

    public void toggleSos() {
        try {
            if (sosOn) {
                // sos was already on - turn it off
                sosOn = false;
                // The interrupt wakes the sleeping runnable, whose catch turns the light off.
                sosThread.interrupt();
                sosThread = null;
            }
            else {
                sosOn = true;
                sosThread = new Thread(sosRunnable);
                sosThread.start();
            }
        }
        catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void showSosOnIcon(TextView textCenter, Context context) {
        setViewBackground(textCenter,
                ContextCompat.getDrawable(context, R.drawable.sosledon));
    }

    public void startStrobe() {
        strobeStopped = false;
        strobeOn = true;
        strobeThread = new Thread(strobeRunnable);
        strobeThread.start();
    }

    public void showSosOffIcon(TextView textCenter, Context context) {
        setViewBackground(textCenter,
                ContextCompat.getDrawable(context, R.drawable.sosledoff));
    }

    /**
     * Either the flag or the interrupt ends the loop. In both cases the last camera step is a
     * turn-off.
     */
    public void stopStrobe() {
        strobeStopped = true;
        strobeOn = false;
        if (strobeThread != null) {
            strobeThread.interrupt();
            strobeThread = null;
        }
    }

    /**
     * The preferences file is named by the app_name string. A missing key reads as false.
     */
    public boolean isAutoOffEnabled() {
        SharedPreferences sharedPreferences =
                getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        return sharedPreferences.getBoolean("AUTO_OFF", false);
    }

    public final Runnable strobeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (!strobeStopped) {
                    turnOnFlashlight();
                    // currentDelay is shared with sosRunnable, which sets it to 2 or 200. Each
                    // half-period is 11 − currentDelay ms: 11 ms, or 9 ms after a dot, and never
                    // below 0 ms, so a delay of 200 left by a dash keeps the strobe running.
                    Thread.sleep(Math.max(0, strobeDelay - currentDelay));
                    turnOffFlashlight();
                    Thread.sleep(Math.max(0, strobeDelay - currentDelay));
                }
            }
            catch (InterruptedException ie) {
                // stopped: make sure the flashlight is off
                turnOffFlashlight();
            }
            catch (Throwable th) {
            }
        }
    };

    public final Runnable sosRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                for (int i = 0; i < sosString.length(); i++) {
                    if (sosString.charAt(i) == '0') {
                        // it's a dot
                        currentDelay = lowDelay;
                        turnOnFlashlight(); // on for the duration of the current delay
                        Thread.sleep(currentDelay);
                        turnOffFlashlight(); // off for the duration of the current delay
                        Thread.sleep(currentDelay);
                    }
                    else if (sosString.charAt(i) == '1') {
                        // it's a dash
                        currentDelay = highDelay;
                        turnOnFlashlight(); // on for the duration of the current delay
                        Thread.sleep(currentDelay);
                        turnOffFlashlight(); // off for the duration of the current delay
                        Thread.sleep(currentDelay);
                    }
                    // pause between letters
                    if (i == 2 || i == 5) {
                        Thread.sleep(letterGap);
                    }
                    // pause at the end of the signal, then start it again
                    else if (i == sosString.length() - 1) {
                        // i becomes 0 after the loop's increment, so the signal repeats until the
                        // thread is interrupted. One cycle sleeps 24 + 1200 + 1600 + 1600 = 4424
                        // ms, not counting the time taken to open the camera.
                        i = -1;
                        Thread.sleep(wordGap);
                    }
                }
            }
            catch (InterruptedException ie) {
                // stopped: make sure the flashlight is off
                turnOffFlashlight();
            }
            catch (Throwable th) {
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // initialize the boolean if the auto off option is turned on in the current settings
        autoOff = isAutoOffEnabled();
    }
}
