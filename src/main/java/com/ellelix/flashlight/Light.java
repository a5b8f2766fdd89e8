/*
 * Runs the flashlight screen: two round buttons switch the LED and a full-brightness white screen,
 * and each tap flips a local flag, swaps the button drawable and updates the app object. The
 * LightApp instance holds the shared flags cameraOn and maxBrightness, and it outlives the
 * activity. onCreate reads those flags so a recreated screen shows the same state. It also gives
 * the activity to the app's handler as message 2, and onStop sends message 1.
 */
package com.ellelix.flashlight;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * getResources().getDrawable(int) and View.setBackgroundDrawable are deprecated APIs, and this
 * class calls both.
 */
@SuppressWarnings("deprecation")
public class Light extends Activity {
	private LightApp app;
	private TextView ledButton;
	private TextView backlightButton;
	private TextView headerText;
	private TextView urlLabel;
	/**
	 * ledOn and backlightOn track which drawable each button shows, and each toggle method
	 * branches on them.
	 */
	private boolean ledOn = false;
	private boolean backlightOn = false;
	private RelativeLayout rootLayout;
	/**
	 * Created in onCreate as a MessageHandler bound to this activity, so it is null before
	 * onCreate runs.
	 */
	public Handler handler;
	/**
	 * Kept so restoreScreen can put back the image that applyBrightScreen removes.
	 */
	private Drawable backgroundDrawable;

	/**
	 * Below API 16 (JELLY_BEAN) only setBackgroundDrawable exists, so the call is chosen by SDK
	 * level; a null drawable clears the background.
	 */
	private static void setViewBackground(View view, Drawable drawable) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
			view.setBackgroundDrawable(drawable);
		else
			view.setBackground(drawable);
	}

	/**
	 * Each tap flips ledOn, draws the matching circle and asks the app to switch the flashlight
	 * asynchronously, so the button changes before the LED does.
	 */
	final void toggleLed() {
		if (this.ledOn == true) {
			this.ledOn = false;
			Light.setViewBackground(this.ledButton, getResources().getDrawable(R.drawable.circle_off));
			this.app.turnOffFlashlightAsync();
		} else {
			Light.setViewBackground(this.ledButton, getResources().getDrawable(R.drawable.circle_on));
			this.ledOn = true;
			this.app.turnOnFlashlightAsync();
		}
	}

	/**
	 * Same flip pattern as toggleLed, except the screen change happens at once in this window, not
	 * in the app.
	 */
	final void toggleBacklight() {
		if (this.backlightOn == true) {
			this.backlightOn = false;
			Light.setViewBackground(this.backlightButton, getResources().getDrawable(R.drawable.circle_off));
			this.restoreScreen();
		} else {
			Light.setViewBackground(this.backlightButton, getResources().getDrawable(R.drawable.circle_on));
			this.backlightOn = true;
			this.applyBrightScreen();
		}
	}

	private void applyBrightScreen() {
		Window window = this.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// Full brightness, applied only to this window rather than the system setting.
		attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		attributes.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		window.setAttributes(attributes);
		// The background image is removed and plain white is used instead, and the text turns
		// black so it stays readable on white.
		Light.setViewBackground(this.rootLayout, null);
		this.rootLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
		this.headerText.setTextColor(getResources().getColor(android.R.color.black));
		this.urlLabel.setTextColor(getResources().getColor(android.R.color.black));
		// Stored on the app, not here, so a new instance of this activity can read it in onCreate
		// and light the screen again.
		this.app.maxBrightness = true;
	}

	public void restoreScreen() {
		Window window = this.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// With no override, the screen and buttons fall back to the user's system brightness.
		attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		attributes.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		window.setAttributes(attributes);
		// Puts back the image saved in onCreate and white text, which undoes each visual change
		// applyBrightScreen made.
		Light.setViewBackground(this.rootLayout, this.backgroundDrawable);
		this.headerText.setTextColor(getResources().getColor(android.R.color.white));
		this.urlLabel.setTextColor(getResources().getColor(android.R.color.white));
		this.app.maxBrightness = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w("info", "create");
		Typeface font = Typeface.createFromAsset(getAssets(), "icon.ttf");
		this.setContentView(R.layout.activity_light);
		this.ledButton = (TextView) this.findViewById(R.id.LED_ON_OFF);
		this.ledButton.setOnClickListener(new LedToggleListener(this));
		this.ledButton.setTypeface(font);
		this.backlightButton = (TextView) this.findViewById(R.id.BACKLIGHT_ON_OFF);
		this.backlightButton.setOnClickListener(new BacklightToggleListener(this));
		this.backlightButton.setTypeface(font);
		this.rootLayout = (RelativeLayout) this.findViewById(R.id.ROOT_LAYOUT);
		this.backgroundDrawable = getResources().getDrawable(R.drawable.bak);
		this.headerText = (TextView) this.findViewById(R.id.textView2);
		this.headerText.setText(Html.fromHtml(this.getString(R.string.header_text)));
		this.urlLabel = (TextView) this.findViewById(R.id.urlText);
		this.urlLabel.setOnClickListener(new UrlClickListener(this));
		ImageView imgLogo = (ImageView) this.findViewById(R.id.imageView);
		imgLogo.setOnClickListener(new ImageClickListener(this));
		handler = new MessageHandler(this);
		// app must be set before the backlight branch below, because applyBrightScreen and
		// restoreScreen write app.maxBrightness; the views and backgroundDrawable above must
		// also exist by then.
		app = (LightApp) this.getApplication();
		// Message.obtain reuses a pooled Message; what=2 with obj=this gives the app's handler a
		// reference to this activity.
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = this;
		app.handler.sendMessage(msg);
		// backlightOn and the button drawable are set from the app flag before applyBrightScreen
		// or restoreScreen runs, so later toggles start from the right state.
		if (this.app.maxBrightness == true) {
			this.backlightOn = true;
			Light.setViewBackground(this.backlightButton, getResources().getDrawable(R.drawable.circle_on));
			this.applyBrightScreen();
		} else {
			Light.setViewBackground(this.backlightButton, getResources().getDrawable(R.drawable.circle_off));
			this.backlightOn = false;
			this.restoreScreen();
		}
		// Calls turnOnFlashlightAsync again so the LED matches the stored flag; in the off case
		// nothing is sent to the app.
		if (this.app.cameraOn == true) {
			this.app.turnOnFlashlightAsync();
			Light.setViewBackground(this.ledButton, getResources().getDrawable(R.drawable.circle_on));
			this.ledOn = true;
		} else {
			this.ledOn = false;
			Light.setViewBackground(this.ledButton, getResources().getDrawable(R.drawable.circle_off));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Message code 1 tells the app handler that this activity has stopped; the activity sends
		// it on every onStop, which includes rotation and leaving the app.
		this.app.handler.sendEmptyMessage(1);
		Log.w("info", "stoped");
	}

}
