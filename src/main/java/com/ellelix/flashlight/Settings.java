/*
 * Shows four on/off switches, each stored as a boolean under its own key, along with a theme
 * picker and two links to a legal notices page. On create, each stored value goes into a field and
 * sets the checkbox, its On/Off label and its info line to match. Each click then updates the
 * label, info line and field from the new checked state and writes the value back at once. The
 * theme picker shows the saved theme. For ultimate users it saves a new choice and restarts the
 * screen so the background reloads; other users are sent to the main screen.
 */
package com.ellelix.flashlight;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class Settings extends MainActivity {
    RadioGroup themeGroup;
    RadioButton techRadio, corpRadio,mainRadio, armyRadio;
    private CheckBox autoOffCheckBox;
    private boolean autoOffEnabled;
    /**
     * Preference keys: each switch reads and writes only its own key through the settings store.
     */
    protected final String autoOffKey = "AUTO_OFF";
    private TextView autoOffInfo;

    private CheckBox autoLedCheckBox;
    private boolean autoLedEnabled;
    protected final String autoLedKey = "AUTO_LED";
    private TextView autoLedInfo;

    private CheckBox autoScreenCheckBox;
    private boolean autoScreenEnabled;
    protected final String autoScreenKey = "AUTO_SCREEN";
    private TextView autoScreenInfo;

    private CheckBox alarmStrobeCheckBox;
    private boolean alarmStrobeEnabled;
    protected final String alarmStrobeKey = "AUTO_ALARM_STROBE";
    private TextView alarmStrobeInfo;

    /**
     * A second store instance, created in onCreate after the inherited prefs, and built the same
     * way from this screen.
     */
    SettingsStore settingsPrefs;
    final String settingsTag = "Settings";
    String themeName;
    private boolean backPressed = false;

    /**
     * The four save helpers differ only in their key. Each writes the value at once, so there is
     * no separate save step.
     */
    private void saveAutoOff(boolean saveThis) {
        settingsPrefs.putBoolean(Settings.this, autoOffKey, saveThis);
    }

    private void saveAutoLed(boolean saveThis) {
        settingsPrefs.putBoolean(Settings.this, autoLedKey, saveThis);
    }

    private void saveAutoScreen(boolean saveThis) {
        settingsPrefs.putBoolean(Settings.this, autoScreenKey, saveThis);
    }

    private void saveAlarmStrobe(boolean saveThis) {
        settingsPrefs.putBoolean(Settings.this, alarmStrobeKey, saveThis);
    }

    /**
     * Finishing and then starting the same intent replaces this instance with a new one, whose
     * onCreate applies the newly saved theme.
     */
    void restartActivity() {
        finish();
        startActivity(getIntent());
    }

    public void selectThemeRadio() {
        /* themeName is set, based on a Radio Button selection or, initialized with current theme, from
        Shared Preferences.
         */
        switch (themeName) {
            case "bgmain":
                mainRadio.setChecked(true);
                break;
            case "bgarmy":
                armyRadio.setChecked(true);
                break;
            case "bgtechno":
                techRadio.setChecked(true);
                break;
            case "bgcorp":
                corpRadio.setChecked(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Uses the inherited prefs and app object set in super.onCreate. The layout set just above
        // must contain the toolbar and every view looked up below.
        getWindow().setBackgroundDrawableResource(applyThemeBackground());

        settingsPrefs = new SettingsStore(this);
        // Read before the views are found, so the starting state can be set before any listener is
        // attached.
        autoOffEnabled = settingsPrefs.getBoolean(this, autoOffKey);
        autoLedEnabled = settingsPrefs.getBoolean(this, autoLedKey);
        autoScreenEnabled = settingsPrefs.getBoolean(this, autoScreenKey);
        alarmStrobeEnabled = settingsPrefs.getBoolean(this, alarmStrobeKey);

        autoOffCheckBox = (CheckBox) findViewById(R.id.autoCheckBox);
        autoLedCheckBox = (CheckBox) findViewById(R.id.autoLEDCheckBox);
        autoScreenCheckBox = (CheckBox) findViewById(R.id.autoScreenCheckBox);
        alarmStrobeCheckBox = (CheckBox) findViewById(R.id.alarmStrobeChkBox);

        autoOffInfo = (TextView) findViewById(R.id.autoOffInfo);
        autoLedInfo = (TextView) findViewById(R.id.autoOnLEDInfo);
        autoScreenInfo = (TextView) findViewById(R.id.autoOnScreenInfo);
        alarmStrobeInfo = (TextView) findViewById(R.id.autoAlarmStrobeInfo);

        // The checkbox, label and info line are set together so they agree from the start. Each
        // click listener changes the same three together.
        if (autoOffEnabled) {
            autoOffCheckBox.setText(R.string.on);
            autoOffCheckBox.setChecked(true);
            autoOffInfo.setText(R.string.auto_off_active);
        } else {
            autoOffCheckBox.setText(R.string.off);
            autoOffCheckBox.setChecked(false);
            autoOffInfo.setText(R.string.auto_off_not_active);
        }

        if (autoLedEnabled) {
            autoLedCheckBox.setText(R.string.on);
            autoLedCheckBox.setChecked(true);
            autoLedInfo.setText(R.string.auto_on_led_active);
        } else {
            autoLedCheckBox.setText(R.string.off);
            autoLedCheckBox.setChecked(false);
            autoLedInfo.setText(R.string.auto_on_led_not_active);
        }

        if (autoScreenEnabled) {
            autoScreenCheckBox.setText(R.string.on);
            autoScreenCheckBox.setChecked(true);
            autoScreenInfo.setText(R.string.auto_on_screen_active);
        } else {
            autoScreenCheckBox.setText(R.string.off);
            autoScreenCheckBox.setChecked(false);
            autoScreenInfo.setText(R.string.auto_on_screen_not_active);
        }
        if (alarmStrobeEnabled) {
            alarmStrobeCheckBox.setText(R.string.on);
            alarmStrobeCheckBox.setChecked(true);            alarmStrobeInfo.setText(R.string.auto_alarm_strobe_off);
        } else {
            alarmStrobeCheckBox.setText(R.string.off);
            alarmStrobeCheckBox.setChecked(false);            alarmStrobeInfo.setText(R.string.auto_alarm_strobe_on);
        }


        autoOffCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onClick fires after the checkbox has toggled itself, so isChecked already holds
                // the new state. For example, clicking a checked box reads false, shows Off and
                // saves false.
                if (autoOffCheckBox.isChecked()) {
                    autoOffCheckBox.setText(R.string.on);
                    autoOffInfo.setText(R.string.auto_off_active);
                    autoOffEnabled = true;
                } else {
                    autoOffCheckBox.setText(R.string.off);
                    autoOffInfo.setText(R.string.auto_off_not_active);
                    autoOffEnabled = false;
                }
                saveAutoOff(autoOffEnabled);
            }
        });

        autoLedCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoLedCheckBox.isChecked()) {
                    autoLedCheckBox.setText(R.string.on);
                    autoLedInfo.setText(R.string.auto_on_led_active);
                    autoLedEnabled = true;
                } else {
                    autoLedCheckBox.setText(R.string.off);
                    autoLedInfo.setText(R.string.auto_on_led_not_active);
                    autoLedEnabled = false;
                }
                saveAutoLed(autoLedEnabled);
            }
        });

        autoScreenCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoScreenCheckBox.isChecked()) {
                    autoScreenCheckBox.setText(R.string.on);
                    autoScreenInfo.setText(R.string.auto_on_screen_active);
                    autoScreenEnabled = true;
                } else {
                    autoScreenCheckBox.setText(R.string.off);
                    autoScreenInfo.setText(R.string.auto_on_screen_not_active);
                    autoScreenEnabled = false;
                }
                saveAutoScreen(autoScreenEnabled);
            }
        });

        alarmStrobeCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alarmStrobeCheckBox.isChecked()) {
                    alarmStrobeCheckBox.setText(R.string.on);
                    alarmStrobeInfo.setText(R.string.auto_alarm_strobe_off);
                    alarmStrobeEnabled = true;
                } else {
                    alarmStrobeCheckBox.setText(R.string.off);
                    alarmStrobeInfo.setText(R.string.auto_alarm_strobe_on);
                    alarmStrobeEnabled = false;
                }
                saveAlarmStrobe(alarmStrobeEnabled);
            }
        });

        // Uses the same default as applyThemeBackground, so the checked radio matches the
        // background in use.
        themeName = settingsPrefs.getString(this, "apptheme");
        if (themeName == null || themeName.isEmpty()) {
            themeName = "bgmain";
        }
        themeGroup = (RadioGroup) findViewById(R.id.rgTheme);
        mainRadio = (RadioButton) findViewById(R.id.bgmain);
        armyRadio = (RadioButton) findViewById(R.id.bgarmy);
        corpRadio = (RadioButton) findViewById(R.id.bgcorp);
        techRadio = (RadioButton) findViewById(R.id.bgtechno);

        TextView themeHead = (TextView) findViewById(R.id.themeHeader);
        themeGroup.setVisibility(View.VISIBLE);
        themeHead.setVisibility(View.VISIBLE);
        // Runs before the listener is attached, so checking the current theme here is not treated
        // as a change that would save and restart.
        selectThemeRadio();

        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // ultimateUnlocked belongs to this instance. It starts false and becomes true only
                // when this screen's upgrade fragment reports ultimate, so a change made before
                // then goes to the main screen.
                if(ultimateUnlocked) {
                    // The checked RadioButton's resource entry name (e.g., bgarmy) is also the
                    // name of the theme's background drawable.
                    themeName = getResources().getResourceEntryName(checkedId);
                    // Save the new theme name.
                    settingsPrefs.putString(Settings.this, "apptheme", themeName);
                    restartActivity();
                }
                // Redirect to main page
                else {
                    // The choice is not saved on this path, so the stored theme and the background
                    // stay as they were.
                    Intent mainIntent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(mainIntent);
                }
            }
        });
        // Open the legal notices page from the image and the link text
        ImageView myImage = (ImageView) findViewById(R.id.imageView);
        // The image and the link text open the same address with a view intent, handled by
        // whatever app accepts web links.
        myImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent legalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/legal-notices/"));
                startActivity(legalIntent);
            }
        });

        TextView urlText = (TextView) findViewById(R.id.urlText);
        urlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent legalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/legal-notices/"));
                startActivity(legalIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        // Marks the settings entry as the current screen in the menu that super inflated.
        menu.findItem(R.id.settingsMenu).setIcon(R.drawable.settings_active);
        return true;    }

    @Override
    protected void onResume() {
        // Still goes through MainActivity.onResume, which clears the shared menu id and keeps the
        // screen on.
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
