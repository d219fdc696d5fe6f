package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's Tracker (not served by any registry): logs each event, sends
 * nothing.
 */
public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.v("Analytics", trackingId + " " + category + "/" + action + "/" + label + "/" + value);
	}
}
