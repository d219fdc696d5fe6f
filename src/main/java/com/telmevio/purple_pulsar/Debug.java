package com.telmevio.purple_pulsar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * These are log levels. Each one maps to an android.util.Log priority in LogDDMS.
 */
public class Debug {

	public static final int FMEO = 10;
	public static final int DEBUG = 20;
	public static final int HL_DEBUG = 30;
	public static final int WARN = 40;
	public static final int ERROR = 50;
	public static final int WTF = 60;
	

	/**
	 * Logging method to enable debug console sending for select type.
	 * This also controls the debug log stored in the preferences.
	 * @param type
	 * @param textToLog
	 * @param LOG_TAG
	 */
	public static void Log(Context ctx, int type, String LOG_TAG, String textToLog) {
		// Both flags default to false, so nothing is logged until a preference turns them on.
		Boolean debugMode = GF.getSavePref(ctx).getBoolean("debugLoggingEnabled", false);
		Boolean debugConsole = GF.getSavePref(ctx).getBoolean("debugConsoleEnabled", false);
		
		String LOG_APP_NAME = ctx.getString(R.string.app_name);

		if (debugConsole) {
			LogDDMS(type,LOG_APP_NAME,LOG_TAG,textToLog);
		}

		// FMEO messages can go to the console but are never kept in the stored log.
		if (debugMode && type != FMEO) { //Disabling FME logs
			String strDebug = "";
			strDebug = GF.getSavePref(ctx).getString("debug_log", strDebug);
			strDebug += LOG_TAG + textToLog + "\n";
			
			SharedPreferences.Editor sp = GF.getSavePref(ctx).edit();
			sp.putString("debug_log", strDebug);
			// commit writes synchronously, and the whole stored log is rewritten on every call.
			sp.commit();
		}
	}
	
	
	
	/**
	 * Log type to the DDMS
	 * @param type
	 * @param textToLog
	 */
	public static void LogDDMS(int type, String APP_NAME, String LOG_TAG, String textToLog) {
		
		switch (type) {
		case FMEO:
			android.util.Log.v(APP_NAME, LOG_TAG + textToLog );
			break;
			
		case DEBUG:
			android.util.Log.d(APP_NAME, LOG_TAG + textToLog );
			break;

		case HL_DEBUG:
			android.util.Log.i(APP_NAME, LOG_TAG + textToLog );
			break;

		case WARN:
			android.util.Log.w(APP_NAME, LOG_TAG + textToLog );
			break;

		case ERROR:
			// ERROR gets a "!" prefix and WTF is wrapped in "!!!" so they stand out in the output.
			android.util.Log.e(APP_NAME, "!" + LOG_TAG + textToLog );
			break;

		case WTF:
			android.util.Log.wtf(APP_NAME, "!!!" + LOG_TAG + textToLog + "!!!" );
			break;

		default:
			// An unknown type is still printed, at debug priority, with a "Bad type: " prefix.
			android.util.Log.d(APP_NAME, "Bad type: " + LOG_TAG + textToLog );
			break;
		}
	}
	
}
