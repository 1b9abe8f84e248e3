/*
 * On each broadcast it receives, reads the app ID, key and two section IDs from string resources,
 * starts Airpush with the ID and key, and asks a Leadbolt AdController to load notifications for
 * each section that is set.
 */
package com.meltanor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Leadbolt.AdController;
import com.airpush.android.Airpush;
import com.obtarex.app.R;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String appid = context.getResources().getString(R.string.appid);
		String appkey = context.getResources().getString(R.string.appkey);
		new Airpush(context, appid, appkey, false, true, true);
		String MY_LEADBOLT_SECTION_ID = context.getResources().getString(
				R.string.section_id_recurring);
		// A section ID of length 0 or 1 counts as unset, so no AdController is made for it; the
		// on-demand check below follows the same rule.
		if (MY_LEADBOLT_SECTION_ID.length() > 1) {
			AdController myController = new AdController(
					context.getApplicationContext(), MY_LEADBOLT_SECTION_ID);
			myController.loadNotification();
		}

		String MY_LEADBOLT_SECTION_ID2 = context.getResources().getString(
				R.string.section_id_on_demand);

		if (MY_LEADBOLT_SECTION_ID2.length() > 1) {
			AdController myControllerD = new AdController(
					context.getApplicationContext(), MY_LEADBOLT_SECTION_ID2);
			myControllerD.loadNotification();
		}

	}
}
