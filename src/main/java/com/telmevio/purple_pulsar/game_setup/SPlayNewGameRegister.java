/*
 * Collects a player name and one of 24 colors for an empty single-player save slot, writes them
 * through GF.saveSPlayGameData and moves on to SPlayControllerSelect. The colors are ImageViews in
 * a grid six wide and four tall, stored at indices 1 to 24 of the color array, and selectedColor
 * holds the index of the marked one. Touch and d-pad moves both unmark the old index and mark the
 * new one through changeColorSelection, so a single color carries the mark. The extras received
 * from the previous screen, including the slot number, are read on continue and passed on
 * unchanged.
 */
package com.telmevio.purple_pulsar.game_setup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.GF;
import com.telmevio.purple_pulsar.R;
import com.google.analytics.tracking.android.EasyTracker;

public class SPlayNewGameRegister extends Activity { 
    // Logging String
	private static final String LOG_TAG = "gsSPlayNewGameRegister: ";

    // Data
    private Bundle setupBundle;
    /**
     * Filled from the name field only when continue is pressed.
     */
    private String name = "";
	/**
	 * Index into color, 1 to 24; starts on the top-left color.
	 */
	private int selectedColor = 1;
	/**
	 * Size 25 so views can be stored by their 1-based number; index 0 stays null.
	 */
	private ImageView[] color = new ImageView[25];
	
	
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log("onCreate");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.game_setup_player_setup);
        
        // Update UI
        TextView title = (TextView) findViewById(R.id.player_setup_title_textview);
        title.setText(getString(R.string.splay_new_game_reg_title));
        
        //Bundle data coming in
        setupBundle = this.getIntent().getExtras();
        
        // Setup the player color setup
        setupColorClickable();

        // Back button
        findViewById(R.id.nav_ouya_a_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
              Log("backButton");
              finish();
            } 
          });
        
        // Continue button
        findViewById(R.id.nav_ouya_o_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
              Log("continueButton");
              continueGameSetup();
            } 
          });
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	Log("onStart");
        EasyTracker.getInstance().activityStart(this);
    	// Marks the current color whenever the screen becomes visible, which is how the first
    	// color gets its mark.
    	changeColorSelection(color[selectedColor], true);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	Log("onStop");
        EasyTracker.getInstance().activityStop(this);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log("onDestroy");
    }
    
    // Handle game controller input
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean event_handled = true;
	    
	    switch(keyCode) {
	    case KeyEvent.KEYCODE_BUTTON_A: // OUYA O button
	    	continueGameSetup();
	        break;
	    case KeyEvent.KEYCODE_BUTTON_B: // OUYA A button
	    case KeyEvent.KEYCODE_BACK:
	    	finish();
	        break;
	    case KeyEvent.KEYCODE_DPAD_UP:
	    	handleDpadUp();
	        break;
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	    	// Down, left and right first move focus to the continue button, away from whichever
	    	// control held it, such as the name field, before moving the color mark; up does not.
	    	focusContinueButton();
	    	handleDpadDown();
	        break;
	    case KeyEvent.KEYCODE_DPAD_LEFT:
	    	focusContinueButton();
	    	handleDpadLeft();
	        break;
	    case KeyEvent.KEYCODE_DPAD_RIGHT:
	    	focusContinueButton();
	    	handleDpadRight();
	        break;
	    default:
	    	event_handled = false;
	    }
	    return event_handled;
	}
	
	/**
	 * The row above is six indices back, e.g. 14 goes to 8; indices 1 to 6 form the top row and
	 * stay put.
	 */
	private void handleDpadUp() {
		switch(selectedColor) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6: // color is at top edge and cannot move up
			break;
		default:
			if(selectedColor > 0) {
				changeColorSelection(color[selectedColor], false);
			}
			selectedColor -= 6;
			changeColorSelection(color[selectedColor], true);
			break;
		}
	}
	
	/**
	 * The row below is six indices ahead, e.g. 8 goes to 14; indices 19 to 24 form the bottom row
	 * and stay put.
	 */
	private void handleDpadDown() {
		switch(selectedColor) {
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24: // color is at bottom edge and cannot move down
			break;
		default:
			if(selectedColor > 0) {
				changeColorSelection(color[selectedColor], false);
			}
			selectedColor += 6;
			changeColorSelection(color[selectedColor], true);
			break;
		}
	}
	
	/**
	 * Left-edge indices 1, 7, 13 and 19 stay put; any other index steps down by one, e.g. 9 to 8.
	 */
	private void handleDpadLeft() {
		switch(selectedColor) {
		case 1:
		case 7:
		case 13:
		case 19: // color is at left edge and cannot move left
			break;
		default:
			if(selectedColor > 0) {
				changeColorSelection(color[selectedColor], false);
			}
			selectedColor -= 1;
			changeColorSelection(color[selectedColor], true);
			break;
		}
	}
	
	/**
	 * Right-edge indices 6, 12, 18 and 24 stay put; any other index steps up by one, e.g. 9 to 10.
	 */
	private void handleDpadRight() {
		switch(selectedColor) {
		case 6:
		case 12:
		case 18:
		case 24: // color is at right edge and cannot move right
			break;
		default:
			if(selectedColor > 0) {
				changeColorSelection(color[selectedColor], false);
			}
			selectedColor += 1;
			changeColorSelection(color[selectedColor], true);
			break;
		}
	}
	
	private void setupColorClickable() {
		Log("setupColorClickable");
	    // The loops below run from 1 to color.length - 1, so every entry 1 to 24 must be filled
	    // here or setTag would be called on null.
	    color[1] = (ImageView) findViewById(R.id.player_setup_color_1);
	    color[2] = (ImageView) findViewById(R.id.player_setup_color_2);
	    color[3] = (ImageView) findViewById(R.id.player_setup_color_3);
	    color[4] = (ImageView) findViewById(R.id.player_setup_color_4);
	    color[5] = (ImageView) findViewById(R.id.player_setup_color_5);
	    color[6] = (ImageView) findViewById(R.id.player_setup_color_6);
	    color[7] = (ImageView) findViewById(R.id.player_setup_color_7);
	    color[8] = (ImageView) findViewById(R.id.player_setup_color_8);
	    color[9] = (ImageView) findViewById(R.id.player_setup_color_9);
	    color[10] = (ImageView) findViewById(R.id.player_setup_color_10);
	    color[11] = (ImageView) findViewById(R.id.player_setup_color_11);
	    color[12] = (ImageView) findViewById(R.id.player_setup_color_12);
	    color[13] = (ImageView) findViewById(R.id.player_setup_color_13);
	    color[14] = (ImageView) findViewById(R.id.player_setup_color_14);
	    color[15] = (ImageView) findViewById(R.id.player_setup_color_15);
	    color[16] = (ImageView) findViewById(R.id.player_setup_color_16);
	    color[17] = (ImageView) findViewById(R.id.player_setup_color_17);
	    color[18] = (ImageView) findViewById(R.id.player_setup_color_18);
	    color[19] = (ImageView) findViewById(R.id.player_setup_color_19);
	    color[20] = (ImageView) findViewById(R.id.player_setup_color_20);
	    color[21] = (ImageView) findViewById(R.id.player_setup_color_21);
	    color[22] = (ImageView) findViewById(R.id.player_setup_color_22);
	    color[23] = (ImageView) findViewById(R.id.player_setup_color_23);
	    color[24] = (ImageView) findViewById(R.id.player_setup_color_24);
	    // Set tags on color
	    for(int position = 1; position < color.length; position++) {
	    	// The 1-based index is stored as the tag so the shared touch listener can tell which
	    	// color was hit.
	    	color[position].setTag(position);	    	
	    }
	    // Set on clicks
	    for(int position = 1; position < color.length; position++) {
		    color[position].setOnTouchListener(new View.OnTouchListener(){
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	// Any touch event on a color, not only a tap, moves the mark there, and
		        	// returning true consumes it.
		        	int newColor = (Integer) v.getTag();
		        	Log("onTouch color" + String.valueOf(newColor));
		        	if(selectedColor > 0) {
		        		changeColorSelection(color[selectedColor],false);
		        	}
					selectedColor = newColor;
					changeColorSelection(color[selectedColor], true);
		            return(true);
		        }
		    });
	    }
	}
	
	/**
	 * Marks a color by drawing the app icon image on it and unmarks it by removing the image.
	 */
	private void changeColorSelection(ImageView view,boolean onOff) {
		if(onOff) {
			view.setImageDrawable(getResources().getDrawable(R.drawable.app_icon));
		} else {
			view.setImageDrawable(null);	
		}
	}
	
	private void focusContinueButton() {
		LinearLayout continueButton = (LinearLayout) findViewById(R.id.nav_ouya_o_button);
		// Set focus to some other control
		continueButton.setFocusable(true);
		continueButton.requestFocus();
	}
	
	/**
	 * Copies the name field exactly as typed, with no trimming, so a name of only spaces passes
	 * the empty check.
	 */
	private void getInputData() {
        EditText nameEditText = (EditText) findViewById(R.id.player_setup_name_edittext);
        name = nameEditText.getText().toString();
	}
	
	private void continueGameSetup() {
		Log("continueGameSetup");
		getInputData();
        if("".equals(name)) {
        	Toast.makeText(this, "You didn't enter your name", Toast.LENGTH_SHORT).show();
        } else if(selectedColor <= 0) {
        	Toast.makeText(this, "You didn't pick a color", Toast.LENGTH_SHORT).show();
        } else {
        	
        	// Slot number that SPlayNewGame put into the extras.
        	int slot = setupBundle.getInt("com.telmevio.quizzle.SPLAY_SLOT");
        	
            // Save data to SharedPreferences
        	GF.saveSPlayGameData(this, slot, name, selectedColor, 0, 0);
            
    		// The same extras go on to SPlayControllerSelect, the screen SPlayNewGame opens
    		// directly for a filled slot.
    		Intent i = new Intent(this, SPlayControllerSelect.class);
    		// Pass some data to the next intent
    		i.putExtras(setupBundle);
            startActivity(i);           	
		}
	}
	
    // Logging methods
    private void Log(String textToLog) {
    	Log(Debug.DEBUG, textToLog);
    }
    
    private void Log(int type, String textToLog) {
        Debug.Log(this,type,LOG_TAG,textToLog);
    }
}
