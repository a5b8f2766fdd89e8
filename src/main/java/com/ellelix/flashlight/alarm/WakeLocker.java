/*
 * Keeps one process-wide wake lock in a static field; acquiring first releases any lock already
 * held.
 */
package com.ellelix.flashlight.alarm;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	public static void releaseWakeLock() {
		if (wakeLock != null) wakeLock.release(); wakeLock = null;
	}
 
	public static void acquireWakeLock(Context context) {
		if (wakeLock != null) wakeLock.release();
 
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The partial lock keeps the CPU running; the two extra flags turn the screen on when
		// acquired and keep it on briefly after release.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WakeLocker");
		wakeLock.acquire();
	}
}
