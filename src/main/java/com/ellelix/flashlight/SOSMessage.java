/*
 * Shows a full-screen SOS message. Tapping the prompt hides the controls, slides a large HELP!
 * switcher up, plays a siren and starts a one-second loop that alternates red and white
 * backgrounds. A separate toggle turns the camera SOS on and off through the app object. The stop
 * button and the prompt both run the same toggle, which reverses these steps and restores the
 * theme background. On opening, the screen turns off a running strobe or a lit flashlight, and on
 * stop it silences the siren and cancels the loop.
 */
package com.ellelix.flashlight;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class SOSMessage extends MainActivity {
    /**
     * Shadows the private field of the same name in MainActivity. This copy is set in onCreate and
     * used by the click handlers here.
     */
    LightApp lightApp;

    Button stopButton;
    private TextView sosText;
    private TextView ledToggleView;
    private TextSwitcher helpSwitcher;
    private Handler blinkHandler;
    SoundPlayer sirenPlayer;
    final String sosTag = "SOSMessage";
    private boolean redPhase = false;
    boolean sosActive = false;

    /**
     * Each run flips redPhase and reposts itself after 1000 ms, so it repeats until its callbacks
     * are removed. Phase true gives white text on red and false gives red text on white. The
     * colour goes on the view about to be shown, before setText switches to it.
     */
    private Runnable blinkRunnable = new Runnable() {
        public void run() {
            if (redPhase) {
                ((TextView)helpSwitcher.getNextView()).setTextColor(Color.WHITE);
                helpSwitcher.setText("HELP!");
                getWindow().setBackgroundDrawableResource(R.drawable.sos_bk_red);
                redPhase = false;
            }
            else {
                ((TextView)helpSwitcher.getNextView()).setTextColor(Color.RED);
                helpSwitcher.setText("HELP!");
                getWindow().setBackgroundDrawableResource(R.drawable.sos_bk_white);
                redPhase = true;
            }
            blinkHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The factory must be set before the first setText. TextSwitcher builds its two children from
     * it, and blinkRunnable colours the next view, the one that setText fills.
     */
    private void setupTextSwitcher() {
        helpSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                TextView myText = new TextView(SOSMessage.this);
                myText.setGravity(Gravity.CENTER);
                myText.setTextSize(90);
                return myText;
            }
        });

        Animation in = AnimationUtils.loadAnimation(this,
                android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(this,
                android.R.anim.slide_out_right);

        helpSwitcher.setInAnimation(in);
        helpSwitcher.setOutAnimation(out);
    }

    private void toggleSosMessage() {
        if (sosActive) {
            sosActive = false;
            blinkHandler.removeCallbacks(blinkRunnable);
            // Setting the handler to null lets onStop skip removeCallbacks when the loop is not
            // running.
            blinkHandler = null;
            // applyThemeBackground reads the saved theme again, so the normal background replaces
            // the last blink colour.
            getWindow().setBackgroundDrawableResource(applyThemeBackground());
            helpSwitcher.setText("");
            ledToggleView.setVisibility(TextView.VISIBLE);
            sosText.setVisibility(Button.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
                // Reverses the 500 pixel lift made when the message started. The two moves must
                // stay equal, or the switcher shifts position with each cycle.
                helpSwitcher.animate().translationYBy(500).setDuration(1000);
            }
            sirenPlayer.stop();
            stopButton.setVisibility(Button.INVISIBLE);
        }
        else {
            sosActive = true;
            ledToggleView.setVisibility(TextView.INVISIBLE);
            sosText.setVisibility(TextView.INVISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
                helpSwitcher.animate().translationYBy(-500).setDuration(1000);
            }

            sirenPlayer.playRaw(SOSMessage.this, "siren");
            stopButton.setVisibility(Button.VISIBLE);
            // A new handler on the UI thread for each start, and post runs the first flip at once.
            // On the first start redPhase is false, so the first frame is red text on white.
            blinkHandler = new Handler();
            blinkHandler.post(blinkRunnable);
        }
    }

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
        setContentView(R.layout.activity_sosmessage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        lightApp = (LightApp) getApplication();
        sirenPlayer = new SoundPlayer();

        // Runs after super.onCreate, which set the settings store and app object that
        // applyThemeBackground reads.
        getWindow().setBackgroundDrawableResource(applyThemeBackground());

        ledToggleView = (TextView) findViewById(R.id.LED_ON_OFF);
        sosText = (TextView) findViewById(R.id.sosText);
        helpSwitcher = (TextSwitcher) findViewById(R.id.main_textswitcher);
        stopButton = (Button) findViewById(R.id.stopSOSMsg);

        // Only one light mode is turned off: a running strobe, or otherwise a lit flashlight.
        if (lightApp.strobeOn) {
            lightApp.stopStrobe();
        }
        else if (lightApp.flashlightOn) {
            lightApp.turnOffFlashlight();
        }

        ledToggleView.setOnClickListener(new TextView.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasCameraPermission()) {
                        // The icon is chosen from sosOn as it stands before toggleSos runs, so an
                        // active SOS shows the off icon.
                        if (lightApp.sosOn) {
                            lightApp.showSosOffIcon(ledToggleView, SOSMessage.this);
                        }
                        else {
                            lightApp.showSosOnIcon(ledToggleView, SOSMessage.this);
                        }
                        lightApp.toggleSos();
                    }
                }
            });

        // Must come before the first setText. The two listeners below are the only callers of
        // toggleSosMessage.
        setupTextSwitcher();

        sosText.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSosMessage();
            }
        });

        stopButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSosMessage();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        // super inflated the shared menu, and this marks the SOS entry as the current screen.
        menu.findItem(R.id.sosMenu).setIcon(R.drawable.sos_active);
        return true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the sound and the blinking while the screen is hidden, but leaves sosActive and
        // the views as they were.
        sirenPlayer.stop();
        if (blinkHandler != null) {
            blinkHandler.removeCallbacks(blinkRunnable);
        }
    }
}
