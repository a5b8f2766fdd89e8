/*
 * Binds a Handler to the Light activity's main looper, so anything it handles runs on the UI
 * thread.
 */
package com.ellelix.flashlight;

import android.os.Handler;

/**
 * The Light screen's own Handler, on its main looper. Nothing sends it messages in this version.
 */
class MessageHandler extends Handler {
    MessageHandler(Light light) {
        super(light.getMainLooper());
    }
}
