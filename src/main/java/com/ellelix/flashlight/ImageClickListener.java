/*
 * Adds nothing to UrlClickListener, so a tap on the logo starts the same view intent.
 */
package com.ellelix.flashlight;

/**
 * Opens the legal notices page from the Light screen's logo, as its link does.
 */
class ImageClickListener extends UrlClickListener {
    ImageClickListener(Light light) {
        super(light);
    }
}
