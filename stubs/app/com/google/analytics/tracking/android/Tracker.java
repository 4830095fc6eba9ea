/*
 * Stand-in for the analytics SDK's Tracker, which no registry here serves: only the members that
 * MainActivity calls. It logs what it is given and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void sendEvent(String category, String action, String label, Long value) {
		Log.d(EasyTracker.TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void sendException(String description, boolean fatal) {
		Log.d(EasyTracker.TAG, "exception " + description + " fatal=" + fatal);
	}
}
