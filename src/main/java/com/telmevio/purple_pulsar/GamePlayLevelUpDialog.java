/*
 * Announces a reached level and its points, both taken from integer extras of the launching
 * intent, and closes on O, A, back or the on-screen O button. On a fresh launch it also sends a
 * Google Analytics event. For levels 1, 5, 10, 20 and 50 only, a fresh launch also increments the
 * matching achievement counter in Achievements. Both side effects are skipped when
 * savedInstanceState is non-null, so a recreated screen does not count the level twice.
 */
package com.telmevio.purple_pulsar;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import tv.ouya.console.api.OuyaController;

public class GamePlayLevelUpDialog extends Activity {

	public static final String BUNDLE_POINTS = "points";
	public static final String BUNDLE_LEVEL = "level";
	private static final String LOG_TAG = "GamePlayLevelUpDialog: ";
	
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	
    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        Log("onCreate");
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        setContentView( R.layout.game_play_level_up_dialog );
        
        mGaInstance = GoogleAnalytics.getInstance( this );
        // The tracker is bound to the tracking id in the string resources; it is created on every
        // creation, even though only a fresh launch sends an event.
        mGaTracker = mGaInstance.getTracker(this.getString(R.string.ga_trackingId));
        
        if (savedInstanceState != null) { //Restore
			Log("restore");
		}

		Bundle extras = getIntent().getExtras();
		// A missing extra reads as 0, which matches no achievement case and shows level 0.
		int level = extras.getInt(BUNDLE_LEVEL);
		int points = extras.getInt(BUNDLE_POINTS);
		
		// This and the achievement update run once, not again on a restore.
		if (savedInstanceState == null) {
			// Sends category "store", action "Level Reached" and a label such as "Level 5", with
			// no value.
			mGaTracker.sendEvent("store", "Level Reached","Level " + String.valueOf(level), null);

		
			switch (level) { //Update achievements
			case 1:
				Achievements.level1Achievement.incrementCount(this);
				break;
			case 5:
				Achievements.level5Achievement.incrementCount(this);
				break;
			case 10:
				Achievements.level10Achievement.incrementCount(this);
				break;
			case 20:
				Achievements.level20Achievement.incrementCount(this);
				break;
			case 50:
				Achievements.level50Achievement.incrementCount(this);
				break;

			default:
				break;
			}
		}
		
		TextView text = (TextView) findViewById(R.id.game_play_level_up_dialog_main1_textview);
		// The resource string is used as a format with level as its only argument.
		text.setText(String.format(getString(R.string.game_play_level_up_dialog_message2),level));
		
		TextView text2 = (TextView) findViewById(R.id.game_play_level_up_dialog_main2_textview);
		text2.setText(String.format(getString(R.string.game_play_level_up_dialog_message3),points));
		
		findViewById( R.id.nav_ouya_o_button ).setOnClickListener(
				new View.OnClickListener() {
					public void onClick( View v ) {
						finish();
					}
				}
		);
    }
    

	@Override
	protected void onStart() {
		super.onStart();
		
		Log("onStart");

	}

	@Override
	protected void onStop() {
		super.onStop();
		
		Log("onStop");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log("onDestroy");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {		
		
    }
	  
	@Override
	public boolean onKeyDown( final int keyCode, final KeyEvent event ) {
		// Keys outside these three return false without reaching the superclass.
		boolean handled = true;
		Log("onKeyDown: " + String.valueOf(keyCode) );
		
		switch( keyCode ) {
		case OuyaController.BUTTON_A:
		case OuyaController.BUTTON_O:
		case  KeyEvent.KEYCODE_BACK:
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
