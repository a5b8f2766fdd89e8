/*
 * Runs the main screen and is the base class for the other screens. onCreate sets up the toolbar,
 * the settings store, the app object and an upgrade fragment, and the fragment's callbacks set the
 * pro and ultimate flags. The options menu opens the feature screens and sends a locked choice
 * back to this screen. Subclasses call this onCreate first and then set their own layout, so the
 * fields filled here are ready for applyThemeBackground and the menu handler. The static
 * lastMenuItemId is shared by every subclass and cleared in onResume.
 */
package com.ellelix.flashlight;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ellelix.flashlight.upgrade.LightFragment;
import com.ellelix.flashlight.alarm.AlarmActivity;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements LightFragment.LightFragmentListener {
    private final String tag = "MainActivity";
    private LightApp lightApp;
    SettingsStore prefs;
    Button upgradeProButton, upgradeUltimateButton;
    Button proToUltimateButton;
    private LightFragment upgradeFragment;
    /**
     * Both flags start false on each new instance of this class or a subclass, and in the code
     * shown only the two fragment callbacks change them. Each screen therefore waits for its own
     * fragment to report before a gated feature opens.
     */
    protected boolean proUnlocked = false;
    protected boolean ultimateUnlocked = false;
    protected String appTag;


    /**
     * This is static, so the value is shared by every screen that extends this class. Each screen
     * clears it when it comes to the front, so it only holds while that screen stays in front.
     */
    protected static int lastMenuItemId;
    LinearLayout protoUltLayout;
    /**
     * Intent back to the main screen, started in place of a locked feature chosen from the menu.
     */
    Intent mainIntent;
    String theme;

    // Callback implementation for the Upgrade Pro Fragment
    @Override
    public void onProStatusChanged(boolean isPro) {
        proUnlocked = isPro;
        updateUpgradeButtons();
    }

    @Override
    public void onUltimateStatusChanged(boolean isUltimate) {
        // Unlike the pro callback, this one sets the flag and leaves the upgrade buttons as they
        // are.
        ultimateUnlocked = isUltimate;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (appTag == null) {
            appTag = "app";
        }
        // These three fields must be set before applyThemeBackground or the menu handler runs.
        // Subclasses get them by calling this method before their own setup.
        lightApp = (LightApp) getApplication();
        prefs = new SettingsStore(this);
        mainIntent = new Intent(getBaseContext(), MainActivity.class);

        protoUltLayout = (LinearLayout) findViewById(R.id.protoultLayout);
        // 'The Fragment Manager stores instances of the Fragment and keeps track of it.`
        upgradeFragment = (LightFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        // After a recreation such as a rotation, the manager returns the fragment it restored, so
        // a new one is added only when none exists. It is added without a container view, so it
        // takes no place in the layout.
        if(upgradeFragment == null)
        { upgradeFragment = new LightFragment();
            getSupportFragmentManager().beginTransaction().add(upgradeFragment, "FRAGMENT_TAG").commit();}

        upgradeProButton = (Button) findViewById(R.id.btnUpgradePro);
        upgradeUltimateButton = (Button) findViewById(R.id.btnUpgradeUlt);
        proToUltimateButton = (Button) findViewById(R.id.btnProToUlt);

        upgradeProButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three buttons differ only in the product string they pass to the fragment's
                // purchase call.
                upgradeFragment.purchase(MainActivity.this, "pro");
            }
        });        upgradeUltimateButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeFragment.purchase(MainActivity.this, "ultimate");
            }
        });

        proToUltimateButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeFragment.purchase(
                        MainActivity.this, "pro_to_ultimate");
            }        });
    } // End of OnCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Choosing the same item again before this screen leaves the front does nothing and still
        // reports the event as handled. The id only changes when a different item is chosen.
        if(item.getItemId() == lastMenuItemId) {
            return true;
        }
        lastMenuItemId = item.getItemId();

        int id = item.getItemId();
        switch (id) {
            case R.id.compassMenu:
                // Compass needs either tier, while strobe, alarm and SOS below need ultimate, and
                // timer and settings are open to all. A locked choice starts the main screen
                // instead, and every item listed here returns true as handled.
                if (proUnlocked || ultimateUnlocked) {
                    Intent compassIntent = new Intent(getBaseContext(), Compass.class);
                    startActivity(compassIntent);
                } else
                    startActivity(mainIntent);
                return true;
            case R.id.strobeMenu:
                if(ultimateUnlocked)
                {
                    Intent strobeIntent = new Intent(lightApp.getApplicationContext(), StrobeLight.class);
                    startActivity(strobeIntent);
                }
                else {
                    startActivity(mainIntent);
                }
                return true;
            case R.id.flashMenu:
                Intent timerIntent = new Intent(lightApp.getApplicationContext(), TimerActivity.class);
                startActivity(timerIntent);
                return true;
            case R.id.alarmMenu:
                if(ultimateUnlocked) {
                    Intent alarmIntent = new Intent(getBaseContext(), AlarmActivity.class);
                    startActivity(alarmIntent);
                }
                else {
                    startActivity(mainIntent);
                }
                return true;
           case R.id.sosMenu:
                if(ultimateUnlocked) {
                    Intent sosIntent = new Intent(lightApp.getApplicationContext(), SOSMessage.class);
                    startActivity(sosIntent);
                }
                else {
                    startActivity(mainIntent);
                }
                return true;
            case R.id.settingsMenu:
                Intent settingsIntent = new Intent(getBaseContext(), Settings.class);
                startActivity(settingsIntent);
                return true;
        }
        // Ids not listed above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the shared id lets the same item work again once a screen returns to the front.
        // For example: strobe chosen, back pressed, strobe chosen again.
        lastMenuItemId = 0;
        // Keeps the display on while this screen, or any subclass that calls through here, is in
        // front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void updateUpgradeButtons(){
        if(proUnlocked) {
            upgradeProButton.setVisibility(View.INVISIBLE);
            upgradeUltimateButton.setVisibility(View.INVISIBLE);
            proToUltimateButton.setVisibility(View.VISIBLE);

            // View.animate() needs API 12. translationYBy is relative, so each call with
            // proUnlocked set moves the row up another 90 pixels, and the 10 ms duration makes the
            // move almost instant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
                protoUltLayout.animate().translationYBy(-90).setDuration(10);
            }
        } else {
        upgradeProButton.setVisibility(Button.VISIBLE);
        upgradeUltimateButton.setVisibility(Button.VISIBLE);
        proToUltimateButton.setVisibility(Button.INVISIBLE);
        }
    }

    protected int applyThemeBackground() {
        // Loads the saved theme drawable, stores it on the app and returns its resource id.
        theme = prefs.getString(this, "apptheme");
        // A missing or empty saved name falls back to bgmain. For example, a saved "bgarmy"
        // resolves through getIdentifier to the drawable of that name.
        if (theme == null || theme.isEmpty()) {
            theme = "bgmain";
        }
        // getIdentifier returns 0 when no drawable has that name, so each saved theme name has to
        // match a drawable resource.
        int id = getResources().getIdentifier(theme, "drawable", getPackageName());
        lightApp.defaultBackground = getResources().getDrawable(id);
        return id;
    }


}
