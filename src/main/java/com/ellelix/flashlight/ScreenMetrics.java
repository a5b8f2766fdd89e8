/*
 * Converts the default display's size from pixels to density-independent units once, in the
 * constructor, and returns them through two getters; for example, 1080 pixels at density 3.0 gives
 * a width of 360.
 */
package com.ellelix.flashlight;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Gets the Screen Metrics such as width/height
 */
public class ScreenMetrics {
    float widthDp;
    float heightDp;

    public ScreenMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        //Get the density
        float density = activity.getResources().getDisplayMetrics().density;

        widthDp = metrics.widthPixels / (density);
        heightDp = metrics.heightPixels / (density);
    }

    public float getWidthDp() {
        return widthDp;
    }

    public float getHeightDp() {
        return heightDp;
    }
}
