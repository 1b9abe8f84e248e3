/*
 * Runs the boot broadcast, then a shown wallpaper, 10 ms of frames, a scroll and a hide in one
 * Robolectric test with no assertions, so its only result is what it prints.
 */
package com.meltanor.app;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would: the boot broadcast, then the live wallpaper shown, scrolled and
 * hidden. Prints the app's log and the frames drawn. Run: mvn -q test -Dtest=WallpaperExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.PlainWallpaperManager.class)
public class WallpaperExample {
	@Test
	public void run() throws Exception {
		// Sends every Log call to standard output as it happens, so the boot and engine lines come
		// out in order before the frame list.
		ShadowLog.stream = System.out;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		WallpaperHost.idle();

		WallpaperHost host = WallpaperHost.attach(320, 470);
		host.show(true);
		WallpaperHost.passMillis(10);
		host.scroll(0.5f, 0.25f);
		host.show(false);

		System.out.println("Frames drawn on the wallpaper's surface:");
		// The host keeps the surface's canvas, so the frames drawn before the hide are still
		// listed.
		System.out.println(host.drawn());
	}
}
