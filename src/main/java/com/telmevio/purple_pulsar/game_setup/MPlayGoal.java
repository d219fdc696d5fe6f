/*
 * Lets the player pick a short, medium or long game and passes the matching win score on to the
 * category screen. A cursor, currentSelection, runs from SHORT (1) to LONG (3). Click listeners
 * set it directly, the d-pad steps it, and each change calls showSelection to repaint the three
 * rows. Continuing, by the on-screen button or BUTTON_A, turns the cursor into 5000, 10000 or
 * 20000 points, stores that in the bundle received from the previous screen and starts
 * CatSelection with it.
 */
package com.telmevio.purple_pulsar.game_setup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.R;
import com.google.analytics.tracking.android.EasyTracker;

public class MPlayGoal extends Activity {
	private static final String 	LOG_TAG  			= "GameSetupGoal: ";
	/**
	 * Win scores for each game length; contiueGameSetup maps SHORT, MED and LONG to these.
	 */
	private static final int 		SHORT_POINTS  		= 5000;
	private static final int 		MED_POINTS  		= 10000;
	private static final int 		LONG_POINTS  		= 20000;
	/**
	 * Cursor values are consecutive so the d-pad handlers can step with ++ and -- and clamp at
	 * SHORT and LONG.
	 */
	private static final int 		SHORT  				= 1;
	private static final int 		MED  				= 2;
	private static final int 		LONG  				= 3;
	
	private static final String 	STATE_RUNNING 		= "already_runnin";
	/**
	 * Which goal row is highlighted; always SHORT, MED or LONG, as the listeners set only these
	 * and the d-pad handlers clamp.
	 */
	private int 					currentSelection	= SHORT;
	/**
	 * Filled in onCreate from the starting intent; contiueGameSetup writes into it, so it must be
	 * set before any continue.
	 */
	private Bundle 					setupBundle			= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log("onCreate");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.game_setup_goal);
		
		// The extras carry the values chosen on earlier setup screens, on a restore too. The goal
		// is added to this bundle and the whole bundle is passed forward.
		setupBundle = getIntent().getExtras();
		if(savedInstanceState != null) {
			// The flag only feeds a log line; no selection is read back.
			boolean	running = savedInstanceState.getBoolean(STATE_RUNNING);	
			if(running){
				Log("restore");	
			}
		}
		
		// Set up goal button onclick listeners
		RelativeLayout shortButton = (RelativeLayout) findViewById(R.id.game_setup_goal_short_layout);
		shortButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Log("shortButton");
				currentSelection = SHORT;
				showSelection();
			}
		});

		RelativeLayout medButton = (RelativeLayout) findViewById(R.id.game_setup_goal_med_layout);
		medButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Log("medButton");
				currentSelection = MED;
				showSelection();
			}
		});

		RelativeLayout longButton = (RelativeLayout) findViewById(R.id.game_setup_goal_long_layout);
		longButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Log("longButton");
				currentSelection = LONG;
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
		// Repainted on every start, so the highlight shows on first launch and again when this
		// screen becomes visible after CatSelection.
		showSelection();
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
		// Only this flag is saved, not currentSelection, so a recreated screen starts on SHORT.
		savedInstanceState.putBoolean(STATE_RUNNING, true);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent msg) {
		// Only A, B, up and down are consumed. Any other key gets the default handling, so back
		// still leaves.
		boolean handledEvent = true;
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
				handledEvent = super.onKeyDown(keyCode, msg);
		}
		return handledEvent;
	}
	
	private void handleDpadUp(){
		Log("Dpad up");
		
		// Clamps at the top: from MED (2) it moves to SHORT (1); on SHORT it stays and only
		// repaints.
		if(currentSelection > SHORT)
			currentSelection--;
		
		showSelection();
	}
	
	private void handleDpadDown(){
		Log("Dpad down");
		
		// Clamps at the bottom: from MED (2) it moves to LONG (3); on LONG it stays.
		if(currentSelection < LONG)
			currentSelection++;
		
		showSelection();
	}
	
	/**
	 * All three backgrounds are cleared first, so only the row matching currentSelection ends up
	 * highlighted.
	 */
	private void showSelection(){
		RelativeLayout shortLayout	= (RelativeLayout) findViewById(R.id.game_setup_goal_short_layout);
		RelativeLayout medLayout	= (RelativeLayout) findViewById(R.id.game_setup_goal_med_layout);
		RelativeLayout longLayout	= (RelativeLayout) findViewById(R.id.game_setup_goal_long_layout);
		
		shortLayout.setBackgroundDrawable(null);
		medLayout.setBackgroundDrawable(null);
		longLayout.setBackgroundDrawable(null);
		
		switch(currentSelection){
			case SHORT:
				highlightView(shortLayout);
				break;
			case MED:
				highlightView(medLayout);
				break;
			case LONG:
				highlightView(longLayout);
				break;
		}
	}
	
	/**
	 * Setting a background can change the view's padding, so the padding is read first and put
	 * back afterwards to keep the row's layout.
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
		
		// Stays 0 if currentSelection matches no case; e.g. MED gives 10000.
		int gameGoal = 0;
		switch(currentSelection){
			// Depending on the length of the game, the number of points to win is determined.
			case SHORT:
				gameGoal = SHORT_POINTS;
				break;
			case MED:
				gameGoal = MED_POINTS;
				break;
			case LONG:
				gameGoal = LONG_POINTS;
				break;
		}
		
		Intent intent = new Intent(this, CatSelection.class);
		// The bundle object lives in the field, so continuing again after coming back overwrites
		// this key.
		setupBundle.putInt("com.telmevio.quizzle.GOAL", gameGoal);
		intent.putExtras(setupBundle);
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
