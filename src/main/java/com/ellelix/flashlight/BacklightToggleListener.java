/*
 * Forwards each tap to Light.toggleBacklight and holds no state, so the activity alone tracks
 * whether the light is on.
 */
package com.ellelix.flashlight;

import android.view.View;

/**
 * Toggles the screen light of the Light screen.
 */
class BacklightToggleListener implements View.OnClickListener {
    private final Light light;

    BacklightToggleListener(Light light) {
        this.light = light;
    }

    @Override
    public void onClick(View view) {
        light.toggleBacklight();
    }
}
