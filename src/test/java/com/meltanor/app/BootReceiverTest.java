/*
 * Checks that the boot-completed broadcast makes BootReceiver start Airpush and two AdController
 * notifications, judged by the log lines those classes write. The first test sends the broadcast
 * through the application, drains the main looper with WallpaperHost.idle, and then reads
 * WallpaperHost.adLog. The second test calls onReceive directly with a context whose Resources
 * give an empty section id and a one-character one, so only the Airpush line is left.
 */
package com.meltanor.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obtarex.app.R;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootStartsAirpushAndBothLeadboltNotifications() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcast delivery runs on Robolectric's main looper, so without this idle the log would
		// still be empty when it is read.
		WallpaperHost.idle();
		// List equality pins the order as well as the content, and asynch=false here sets the boot
		// path apart from engine start, which logs asynch=true.
		assertEquals(List.of(
				"Airpush: started: appId=100000001 apiKey=placeholder-app-key test=false push=true iconAds=true",
				"AdController: created for section 200000001",
				"AdController: loadNotification section 200000001 asynch=false",
				"AdController: created for section 200000002",
				"AdController: loadNotification section 200000002 asynch=false"), WallpaperHost.adLog());
	}

	@Test
	public void sectionIdsOfOneCharacterOrNoneSkipTheirControllers() {
		final Context app = RuntimeEnvironment.getApplication();
		final Resources shipped = app.getResources();
		final Resources blankSections = new Resources(shipped.getAssets(),
				shipped.getDisplayMetrics(), shipped.getConfiguration()) {
			@Override
			public String getString(int id) {
				if (id == R.string.section_id_recurring) {
					return "";
				}
				return id == R.string.section_id_on_demand ? "7" : shipped.getString(id);
			}
		};
		// Calling onReceive directly runs it on the spot, so no looper idle is needed before
		// reading the log.
		new BootReceiver().onReceive(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return blankSections;
			}
		}, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(List.of(
				"Airpush: started: appId=100000001 apiKey=placeholder-app-key test=false push=true iconAds=true"),
				WallpaperHost.adLog());
	}
}
