package com.ellelix.flashlight;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
    MediaPlayer player;

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }


    public void playRaw(Context context, String soundFile) {

        // The name is looked up as a raw resource in this package.
        int soundRes = context.getResources().getIdentifier(soundFile, "raw", context.getPackageName());

        // The previous sound is stopped and its player released before a new player replaces it.
        if (player != null) {
            player.stop();
            player.release();
        }
        player = MediaPlayer.create(context, soundRes);
        // Loops until stop() is called.
        player.setLooping(true);
        player.start();
    }
}
