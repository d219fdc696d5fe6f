/*
 * Lets players set how many will use controllers (0 to 4) and how many will use tablets (0 to 10)
 * before a multiplayer game. The screen is a grid of text views with ids 0 to 15. CONTROLLER_0 to
 * CONTROLLER_4 form one row. The d-pad handlers treat TABLET_0 to TABLET_6 as a row above TABLET_7
 * to TABLET_10. Input comes through onKeyDown, as no click listeners are set here: the d-pad moves
 * a cursor (currentSelection), X marks the cursor cell as the chosen count for its group, and A
 * checks the total and starts the next screen. Each cell shows one of three backgrounds, none,
 * cursor highlight or selected choice, and changeTextBGColor works out which.
 */
package com.telmevio.purple_pulsar.game_setup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.GF;
import com.telmevio.purple_pulsar.GamePlay;
import com.telmevio.purple_pulsar.R;
import com.google.analytics.tracking.android.EasyTracker;

public class MPlaySelect extends Activity {
	
	// Constants
	private static final int 	CONTROLLER_0	= 0;
	private static final int 	CONTROLLER_1	= 1;
	private static final int 	CONTROLLER_2	= 2;
	private static final int 	CONTROLLER_3	= 3;
	private static final int 	CONTROLLER_4	= 4;
	private static final int 	TABLET_0		= 5;
	private static final int 	TABLET_1		= 6;
	private static final int 	TABLET_2		= 7;
	private static final int 	TABLET_3		= 8;
	private static final int 	TABLET_4		= 9;
	private static final int 	TABLET_5		= 10;
	private static final int 	TABLET_6		= 11;
	private static final int 	TABLET_7		= 12;
	private static final int 	TABLET_8		= 13;
	private static final int 	TABLET_9		= 14;
	private static final int 	TABLET_10		= 15;
	/**
	 * Background states passed to changeSelectionColor.
	 */
	private static final int	COLOR_NONE		= 0;
	private static final int	COLOR_HIGHLIGHT	= 1;
	private static final int	COLOR_SELECT	= 2;
	
	private static final String LOG_TAG		= "GameSetupPlayerSelect: ";
	private static final String STATE_RUNNING = "already_runnin";
	
	// Member variables
    private int currentSelection		= CONTROLLER_1;
    private int controllerSelected		= CONTROLLER_0;
    private int tabletSelected			= TABLET_0;
    /**
     * Assigned only in continueGameSetup from the chosen cells, before they are read there.
     */
    private int numOfControllerPlayers	= 2;
    private int numOfTabletPlayers		= 0;
    private int totalPlayers			= 2;
    private Bundle setupBundle			= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log("onCreate");
		// Extras from the previous screen; continueGameSetup adds the player counts and passes the
		// bundle on.
		setupBundle = getIntent().getExtras();
		if(savedInstanceState != null) {
			boolean	running = savedInstanceState.getBoolean(STATE_RUNNING);	
			if(running){
				Log("restore");	
			}
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.game_setup_player_select);
	}

	@Override
	public void onStart(){
		super.onStart();
		Log("onStart");
		EasyTracker.getInstance().activityStart(this);
		// Highlight the cursor and mark the current controller and tablet choices
		showSelection();
		// The choice marks are painted after the cursor, so a cell that is both chosen and under
		// the cursor shows as selected.
		selectSelection(controllerSelected);
		selectSelection(tabletSelected);
	}

	@Override
	public void onResume(){
		super.onResume();
		Log("onResume");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log("onStop");
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState){
		Log("onSaveInstanceState");
		savedInstanceState.putBoolean(STATE_RUNNING, true);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log("onDestroy");
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent msg) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BUTTON_A:
				continueGameSetup();
				break;
			case KeyEvent.KEYCODE_BUTTON_B:
				finish();
				break;
			case KeyEvent.KEYCODE_BUTTON_X:
				// The cursor cell becomes the choice for its group, controllers or tablets, and
				// replaces that group's earlier choice.
				selectSelection(currentSelection);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				handleUpDpad();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				handleRightDpad();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				handleDownDpad();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				handleLeftDpad();
				break;
			default:
				// Back and the other keys keep their default handling
				return super.onKeyDown(keyCode, msg);
		}

		// Every listed key is consumed; only the default branch passes keys on.
		return true;
	}
	
	/**
	 * The controller row does not move up. Each tablet cell subtracts an offset for its range:
	 * TABLET_3 (8) minus TABLET_1 (6) gives CONTROLLER_2, TABLET_6 (11) minus TABLET_2 (7) gives
	 * CONTROLLER_4, and TABLET_8 (13) minus TABLET_1 gives TABLET_2 (7).
	 */
	private void handleUpDpad(){
		// The old cursor cell is cleared before currentSelection changes; changeTextBGColor keeps
		// it marked if it is a chosen cell.
		clearSelection(currentSelection);
		
		if(currentSelection > CONTROLLER_0 && currentSelection < CONTROLLER_4)
			;
		else if(currentSelection == TABLET_0)
			currentSelection -= TABLET_0;
		else if(currentSelection >= TABLET_1 && currentSelection <= TABLET_5)
			currentSelection -= TABLET_1;
		else if(currentSelection == TABLET_6)
			currentSelection -= TABLET_2;
		else if(currentSelection >= TABLET_7 && currentSelection <= TABLET_10)
			currentSelection -= TABLET_1;
	
		showSelection();
	}
	
	/**
	 * Down adds an offset per range: controllers 0 to 4 plus 6 land on TABLET_1 to TABLET_5,
	 * TABLET_0 plus 7 gives TABLET_7, TABLET_5 plus 5 and TABLET_6 plus 4 both give TABLET_10, and
	 * TABLET_7 to TABLET_10 stay put.
	 */
	private void handleDownDpad(){
		clearSelection(currentSelection);
		
		if(currentSelection >= CONTROLLER_0 && currentSelection <= CONTROLLER_4)
			currentSelection += TABLET_1;
		else if(currentSelection == TABLET_0)
			currentSelection += TABLET_2;
		else if(currentSelection >= TABLET_1 && currentSelection <= TABLET_4)
			currentSelection += TABLET_1;
		else if(currentSelection == TABLET_5)
			currentSelection += TABLET_0;
		else if(currentSelection == TABLET_6)
			currentSelection += CONTROLLER_4;
		else if(currentSelection >= TABLET_7)
			;
	
		showSelection();
	}
	
	/**
	 * Left steps back by one; CONTROLLER_0 and TABLET_0 stay. TABLET_7 (12) steps to TABLET_6
	 * (11), so left and right walk the tablet cells in id order across both rows.
	 */
	private void handleLeftDpad(){
		clearSelection(currentSelection);
			
		if(currentSelection > CONTROLLER_0 && currentSelection <= CONTROLLER_4)
			currentSelection -= CONTROLLER_1;
		else if(currentSelection > TABLET_0 && currentSelection <= TABLET_6)
			currentSelection--;
		else if(currentSelection >= TABLET_7 && currentSelection <= TABLET_10)
			currentSelection--;
	
		showSelection();
	}
	
	/**
	 * Right steps forward by one; CONTROLLER_4 and TABLET_10 stay. TABLET_6 (11) steps on to
	 * TABLET_7 (12).
	 */
	private void handleRightDpad(){
		clearSelection(currentSelection);
			
	    if(currentSelection >= CONTROLLER_0 && currentSelection < CONTROLLER_4)
	    	currentSelection += CONTROLLER_1;
	    else if(currentSelection >= TABLET_0 && currentSelection <= TABLET_6)
    		currentSelection++;
	    else if(currentSelection >= TABLET_7 && currentSelection < TABLET_10)
	    	currentSelection++;

		showSelection();
	}
  
   	/**
   	 * Paints the cursor cell highlighted, over any selected mark it had.
   	 */
   	private void showSelection(){
   		changeSelectionColor(currentSelection, COLOR_HIGHLIGHT);
   	}
   
   	/**
   	 * Asks for no color, but changeTextBGColor still redraws the cell as selected if it is a
   	 * current choice.
   	 */
   	private void clearSelection(int previusSelection){
   		changeSelectionColor(previusSelection, COLOR_NONE);
   	}
   
   	/**
   	 * Ids up to CONTROLLER_4 belong to the controller group, all others to tablets. The field is
   	 * updated before the old cell is cleared, so changeTextBGColor no longer sees that cell as
   	 * chosen and removes its mark. If the same cell is chosen again, it is redrawn as selected.
   	 */
   	private void selectSelection(int selection){
   		Log("selectSelection");
   		if(selection <= CONTROLLER_4){
   			int temp = controllerSelected;
   			controllerSelected = selection;
	   		clearSelection(temp);
   		} else {
   			int temp = tabletSelected;
   			tabletSelected = selection;
	   		clearSelection(temp);
   		}
   		changeSelectionColor(selection, COLOR_SELECT);
   	}
   
    /**
     * Maps a grid id to its text view; an id outside 0 to 15 matches no case and nothing is drawn.
     */
    private void changeSelectionColor(int selection, int color){
    	Log("changeSelectionColor: " + String.valueOf(selection) + ":" + String.valueOf(color));
    	switch(selection){
    		case CONTROLLER_0:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_controllers_0_textview);
    			break;
    		case CONTROLLER_1:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_controllers_1_textview);
    			break;
    		case CONTROLLER_2:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_controllers_2_textview);
    			break;
    		case CONTROLLER_3:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_controllers_3_textview);
    			break;
    		case CONTROLLER_4:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_controllers_4_textview);
    			break;
    		case TABLET_0:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_tablets_0_textview);
    			break;
    		case TABLET_1:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_tablets_1_textview);
    			break;
    		case TABLET_2:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_tablets_2_textview);
    			break;
    		case TABLET_3:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_tablets_3_textview);
    			break;
    		case TABLET_4:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_tablets_4_textview);
    			break;
    		case TABLET_5:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_tablets_5_textview);
    			break;
    		case TABLET_6:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_tablets_6_textview);
    			break;
    		case TABLET_7:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_tablets_7_textview);
    			break;
    		case TABLET_8:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_tablets_8_textview);
    			break;
    		case TABLET_9:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_tablets_9_textview);
    			break;
    		case TABLET_10:
    			changeTextBGColor(selection, color, R.id.game_setup_player_select_tablets_10_textview);
    			break;
    	}
	}
   
    /**
     * Chosen cells win over COLOR_NONE: clearing the chosen controller or tablet cell redraws the
     * selected background instead of removing it. Padding is read first and restored because
     * setting a background can change it.
     */
    private void changeTextBGColor(int selection, int color, int viewId){
    	
    	TextView textView = (TextView) findViewById(viewId);
    	int top = textView.getPaddingTop();
    	int bottom = textView.getPaddingBottom();
    	int left = textView.getPaddingLeft();
    	int right = textView.getPaddingRight();
    		  		
   		if(color == COLOR_NONE){
   			Log("color is none");
   			if(selection == controllerSelected){
   				Log("selection is controller selected");
    			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_selected));
   				textView.setPadding(left, top, right, bottom);
   				return;
   			} else if(selection == tabletSelected) {
   				Log("selection is tablet selected");
    			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_selected));
   				textView.setPadding(left, top, right, bottom);
   				return;
   			}
   		}
   		
   		switch(color){
   			case COLOR_SELECT:
   				textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_selected));
   				break;
   			case COLOR_HIGHLIGHT:
   	   			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_highlighted));
   	   			break;
   			case COLOR_NONE:
   				textView.setBackgroundDrawable(null);
   				break;
   		}
   		textView.setPadding(left, top, right, bottom);
    }
    
	private void continueGameSetup(){
		Log("continueGameSetup");
		
		// A chosen controller id below CONTROLLER_1 is stored as CONTROLLER_0, that is, zero
		// controller players.
		if(controllerSelected < CONTROLLER_1)
			controllerSelected = CONTROLLER_0;
		
		// The controller id is the count itself; e.g. CONTROLLER_3 gives 3 players.
		numOfControllerPlayers = controllerSelected;
		
		if(tabletSelected < TABLET_0)
			numOfTabletPlayers = 0;
		else
			numOfTabletPlayers = tabletSelected - TABLET_0;
		
		totalPlayers = numOfControllerPlayers + numOfTabletPlayers;
		
		// The grid allows up to 4 + 10 = 14 players. More than 12 shows a toast and stays on this
		// screen, and so does a total of zero.
		if(totalPlayers > 12){
			GF.toast(MPlaySelect.this, getResources().getString(R.string.mplay_player_select_max_player_toast), Toast.LENGTH_LONG);
		} else if (totalPlayers <= 0){
			GF.toast(MPlaySelect.this, getString(R.string.mplay_player_select_zero_player_toast), Toast.LENGTH_SHORT);
		} else {
			Intent intent = null;
			
			// Any controller player sends the flow to MPlay1Register; with tablets only it goes
			// straight to GamePlay.
			if(numOfControllerPlayers > 0)
				intent = new Intent(this, MPlay1Register.class);
			else
				intent = new Intent(this, GamePlay.class);
			
			// Both counts are written, so values from an earlier continue are overwritten.
			setupBundle.putInt("com.telmevio.quizzle.NUM_CON_PLAYERS", numOfControllerPlayers);
			setupBundle.putInt("com.telmevio.quizzle.NUM_TAB_PLAYERS", numOfTabletPlayers);
			intent.putExtras(setupBundle);
			startActivity(intent);
		}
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
