/*
 * Stand-in for the analytics SDK's EasyTracker, which no registry here serves: only the members
 * that MainActivity calls. It logs what it is given and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	static final String TAG = "EasyTracker";
	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	public void setContext(Context context) {
		Log.d(TAG, "setContext " + context.getPackageName());
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "activityStart " + activity.getLocalClassName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, "activityStop " + activity.getLocalClassName());
	}
}
