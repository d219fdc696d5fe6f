/*
 * Provides a landscape screen of developer controls that write straight into the shared save
 * preferences returned by GF.getSavePref. Buttons reset the stored index timestamps to 0, clear
 * the purchased packs string, fire a sample achievement toast, and add or remove one q point. A
 * checkbox sets the debugConsoleEnabled flag, which Debug.Log reads to decide whether to print to
 * the console. Each write is committed immediately, so the next reader sees the change without
 * waiting for the screen to close. A or back closes the screen.
 */
package com.telmevio.purple_pulsar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.telmevio.purple_pulsar.store.StorePurchasePoints;

import tv.ouya.console.api.OuyaController;

public class DevMode extends Activity {

	private static final String STATE_RUNNING = "already_runnin";
	private static final String LOG_TAG = "DevMode: ";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log("onCreate");
		
		// The flag is set by onSaveInstanceState, so it is true only when the system recreates the
		// activity from a saved state; here it only leads to a log line.
		if( savedInstanceState != null ){ //Restore
			boolean running = savedInstanceState.getBoolean(STATE_RUNNING);
			if( running ){
				Log("restore");
			}
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.dev_mode);
		
		Button resetIndex = (Button) findViewById(R.id.dev_reset_index);
		resetIndex.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences.Editor sp = GF.getSavePref(DevMode.this).edit();
				sp.putLong("last_index_update", 0);
				sp.commit();
			}
		});
		
		Button resetStoreIndex = (Button) findViewById(R.id.dev_reset_store_index);
		resetStoreIndex.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences.Editor sp = GF.getSavePref(DevMode.this).edit();
				sp.putLong("store_index_timestamp", 0);
				sp.commit();
			}
		});
		
		Button clearOwned = (Button) findViewById(R.id.dev_clear_owned);
		clearOwned.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences.Editor sp = GF.getSavePref(DevMode.this).edit();
				// Putting null for a string key removes that key on commit, so later reads fall
				// back to their default.
				sp.putString("purchased_packs", null);
				sp.commit();
			}
		});
		
		Button achvTest = (Button) findViewById(R.id.dev_achv_toast);
		achvTest.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Achievements.AchvToast(DevMode.this, "Test Achievement Toast", 1);
			}
		});
		
		Button addQ = (Button) findViewById(R.id.dev_add_q_point);
		addQ.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Adding goes through StorePurchasePoints, while the removal button below edits
				// the q_points preference directly.
				StorePurchasePoints.addQpoints(DevMode.this, 1);
			}
		});
		
		Button remQP = (Button) findViewById(R.id.dev_remove_q_point);
		remQP.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// No lower bound is applied: with no stored value the default 0 is read and -1 is
				// written.
				int points = GF.getSavePref(DevMode.this).getInt("q_points", 0);
				points--;
				SharedPreferences.Editor sp = GF.getSavePref(DevMode.this).edit();
				sp.putInt("q_points", points);
				sp.commit();
			}
		});
		
		final CheckBox debugLog = (CheckBox) findViewById(R.id.dev_debug_console_checkbox);
		debugLog.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// The checkbox state is read after the click has toggled it, so the stored flag
				// matches what the user now sees.
				if(debugLog.isChecked()){
					SharedPreferences.Editor sp = GF.getSavePref(DevMode.this).edit();
					sp.putBoolean("debugConsoleEnabled", true);
					sp.commit();
				}
				else {
			
					SharedPreferences.Editor sp = GF.getSavePref(DevMode.this).edit();
					sp.putBoolean("debugConsoleEnabled", false);
					sp.commit();
				}
			}
		});

		
	}
	

	@Override
	public void onStart() {
		super.onStart();
		
		Log("onStart");

	}

	@Override
	public void onStop() {
		super.onStop();
		
		Log("onStop");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log("onDestroy");
		
	}
	
	@Override
	protected void onSaveInstanceState( Bundle savedInstanceState ) {
		Log("onSaveInstanceState");
		savedInstanceState.putBoolean(STATE_RUNNING, true);
		super.onSaveInstanceState(savedInstanceState);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Other keys return false to the system without reaching the superclass.
		switch (keyCode) {
		case OuyaController.BUTTON_A:
		case KeyEvent.KEYCODE_BACK:
		    finish();
		    break;
		default:
		    handled = false;
		    break;
		}
		return handled;
	}
	
	
	/**
	 * For quickhand logging
	 * @param textToLog
	 */
	private void Log(String textToLog) {
		Log(Debug.DEBUG,textToLog);
	}
	
	/**
	 * Debug to the logs
	 * @param type
	 * @param textToLog
	 */
	private void Log(int type, String textToLog) {
		Debug.Log(this, type, LOG_TAG, textToLog);
	}
	
}
