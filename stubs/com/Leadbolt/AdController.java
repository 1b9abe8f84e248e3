/*
 * Stand-in for the Leadbolt ad SDK's AdController, which no registry serves. It is not the
 * SDK: it only logs what it was given, so a run shows that the app reached it. No network, no ads.
 */
package com.Leadbolt;

import android.content.Context;
import android.util.Log;

public class AdController {
	public static final String TAG = "AdController";
	private final String sectionId;
	private boolean asynchTask;

	public AdController(Context context, String sectionId) {
		this.sectionId = sectionId;
		Log.i(TAG, "created for section " + sectionId);
	}

	public void setAsynchTask(boolean asynchTask) {
		this.asynchTask = asynchTask;
	}

	public void loadNotification() {
		Log.i(TAG, "loadNotification section " + sectionId + " asynch=" + asynchTask);
	}
}
