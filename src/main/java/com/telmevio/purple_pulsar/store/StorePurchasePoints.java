package com.telmevio.purple_pulsar.store;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.GF;

/**
 * Sells Q points. addQpoints is also how achievements and the developer menu give points.
 */
public class StorePurchasePoints extends Activity {
	private static final String LOG_TAG = "StorePurchasePoints: ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log("onCreate");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static void addQpoints(Context ctx, int points) {
		int current = GF.getSavePref(ctx).getInt("q_points", 0);
		GF.getSavePref(ctx).edit().putInt("q_points", current + points).commit();
	}

	/****************************************************
	 * 
	 * Debug Stuff
	 * 
	 ****************************************************/	
	private void Log(String textToLog) {
		Log(20, textToLog);
	}

	private void Log(int type, String textToLog) {
		Debug.Log(this, type, LOG_TAG, textToLog);
	}
}
