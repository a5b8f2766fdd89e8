/*
 * Starts a VIEW intent for a fixed legal notices address through the Light activity, so the system
 * picks an app, such as a browser, to show it.
 */
package com.ellelix.flashlight;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the legal notices page from the Light screen's link, as the Settings screen does.
 */
class UrlClickListener implements View.OnClickListener {
    private final Light light;

    UrlClickListener(Light light) {
        this.light = light;
    }

    @Override
    public void onClick(View view) {
        light.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/legal-notices/")));
    }
}
