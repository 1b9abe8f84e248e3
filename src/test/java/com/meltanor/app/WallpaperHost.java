/*
 * attach must be called first: it returns a host holding the engine's binder, the engine itself
 * and the surface's canvas, and every instance method works through these. Time moves only through
 * idle and passMillis on the main looper, so anything the engine posts runs only when a caller
 * invokes one of them. frames parses drawn for drawable names, and adLog filters the shared
 * ShadowLog by the two ad tags.
 */
package com.meltanor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.DisplayInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.Leadbolt.AdController;
import com.airpush.android.Airpush;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The system's part in showing GalleryWallpaper, which Robolectric does not do by itself on SDK 35:
 * it turns the display on, binds the service and attaches an engine the way the system does, then
 * shows, hides and scrolls it. The example and the tests share it.
 */
final class WallpaperHost {
	/** Replaces Robolectric's own WallpaperManager shadow, which cannot load on SDK 35. */
	@Implements(WallpaperManager.class)
	public static class PlainWallpaperManager {
	}

	/**
	 * Pulls names such as droids0001 out of "drawable/droids0001" in the canvas description; \w+
	 * stops at the first non-word character.
	 */
	private static final Pattern FRAME = Pattern.compile("drawable/(droid\\w+)");

	/**
	 * remote takes the binder calls for visibility and destroy; engine is the Engine object read
	 * from its mEngine field.
	 */
	final IWallpaperEngine remote;
	final WallpaperService.Engine engine;
	/** The surface's one Canvas, which keeps what is drawn on it even once the surface is gone. */
	private final Canvas canvas;

	private WallpaperHost(IWallpaperEngine remote) {
		this.remote = remote;
		this.engine = ReflectionHelpers.getField(remote, "mEngine");
		// Locks once only to get hold of the canvas, and posts it at once so the surface is free
		// for the engine's own draws.
		this.canvas = engine.getSurfaceHolder().lockCanvas();
		engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
	}

	/** Turns the display on, binds the wallpaper and attaches an engine of width by height. */
	static WallpaperHost attach(int width, int height) throws Exception {
		DisplayManagerGlobal displays = DisplayManagerGlobal.getInstance();
		DisplayInfo info = new DisplayInfo(displays.getDisplayInfo(Display.DEFAULT_DISPLAY));
		info.committedState = Display.STATE_ON;
		// changeDisplay is reached by reflection on Robolectric's DisplayManagerGlobal shadow,
		// with a copy of the current info whose committed state is set to on.
		ReflectionHelpers.callInstanceMethod(Shadow.extract(displays), "changeDisplay",
				ClassParameter.from(int.class, Display.DEFAULT_DISPLAY),
				ClassParameter.from(DisplayInfo.class, info));

		GalleryWallpaper service = Robolectric.setupService(GalleryWallpaper.class);
		IBinder binder = service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE));
		// A one-element array, because the anonymous connection cannot assign a local variable.
		final IWallpaperEngine[] attached = new IWallpaperEngine[1];
		IWallpaperConnection connection = new IWallpaperConnection.Stub() {
			@Override
			public void attachEngine(IWallpaperEngine engine, int displayId) {
				attached[0] = engine;
			}

			@Override
			public void engineShown(IWallpaperEngine engine) {
			}

			@Override
			public android.os.ParcelFileDescriptor setWallpaper(String name) {
				return null;
			}

			@Override
			public void onWallpaperColorsChanged(android.app.WallpaperColors colors, int displayId) {
			}

			@Override
			public void onLocalWallpaperColorsChanged(android.graphics.RectF area,
					android.app.WallpaperColors colors, int displayId) {
			}
		};
		// Attaches as a wallpaper-type window, not a preview, of width by height, with an empty
		// padding rect on the default display for the system wallpaper.
		IWallpaperService.Stub.asInterface(binder).attach(connection, new Binder(),
				android.view.WindowManager.LayoutParams.TYPE_WALLPAPER, false, width, height,
				new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		// The engine is created and handed to attachEngine through the main looper, so attached[0]
		// is still null until this idle.
		idle();
		return new WallpaperHost(attached[0]);
	}

	static void idle() {
		// Runs everything already due without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets millis of the main looper's time pass, running what falls due. */
	static void passMillis(long millis) {
		// Moves the clock forward and runs each task that falls due within that time, in order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void show(boolean visible) throws Exception {
		// The idle after this lets the draws caused by the visibility change finish before the
		// caller looks at frames.
		remote.setVisibility(visible);
		idle();
	}

	/** The launcher's scroll, as the window manager dispatches it to the engine's window. */
	void scroll(float xOffset, float xOffsetStep) throws Exception {
		Object window = ReflectionHelpers.getField(engine, "mWindow");
		// Arguments in order: x offset 0 to 1, y offset 0, x step, y step 0, zoom 1, and no sync
		// reply.
		ReflectionHelpers.callInstanceMethod(window, "dispatchWallpaperOffsets",
				ClassParameter.from(float.class, xOffset), ClassParameter.from(float.class, 0f),
				ClassParameter.from(float.class, xOffsetStep), ClassParameter.from(float.class, 0f),
				ClassParameter.from(float.class, 1f), ClassParameter.from(boolean.class, false));
		idle();
	}

	/** What has been drawn on the wallpaper's surface so far, one line a bitmap. */
	String drawn() {
		// The shadow canvas description grows with every draw since the host was made.
		return shadowOf(canvas).getDescription();
	}

	/** What the ad stand-ins logged, in order: "tag: message". */
	static List<String> adLog() {
		List<String> log = new ArrayList<>();
		// ShadowLog holds every line logged during the test, so only the two ad tags are kept, in
		// their logged order.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals(Airpush.TAG) || item.tag.equals(AdController.TAG)) {
				log.add(item.tag + ": " + item.msg);
			}
		}
		return log;
	}

	/** The frames drawn so far, in order, by resource name. */
	List<String> frames() {
		List<String> frames = new ArrayList<>();
		Matcher m = FRAME.matcher(drawn());
		// One entry per match, so a frame drawn twice appears twice.
		while (m.find()) {
			frames.add(m.group(1));
		}
		return frames;
	}
}
