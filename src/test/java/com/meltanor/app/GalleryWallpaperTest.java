/*
 * Drives GalleryWallpaper through WallpaperHost on Robolectric's paused main looper and checks
 * which frame resources reach the surface canvas, the transform that makes a frame cover the
 * screen, and the delay set by the stored speed. Each test attaches a host of a given size, shows
 * it, advances the clock with passMillis, and then compares host.frames() or host.drawn(). A
 * BitmapFactory shadow forces out-of-memory on decode, and the engine's own log covers draws after
 * destroy, when the canvas no longer records them.
 */
package com.meltanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.PlainWallpaperManager.class)
public class GalleryWallpaperTest {

	/**
	 * Writes the int that the speed tests show to be the frame delay (90 gives 90 ms, 150 gives
	 * 1150 ms); callers write it before attaching the host.
	 */
	private static void storeSpeed(int someValue) {
		RuntimeEnvironment.getApplication().getSharedPreferences("myPrefsSpeed", Context.MODE_PRIVATE)
				.edit().putInt("someValue", someValue).commit();
	}

	/**
	 * Returns a host already made visible, so the first frame has been drawn before the caller's
	 * clock starts.
	 */
	private static WallpaperHost shown(int width, int height) throws Exception {
		WallpaperHost host = WallpaperHost.attach(width, height);
		host.show(true);
		return host;
	}

	@Test
	public void systemFindsTheLiveWallpaperAndReadsItsInfo() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Reads the merged manifest, so this fails if the service, its intent filter or its
		// permission is missing.
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(GalleryWallpaper.class.getName(), found.get(0).serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		// Constructing WallpaperInfo parses the service's wallpaper meta-data and throws if it
		// cannot.
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(GalleryWallpaper.class.getName(), info.getServiceName());
	}

	@Test
	public void phoneScreenPlaysSmallFramesUpAndBackCoveringTheScreen() throws Exception {
		// 610 ms at one frame every 2 ms covers the 302 frames expected.
		WallpaperHost host = shown(320, 470);
		WallpaperHost.passMillis(2 * 305);
		// droids0001 to droids0151 and back; droids0001 only on the first pass, droids0002 twice.
		List<String> expected = new ArrayList<>();
		for (int i = 1; i <= 151; i++) {
			expected.add(String.format("droids%04d", i));
		}
		for (int i = 150; i >= 2; i--) {
			expected.add(String.format("droids%04d", i));
		}
		expected.add("droids0002");
		expected.add("droids0003");
		// Index 0 is the frame drawn on showing, so the sequence is compared from index 1.
		assertEquals(expected, host.frames().subList(1, 1 + expected.size()));
		// 30x40 frames on 320x470: the larger scale, 470/40, covers it, centred horizontally.
		assertTrue(host.drawn().contains("post=[scale 11.75 11.75, translate -16.25 0.0]"));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void tabletScreenDrawsLargeFrames() throws Exception {
		WallpaperHost host = shown(480, 800);
		WallpaperHost.passMillis(2);
		// Only the screen qualifiers differ from the phone case, and they switch the frame prefix
		// from droids to droidl.
		assertEquals(List.of("droidl0001", "droidl0002"), host.frames().subList(1, 3));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-land")
	public void landscapeTurnsTheFrameAndCoversTheScreen() throws Exception {
		WallpaperHost host = shown(800, 480);
		// 30x40 frames turned on 800x480: the larger scale, 800/40, and shifted right by the width.
		assertTrue(host.drawn().contains("post=[scale 20.0 20.0, rotate 90.0 0.0 0.0, translate 800.0 0.0]"));
	}

	/**
	 * Pins the delay exactly: no new frame after millis − 1, then exactly one after the last
	 * millisecond.
	 */
	private static void assertNextFrameAfter(int storedSpeed, long millis) throws Exception {
		storeSpeed(storedSpeed);
		WallpaperHost host = shown(320, 470);
		int drawn = host.frames().size();
		WallpaperHost.passMillis(millis - 1);
		assertEquals(drawn, host.frames().size());
		WallpaperHost.passMillis(1);
		assertEquals(drawn + 1, host.frames().size());
	}

	@Test
	public void storedSpeedAboveNinetyWaitsAThousandMore() throws Exception {
		assertNextFrameAfter(150, 1150);
	}

	@Test
	public void storedSpeedOfNinetyIsTheDelay() throws Exception {
		assertNextFrameAfter(90, 90);
	}

	/** Memory too short to decode a frame until the uptime in until. */
	@Implements(BitmapFactory.class)
	public static class ShortMemory extends ShadowBitmapFactory {
		/**
		 * An uptime deadline; decoding throws until it is reached, and 0 means never.
		 */
		static long until;

		@Implementation
		protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
			// Reads Robolectric's controlled clock, so passMillis moves past the deadline
			// deterministically.
			if (SystemClock.uptimeMillis() < until) {
				throw new OutOfMemoryError();
			}
			return ShadowBitmapFactory.decodeResource(res, id, options);
		}
	}

	@Test
	@Config(shadows = ShortMemory.class)
	public void frameOutOfMemoryIsTriedAgainOnceMemoryIsBack() throws Exception {
		WallpaperHost host = WallpaperHost.attach(320, 470);
		// Set after attach and before show, so only the decodes triggered by showing hit the
		// error.
		ShortMemory.until = SystemClock.uptimeMillis() + 5;
		host.show(true);
		assertEquals(List.of("droids0001"), host.frames());
		WallpaperHost.passMillis(6);
		// After the 5 ms of failure pass, droids0001 is drawn again rather than skipped, so the
		// failed frame is retried instead of the sequence advancing.
		assertEquals(List.of("droids0001", "droids0001"), host.frames().subList(0, 2));
	}

	@Test
	public void hiddenStopsTheFramesAndShownGoesOn() throws Exception {
		WallpaperHost host = shown(320, 470);
		WallpaperHost.passMillis(2);
		host.show(false);
		List<String> before = host.frames();
		// 100 ms hidden would be enough for many frames at the 2 ms pace, so an unchanged list
		// shows the schedule stopped.
		WallpaperHost.passMillis(100);
		assertEquals(before, host.frames());
		host.show(true);
		WallpaperHost.passMillis(2);
		List<String> after = host.frames();
		// Showing again resumes at droids0003, after the two already drawn, rather than restarting
		// at droids0001.
		assertEquals(List.of("droids0003", "droids0004"), after.subList(before.size(), after.size()));
	}

	@Test
	public void destroyedEngineDrawsNoMore() throws Exception {
		// A 50 ms delay means the 100 ms below would allow two more draws if anything were still
		// scheduled.
		storeSpeed(50);
		WallpaperHost host = shown(320, 470);
		host.remote.destroy();
		WallpaperHost.idle();
		// Counted from the log rather than the canvas, because draws after destroy would not reach
		// the surface.
		int draws = drawCalls();
		WallpaperHost.passMillis(100);
		assertEquals(draws, drawCalls());
	}

	/** The engine's own trace of its drawBitmap calls, drawn on a surface or not. */
	private static int drawCalls() {
		int calls = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GalleryWallpaper.GalleryEngine.TAG)) {
			// Only the exact message counts, so other lines logged under the same tag are ignored.
			calls += item.msg.equals("pozvan draw 1") ? 1 : 0;
		}
		return calls;
	}

	@Test
	public void changedLauncherOffsetRedrawsTheFrameAndTheSameOneDoesNot() throws Exception {
		WallpaperHost host = shown(320, 470);
		List<String> before = host.frames();
		host.scroll(0.5f, 0.25f);
		List<String> after = host.frames();
		// A new offset draws one more frame, and it is the frame already showing, not the next
		// one.
		assertEquals(before.size() + 1, after.size());
		assertEquals(before.get(before.size() - 1), after.get(after.size() - 1));
		host.scroll(0.5f, 0.25f);
		// The same offsets a second time add nothing.
		assertEquals(after, host.frames());
	}

	@Test
	public void engineStartReachesTheAdServices() throws Exception {
		// Attaching alone, without showing, is enough to reach the ad classes, here with
		// asynch=true.
		WallpaperHost.attach(320, 470);
		assertEquals(List.of(
				"Airpush: started: appId=100000001 apiKey=placeholder-app-key test=false push=true iconAds=true",
				"AdController: created for section 200000001",
				"AdController: loadNotification section 200000001 asynch=true",
				"AdController: created for section 200000002",
				"AdController: loadNotification section 200000002 asynch=true"), WallpaperHost.adLog());
	}
}
