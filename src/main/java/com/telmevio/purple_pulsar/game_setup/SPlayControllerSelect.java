/*
 * Lets a single player choose between playing with a controller or a tablet, then moves on to
 * CatSelection. A cursor, currentSelection, is either CONTROLLER or TABLET. Clicking either text
 * view sets it, d-pad up and down switch it, and each change repaints through showSelection.
 * Continuing, by the on-screen button or BUTTON_A, records one player for the chosen input in the
 * bundle received from the previous screen and passes it on.
 */
package com.telmevio.purple_pulsar.game_setup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.R;
import com.google.analytics.tracking.android.EasyTracker;

public class SPlayControllerSelect extends Activity {
	private static final String 	LOG_TAG  			= "GameSetupSinglePlayer: ";
	private static final int 		CONTROLLER	 		= 1;
	private static final int 		TABLET	 			= 2;
	
	private static final String 	STATE_RUNNING 		= "already_runnin";
	/**
	 * Cursor; set only to CONTROLLER or TABLET by the listeners and the d-pad handlers.
	 */
	private int 					currentSelection	= CONTROLLER;
	/**
	 * Extras of the starting intent; contiueGameSetup edits it and passes it on.
	 */
	private Bundle 					setupBundle			= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log("onCreate");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.game_setup_single_player);
		
		setupBundle = getIntent().getExtras();
		if(savedInstanceState != null) {
			boolean	running = savedInstanceState.getBoolean(STATE_RUNNING);	
			if(running){
				Log("restore");	
			}
		} else {
			// Painted only when there is no saved state; on a restore this call is skipped, and
			// onStart does not repaint.
			showSelection();
		}
		
		TextView controllerButton = (TextView) findViewById(R.id.game_setup_single_player_controller_textview);
		controllerButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Log("controllerButton");
				currentSelection = CONTROLLER;
				showSelection();
			}
		});

		TextView tabletButton = (TextView) findViewById(R.id.game_setup_single_player_tablet_textview);
		tabletButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Log("tabletButton");
				currentSelection = TABLET;
				showSelection();
			}
		});
		
		// Set up nav button onclick listeners
		findViewById(R.id.nav_ouya_a_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Log("backButton");
				finish();
			}
		});

		findViewById(R.id.nav_ouya_o_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Log("continueButton");
				contiueGameSetup();
			}
		});
	}
	
	@Override 
	protected void onStart(){
		super.onStart();   
		Log("onStart");
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log("onStop");
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log("onDestroy");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState){
		// Only the flag is saved; currentSelection is not.
		savedInstanceState.putBoolean(STATE_RUNNING, true);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent msg) {
		switch(keyCode){
			
			case KeyEvent.KEYCODE_BUTTON_A:
	   		 	contiueGameSetup();
				break;
			case KeyEvent.KEYCODE_BUTTON_B:
				finish();
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				handleDpadUp();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				handleDpadDown();
				break;
			default:
				// Back and the other keys keep their default handling
				return super.onKeyDown(keyCode, msg);
		}

		return true;
	}
	
	private void handleDpadUp(){
		Log("Dpad up");
		
		// Up only acts on TABLET; on CONTROLLER it just repaints.
		if(currentSelection == TABLET)
			currentSelection = CONTROLLER;
	
		showSelection();
	}
	
	private void handleDpadDown(){
		Log("Dpad down");
		
		// Down only acts on CONTROLLER; on TABLET it just repaints.
		if(currentSelection == CONTROLLER)
			currentSelection = TABLET;
	
		showSelection();
	}
	
	/**
	 * Clears both backgrounds, then highlights the one matching currentSelection.
	 */
	private void showSelection(){

		TextView controllerTextView = (TextView) findViewById(R.id.game_setup_single_player_controller_textview);
		TextView tabeletTextView = (TextView) findViewById(R.id.game_setup_single_player_tablet_textview);
		
		controllerTextView.setBackgroundDrawable(null);
		tabeletTextView.setBackgroundDrawable(null);
		
		switch(currentSelection){
			case CONTROLLER:
				highlightView(controllerTextView);
				break;
			case TABLET:
				highlightView(tabeletTextView);
				break;
		}
	}
	
	/**
	 * Setting a background can change the view's padding, so the padding is read first and
	 * restored afterwards.
	 */
	private void highlightView(View v){
		int top = v.getPaddingTop();
		int bottom = v.getPaddingBottom();
		int left = v.getPaddingLeft();
		int right = v.getPaddingRight();
		
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_highlighted));
		v.setPadding(left, top, right, bottom);
	}
	
	private void contiueGameSetup(){
		Log("contiueGameSetup");
		
		Intent intent = new Intent(this, CatSelection.class);
		// Only the count for the chosen input type is in the bundle; the other count key is
		// removed, as an earlier continue with the other type may have set it.
		switch(currentSelection){
			case CONTROLLER:
				// One player for the chosen type; e.g. TABLET leaves NUM_TAB_PLAYERS = 1 and no
				// NUM_CON_PLAYERS key.
				setupBundle.putInt("com.telmevio.quizzle.NUM_CON_PLAYERS", 1);
				setupBundle.remove("com.telmevio.quizzle.NUM_TAB_PLAYERS");
				intent.putExtras(setupBundle);
				break;
			case TABLET:
				setupBundle.putInt("com.telmevio.quizzle.NUM_TAB_PLAYERS", 1);
				setupBundle.remove("com.telmevio.quizzle.NUM_CON_PLAYERS");
				intent.putExtras(setupBundle);
				break;
		}
		startActivity(intent);
	}
	
	/**
	 * Logs at Debug.DEBUG level through the two-argument form.
	 */
	private void Log(String textToLog){
		 Log(Debug.DEBUG, textToLog);
	}
	
	/**
	 * Passes this activity, the level, the class tag and the text on to Debug.Log.
	 */
	private void Log(int type, String textToLog){
		Debug.Log(this, type, LOG_TAG, textToLog);	
	}
}
