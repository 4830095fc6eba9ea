/*
 * Stand-in for the ad SDK, which no registry here serves: only the members that MainActivity
 * calls. It shows no ad, so it never consumes a touch.
 */
package com.iinmobi.adsdk;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

public class AdSdk {
	private static final String TAG = "AdSdk";
	private static final AdSdk INSTANCE = new AdSdk();

	public static AdSdk getInstance() {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "activityStart " + activity.getLocalClassName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, "activityStop " + activity.getLocalClassName());
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
