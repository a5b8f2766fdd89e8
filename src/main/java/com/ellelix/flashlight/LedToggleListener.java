/*
 * Passes each tap to Light.toggleLed and keeps no state, so whether the LED is on lives in the
 * activity.
 */
package com.ellelix.flashlight;

import android.view.View;

/**
 * Toggles the LED of the Light screen.
 */
class LedToggleListener implements View.OnClickListener {
    private final Light light;

    LedToggleListener(Light light) {
        this.light = light;
    }

    @Override
    public void onClick(View view) {
        light.toggleLed();
    }
}
