/*
 * Stand-in for the Airpush ad SDK, which no registry serves. It is not the SDK: it only logs
 * what it was given, so a run shows that the app reached it. No network, no ads.
 */
package com.airpush.android;

import android.content.Context;
import android.util.Log;

public class Airpush {
	public static final String TAG = "Airpush";

	public Airpush(Context context, String appId, String apiKey, boolean test,
			boolean enablePushNotifications, boolean enableIconAds) {
		Log.i(TAG, "started: appId=" + appId + " apiKey=" + apiKey + " test=" + test
				+ " push=" + enablePushNotifications + " iconAds=" + enableIconAds);
	}
}
