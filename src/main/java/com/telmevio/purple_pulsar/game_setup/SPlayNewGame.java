/*
 * Shows the three single-player save slots, lets the player move a highlight between them by touch
 * or game-controller keys, and then either deletes the highlighted slot or continues setup with
 * it. Each slot's saved JSON is read from the save preferences in onResume and drawn into its
 * name, level and points views, and a null value means an empty slot. currentSelection is shared
 * by the highlight, the delete path and the continue path, so all three act on the same slot.
 * Delete goes through a ConfirmDialog launched for a result and clears the slot only when
 * RESULT_OK comes back. Continue picks the next screen by whether the selected slot is empty and
 * forwards the incoming extras with the slot number added.
 */
package com.telmevio.purple_pulsar.game_setup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevio.purple_pulsar.ConfirmDialog;
import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.GF;
import com.telmevio.purple_pulsar.R;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class SPlayNewGame extends Activity { 
    // Logging String
    private static final String LOG_TAG = "GameSetupSinglePlayerNewGame: ";
    
    // Data
    private Bundle setupBundle;
    /**
     * Highlighted slot, always one of SLOT_ONE to SLOT_THREE in the code here; showSelection,
     * deleteSlot and contiueGameSetup all read it.
     */
    private int currentSelection = SLOT_ONE;
    /**
     * Raw JSON strings for each slot as last read in loadSaveGameData, or null when the slot has
     * no save; contiueGameSetup uses the null test to choose the next screen.
     */
    private String slotOneData;
    private String slotTwoData;
    private String slotThreeData;
    
    // Selection numbers
    private static final int SLOT_ONE = 1;
    /**
     * The values 1 to 3 are also the number forwarded as the slot extra and formatted into the
     * delete toast, and the d-pad handlers step through them with ++ and --, so they must stay
     * consecutive.
     */
    private static final int SLOT_TWO = 2;
    private static final int SLOT_THREE = 3;
    
    // Confirm dialog
    private final static int CONFIRM_DIALOG = 0;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log("onCreate");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.gs_splay_new_game);

        //Bundle data coming in
        // This bundle is forwarded to the next screen with the chosen slot number added.
        setupBundle = this.getIntent().getExtras();
        // Only logged: nothing is read back from the saved state.
        if (savedInstanceState != null) {
        	Log("restore");
        }

        // Set the clickable elements
        // Graphical slot 1
        findViewById(R.id.gs_splay_new_game_slot_one_layout).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Log("shortButton");
            	currentSelection = SLOT_ONE;
            	showSelection();
            } 
        });
        
        // Graphical slot 2
        findViewById(R.id.gs_splay_new_game_slot_two_layout).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Log("medButton");
            	currentSelection = SLOT_TWO;
            	showSelection();
            } 
        });
        
        // Graphical slot 3
        findViewById(R.id.gs_splay_new_game_slot_three_layout).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Log("longButton");
            	currentSelection = SLOT_THREE;
            	showSelection();
            } 
        });
        
        // Back button
        findViewById(R.id.nav_ouya_a_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
              Log("backButton");
              finish();
            } 
          });
        
        // Delete slot button
        findViewById(R.id.nav_ouya_u_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
              Log("deleteSlotButton");
              confirmDelete();
            } 
          });
        
        // Continue button
        findViewById(R.id.nav_ouya_o_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
              Log("continueButton");
              contiueGameSetup();
            } 
          });
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	Log("onStart");
        EasyTracker.getInstance().activityStart(this);
    	// Re-applies the highlight for currentSelection each time the screen becomes visible.
    	showSelection();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Re-reads all three slots every time the screen comes to the front, so a slot saved on
    	// the register screen or cleared by deleteSlot (onActivityResult runs just before
    	// onResume) shows up-to-date text.
    	loadSaveGameData(); 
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
    
    /**
     * Saves nothing, so after recreation currentSelection starts again at SLOT_ONE.
     */
    @Override 
    protected void onSaveInstanceState(Bundle savedInstanceState) {

    }
    
    // Handle game controller input
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Set to false only for keys outside the switch, so those keys are not consumed here.
		boolean event_handled = true;
	    
	    switch(keyCode) {
	    case KeyEvent.KEYCODE_BUTTON_A: // OUYA O button
	    	contiueGameSetup();
	        break;
	    case KeyEvent.KEYCODE_BUTTON_B: // OUYA A button
	    // Back and the controller's B key both just close this screen.
	    case KeyEvent.KEYCODE_BACK:
	    	finish();
	        break;
	    case KeyEvent.KEYCODE_BUTTON_X: // OUYA U button
	    	confirmDelete();
	        break;
	    case KeyEvent.KEYCODE_DPAD_UP:
	    	handleDpadUp();
	        break;
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	    	handleDpadDown();
	        break;
	    default:
	    	event_handled = false;
	    }
	    return event_handled;
	}
	
	/**
	 * Clamps at SLOT_ONE: from 3 the selection goes to 2, from 1 it stays at 1, and the highlight
	 * is redrawn either way.
	 */
	private void handleDpadUp() {
		Log("Dpad up");
		// Move currentSelection UP if not at the top
		if(currentSelection > SLOT_ONE) {
			currentSelection--;
		}
		showSelection();
	}
	
	/**
	 * Clamps at SLOT_THREE, e.g. 2 becomes 3 and a second press leaves it at 3.
	 */
	private void handleDpadDown() {
		Log("Dpad down");
		// Move currentSelection DOWN if not a the bottom
		if(currentSelection < SLOT_THREE) {
			currentSelection++;
		}
		showSelection();
	}
	
	/**
	 * For each slot, a null preference shows the empty-slot text and hides level and points;
	 * otherwise the JSON must hold name, level and total_score, e.g.
	 * {"name":"Nova","level":3,"total_score":1200} shows Nova and the level and points labels
	 * followed by 3 and 1200. The same block repeats for each slot with its own key and view ids.
	 */
	private void loadSaveGameData() {
    	// Name, level, and points
    	slotOneData = GF.getSavePref(this).getString("sp_slot_one", null);
    	slotTwoData = GF.getSavePref(this).getString("sp_slot_two", null);
    	slotThreeData = GF.getSavePref(this).getString("sp_slot_three", null);
    	// Slot one
    	if(slotOneData == null) {
        	TextView nameTextView = (TextView) findViewById(R.id.gs_splay_new_game_slot_one_name_textview);
        	nameTextView.setText(getString(R.string.splay_new_game_empty_slot));
    		findViewById(R.id.gs_splay_new_game_slot_one_level_textview).setVisibility(View.GONE);
    		findViewById(R.id.gs_splay_new_game_slot_one_points_textview).setVisibility(View.GONE);        		
    	} else {
        	TextView nameTextView = (TextView) findViewById(R.id.gs_splay_new_game_slot_one_name_textview);
        	TextView levelTextView = (TextView) findViewById(R.id.gs_splay_new_game_slot_one_level_textview);
        	TextView pointsTextView = (TextView) findViewById(R.id.gs_splay_new_game_slot_one_points_textview);
        	// Views hidden earlier for an empty slot are shown again before being filled.
        	levelTextView.setVisibility(View.VISIBLE);
        	pointsTextView.setVisibility(View.VISIBLE);
        	// If parsing or any key lookup fails, the error is only logged and the views keep
        	// whatever text they had, with level and points already made visible.
        	try {
    			JSONObject jsonResponse = new JSONObject(slotOneData);
    			String slotName = jsonResponse.getString("name");
    			int slotLevel = jsonResponse.getInt("level");
    			int slotPoints = jsonResponse.getInt("total_score"); 
    			nameTextView.setText(slotName);
    			levelTextView.setText(getString(R.string.splay_new_game_slot_level) + " " + String.valueOf(slotLevel));
    			pointsTextView.setText(getString(R.string.splay_new_game_slot_points) + " " +String.valueOf(slotPoints));
    		} catch (JSONException e) {
    			// Logged at ERROR, unlike the DEBUG used by Log(String).
    			Log(Debug.ERROR, "Error parsing JSON save game data: " + e.getMessage());
    		}   
    	}
    	// Slot two
    	if(slotTwoData == null) {
        	TextView nameTextView = (TextView) findViewById(R.id.gs_splay_new_game_slot_two_name_textview);
        	nameTextView.setText(getString(R.string.splay_new_game_empty_slot));
    		findViewById(R.id.gs_splay_new_game_slot_two_level_textview).setVisibility(View.GONE);
    		findViewById(R.id.gs_splay_new_game_slot_two_points_textview).setVisibility(View.GONE);        		
    	} else {
        	TextView nameTextView = (TextView) findViewById(R.id.gs_splay_new_game_slot_two_name_textview);
        	TextView levelTextView = (TextView) findViewById(R.id.gs_splay_new_game_slot_two_level_textview);
        	TextView pointsTextView = (TextView) findViewById(R.id.gs_splay_new_game_slot_two_points_textview);
        	levelTextView.setVisibility(View.VISIBLE);
        	pointsTextView.setVisibility(View.VISIBLE);
        	try {
    			JSONObject jsonResponse = new JSONObject(slotTwoData);
    			String slotName = jsonResponse.getString("name");
    			int slotLevel = jsonResponse.getInt("level");
    			int slotPoints = jsonResponse.getInt("total_score"); 
    			nameTextView.setText(slotName);
    			levelTextView.setText(getString(R.string.splay_new_game_slot_level) + " " + String.valueOf(slotLevel));
    			pointsTextView.setText(getString(R.string.splay_new_game_slot_points) + " " +String.valueOf(slotPoints));
    		} catch (JSONException e) {
    			Log(Debug.ERROR, "Error parsing JSON save game data: " + e.getMessage());
    		}   
    	}
    	// Slot three
    	if(slotThreeData == null) {
        	TextView nameTextView = (TextView) findViewById(R.id.gs_splay_new_game_slot_three_name_textview);
        	nameTextView.setText(getString(R.string.splay_new_game_empty_slot));
    		findViewById(R.id.gs_splay_new_game_slot_three_level_textview).setVisibility(View.GONE);
    		findViewById(R.id.gs_splay_new_game_slot_three_points_textview).setVisibility(View.GONE);        		
    	} else {
        	TextView nameTextView = (TextView) findViewById(R.id.gs_splay_new_game_slot_three_name_textview);
        	TextView levelTextView = (TextView) findViewById(R.id.gs_splay_new_game_slot_three_level_textview);
        	TextView pointsTextView = (TextView) findViewById(R.id.gs_splay_new_game_slot_three_points_textview);
        	levelTextView.setVisibility(View.VISIBLE);
        	pointsTextView.setVisibility(View.VISIBLE);
        	try {
    			JSONObject jsonResponse = new JSONObject(slotThreeData);
    			String slotName = jsonResponse.getString("name");
    			int slotLevel = jsonResponse.getInt("level");
    			int slotPoints = jsonResponse.getInt("total_score"); 
    			nameTextView.setText(slotName);
    			levelTextView.setText(getString(R.string.splay_new_game_slot_level) + " " + String.valueOf(slotLevel));
    			pointsTextView.setText(getString(R.string.splay_new_game_slot_points) + " " +String.valueOf(slotPoints));
    		} catch (JSONException e) {
    			Log(Debug.ERROR, "Error parsing JSON save game data: " + e.getMessage());
    		}   
    	}
	}
	
	/**
	 * The delete itself happens later in onActivityResult and acts on whatever currentSelection
	 * holds when the dialog returns.
	 */
	private void confirmDelete() {
		// Are you sure dialog
		Intent i = new Intent(this, ConfirmDialog.class);
		i.putExtra("text",getString(R.string.splay_new_game_delete_slot_message));
		startActivityForResult(i,CONFIRM_DIALOG);
	}
	
    @Override    
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
    	switch(requestCode) {
	    	case CONFIRM_DIALOG:
	    		Log("confirm return");
	    		// Any other result, including leaving the dialog without a result
	    		// (RESULT_CANCELED), leaves the slot as it is.
	    		if(resultCode == RESULT_OK) {
	    			Log("They selected yes");
	    			deleteSlot();
	    		} else {
	    			Log("They selected no");    			
	    		}    		
	    		break;
	    	default:
	    		break;    			
    	}
    }
    
	/**
	 * Only clears the stored string; the slot views are refreshed by loadSaveGameData in the
	 * onResume that follows the dialog.
	 */
	private void deleteSlot() {
        SharedPreferences.Editor editor = GF.getSavePref(this).edit();
        
        // Different save object for each slot
        switch(currentSelection) {
        case SLOT_ONE:
            // Storing null removes the key, so a later getString with a null default reads this
            // slot as empty.
            editor.putString("sp_slot_one", null);
        	break;
        case SLOT_TWO:
            editor.putString("sp_slot_two", null);
        	break;
        case SLOT_THREE:
            editor.putString("sp_slot_three", null);
        	break;
        }
        // commit writes synchronously, so the slot is already gone when onResume re-reads it.
        editor.commit();

		// Issue some feedback to the user
		GF.toast(this,String.format(getString(R.string.splay_new_game_delete_slot_done), currentSelection),Toast.LENGTH_SHORT);
	}
	
	/**
	 * Clears all three backgrounds first so that only the slot matching currentSelection ends up
	 * highlighted.
	 */
	private void showSelection() {
		RelativeLayout shortLayout = (RelativeLayout) findViewById(R.id.gs_splay_new_game_slot_one_layout);
		RelativeLayout medLayout = (RelativeLayout) findViewById(R.id.gs_splay_new_game_slot_two_layout);
		RelativeLayout longLayout = (RelativeLayout) findViewById(R.id.gs_splay_new_game_slot_three_layout);
	  
		// Clear background on all
		shortLayout.setBackgroundDrawable(null);
		medLayout.setBackgroundDrawable(null);
		longLayout.setBackgroundDrawable(null);
	  
		// Switch on selection
		switch(currentSelection) {
		case SLOT_ONE:
			highlightView(shortLayout);
			break;
		case SLOT_TWO:
			highlightView(medLayout);
			break;
		case SLOT_THREE:
			highlightView(longLayout);
			break;
	    }
	}
	
	/**
	 * Padding is read before and restored after setting the background, because setting a drawable
	 * background can replace the view's padding with the drawable's own.
	 */
	private void highlightView(View view) {
		int paddingTop = view.getPaddingTop();
		int paddingBottom = view.getPaddingBottom();
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_highlighted));
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	/**
	 * An empty slot goes to SPlayNewGameRegister to create a save, a filled one straight to
	 * SPlayControllerSelect; e.g. slot 2 with null slotTwoData opens the register screen.
	 */
	private void contiueGameSetup() {
		Log("contiueGameSetup");
		
		// Intent goes to the right place based on slot data/selection
		Intent i = null;
		
		// Switch on selection
		switch(currentSelection) {
		case SLOT_ONE:
			if(slotOneData == null) {
				i = new Intent(this, SPlayNewGameRegister.class);
			} else {
				i = new Intent(this, SPlayControllerSelect.class);			
			}
			break;
		case SLOT_TWO:
			if(slotTwoData == null) {
				i = new Intent(this, SPlayNewGameRegister.class);
			} else {
				i = new Intent(this, SPlayControllerSelect.class);			
			}
			break;
		case SLOT_THREE:
			if(slotThreeData == null) {
				i = new Intent(this, SPlayNewGameRegister.class);
			} else {
				i = new Intent(this, SPlayControllerSelect.class);			
			}
			break;
	    }

		
		// i stays null only if currentSelection is outside SLOT_ONE to SLOT_THREE.
		if(i != null) {			
			// Pass some data to the next intent
			setupBundle.putInt("com.telmevio.quizzle.SPLAY_SLOT", currentSelection);
			// The slot number is written into the incoming extras bundle itself, so the key is
			// overwritten on each continue and every earlier setup value travels on with it.
			i.putExtras(setupBundle);
			startActivity(i);           	
		} else {
			GF.toast(this,"Error selecting slot!", Toast.LENGTH_SHORT);			
		}
	}
	
    // Logging methods
    private void Log(String textToLog) {
    	// Ordinary messages are logged at DEBUG.
    	Log(Debug.DEBUG, textToLog);
    }
    
    /**
     * All logging goes through Debug.Log with this activity, the level and LOG_TAG.
     */
    private void Log(int type, String textToLog) {
        Debug.Log(this,type,LOG_TAG,textToLog);
    }
  
}
