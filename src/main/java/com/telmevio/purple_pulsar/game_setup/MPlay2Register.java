package com.telmevio.purple_pulsar.game_setup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.GF;
import com.telmevio.purple_pulsar.GamePlay;
import com.telmevio.purple_pulsar.R;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Setup screen for player 2: pick a name and one of 24 color cells, then pass everything on. The
 * cell player 1 already took cannot be picked by touch, and the d-pad tries to step over it.
 */
public class MPlay2Register extends Activity {

	private static final String LOG_TAG = "GameSetupPlayer2Register: ";
	private Bundle setupBundle;
	private String name = "";
	/**
	 * Read once in onCreate. It is the cell number player 1 chose, and a missing key reads as 0.
	 */
	private int player1SelectedColor;
	/**
	 * 0 means no cell chosen. 1 to 24 are the grid cells, six per row and four rows. Cell n is in
	 * row (n-1)/6 and column (n-1)%6, so 14 is row 2, column 1 (both from zero).
	 */
	private int selectedColor = 0;
	private ImageView color1;
	private ImageView color2;
	private ImageView color3;
	private ImageView color4;
	private ImageView color5;
	private ImageView color6;
	private ImageView color7;
	private ImageView color8;
	private ImageView color9;
	private ImageView color10;
	private ImageView color11;
	private ImageView color12;
	private ImageView color13;
	private ImageView color14;
	private ImageView color15;
	private ImageView color16;
	private ImageView color17;
	private ImageView color18;
	private ImageView color19;
	private ImageView color20;
	private ImageView color21;
	private ImageView color22;
	private ImageView color23;
	private ImageView color24;

	/**
	 * The launching intent must carry extras, because getExtras() is read straight into
	 * setupBundle and used below. setupColorClickable has to run before disableColors, since it is
	 * what assigns the color1..color24 fields that disableColors uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If PLAYER_1_COLOR is absent it reads as 0. No cell matches 0, so nothing gets disabled.
		Log("onCreate");
		
		// Keep the screen oriented to landscape			
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Create view
		setContentView(R.layout.game_setup_player_setup);
		
		// Set header text
		TextView headerText = (TextView) findViewById(R.id.player_setup_title_textview);
		headerText.setText("Player 2 Setup");
		
		// Get the data traveling with us
		setupBundle = getIntent().getExtras();
		
		// Get the player 1 color
		player1SelectedColor = setupBundle.getInt("com.telmevio.quizzle.PLAYER_1_COLOR");
		
		// Setup the color buttons
		setupColorClickable();
		
		// Disable the color for player 1
		disableColors(player1SelectedColor);
		
		// Back Button
		findViewById(R.id.nav_ouya_a_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log("backButton");
				finish();
			}
		});
		
		// Continue Button
		findViewById(R.id.nav_ouya_o_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log("continueButton");
				continueGameSetup();
			}
		});
		
	}


	/**
	 * This runs again each time the screen comes back after onStop. selectedColor keeps its value,
	 * so the last selection is shown again. On the first start the right step goes from 0 to cell
	 * 1, or to cell 2 when player 1 holds cell 1.
	 */
	@Override
    public void onStart() {
        super.onStart();
        Log("onStart");
        EasyTracker.getInstance().activityStart(this);
        
    	// Clear the selection
    	clearSelection(selectedColor);
    	
    	// Move the selection, or show the last one again
    	if(selectedColor == 0){
    		handleDpadRight();
    	} else {
    		changeSelection(selectedColor);
    	}
    }
    
	/**
	 * Paired with activityStart in onStart, so every visible period is opened and closed once.
	 */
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
	
	/**
	 * D-pad keys leave eventHandled false, so the framework also gets them after the selection has
	 * moved. Only controller A and B are consumed; back and other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean eventHandled = false;
		
		switch (keyCode) {
		// Up
		case KeyEvent.KEYCODE_DPAD_UP: // dpad
			handleDpadUp();
			break;
		// Down
		case KeyEvent.KEYCODE_DPAD_DOWN: // dpad
			// Down, left and right move focus to the continue button before stepping. Up does not.
			focusContinueButton();
			handleDpadDown();
			break;
		// Left
		case KeyEvent.KEYCODE_DPAD_LEFT: // dpad
			focusContinueButton();
			handleDpadLeft();
			break;
		// Right
		case KeyEvent.KEYCODE_DPAD_RIGHT: // dpad
			focusContinueButton();
			handleDpadRight();
			break;
		// Controller buttons
		case KeyEvent.KEYCODE_BUTTON_A: // key
			continueGameSetup();
			eventHandled = true;
			break;
		case KeyEvent.KEYCODE_BUTTON_B: // key
			finish();
			eventHandled = true;
			break;
		// X and Y fall through unhandled, so onKeyDown returns false for them.
		case KeyEvent.KEYCODE_BUTTON_X: // key
		case KeyEvent.KEYCODE_BUTTON_Y: // key
			/*
			 * No reaction for key buttons
			 */
			break;
		default:
			eventHandled = super.onKeyDown(keyCode, event);
			break;
		}
		
		return eventHandled;
	}
	
	/**
	 * Steps one row up (-6). If the cell above is player 1's, the first check moves onto it, and
	 * the step below then lands one row further. For example, 14 with player 1 on 8 ends at 2.
	 */
	private void handleDpadUp() {
		// Is the one up the player 1 selected color?
		if(selectedColor - 6 == player1SelectedColor){
			// Move the selection over one more
			selectedColor -= 6;
		}
		
		// Move selection UP
		switch (selectedColor) {
		// Cases 0 to 6 cover no selection and the top row, and nothing moves for them.
		case 0: // new
			break;
		case 1: // top left
			break;
		case 2: // top
			break;
		case 3: // top
			break;
		case 4: // top
			break;
		case 5: // top
			break;
		case 6: // top right
			break;
		// Cell numbers 7 and above reach this branch, so subtracting 6 never goes below 1.
		default: // other
			if(selectedColor > 0){
				clearSelection(selectedColor); // Remove old selection
			}
			selectedColor -= 6;
			changeSelection(selectedColor); // Add new selection
			break;
		}
		// Player 1's cell is in the top row, so the selection stays where it was
		if(selectedColor == player1SelectedColor){
			selectedColor += 6;
		}
	}
	
	/**
	 * Steps one row down (+6), using the same skip over player 1's cell as handleDpadUp. For
	 * example, 3 with player 1 on 9 ends at 15.
	 */
	private void handleDpadDown() {
		// Is the one down the player 1 selected color?
		if(selectedColor + 6 == player1SelectedColor){
			// Move the selection over one more
			selectedColor += 6;
		}
			
		// Move selection DOWN
		switch (selectedColor) {
		// With nothing selected, down goes to the first cell instead of cell 6.
		case 0: // new
			selectedColor = 1;
			changeSelection(selectedColor);
			break;
		// Cases 19 to 24 are the bottom row and do not move. Adding 6 to them would go past 24.
		case 19: // bottom left
			break;
		case 20: // bottom
			break;
		case 21: // bottom
			break;
		case 22: // bottom
			break;
		case 23: // bottom
			break;
		case 24: // bottom right
			break;
		default: // other
			if(selectedColor > 0){
				clearSelection(selectedColor); // Remove old selection
			}
			selectedColor += 6;
			changeSelection(selectedColor); // Add new selection
			break;
		}
		// Player 1's cell is in the bottom row, so the selection stays where it was
		if(selectedColor == player1SelectedColor){
			selectedColor -= 6;
		}
	}
	
	/**
	 * Steps one cell left, first stepping onto player 1's cell when it is the neighbour. For
	 * example, 10 with player 1 on 9 ends at 8.
	 */
	private void handleDpadLeft() {
		// Is the one left the player 1 selected color, in this row?
		if(selectedColor - 1 == player1SelectedColor && selectedColor % 6 != 1){
			// Move the selection over one more
			selectedColor--;
		}
			
		// Move selection LEFT
		switch (selectedColor) {
		// 1, 7, 13 and 19 are the first cell of each row, so left stops there instead of wrapping
		// to the row above.
		case 1: // top left
			break;
		case 7: // left
			break;
		case 13: // left
			break;
		case 19: // left
			break;
		default: // other
			if(selectedColor > 0){
				clearSelection(selectedColor); // Remove old selection
			}
			selectedColor--;
			changeSelection(selectedColor); // Add new selection
			break;
		}		
		// Player 1's cell starts the row, so the selection stays where it was
		if(selectedColor == player1SelectedColor){
			selectedColor++;
		}
	}
	
	/**
	 * Steps one cell right, first stepping onto player 1's cell when it is the neighbour. For
	 * example, 3 with player 1 on 4 ends at 5.
	 */
	private void handleDpadRight() {
		// Is the one right the player 1 selected color, in this row (0 is no cell yet)?
		if(selectedColor + 1 == player1SelectedColor && (selectedColor % 6 != 0 || selectedColor == 0)){
			// Move the selection over one more
			selectedColor += 1;
		}
			
		// Move selection RIGHT
		switch (selectedColor) {
		// 6, 12, 18 and 24 end each row, so right stops there instead of wrapping to the next row.
		case 6: // top right
			break;
		case 12: // right
			break;
		case 18: // right
			break;
		case 24: // right
			break;
		// From 0 this is the only step that produces a first selection (0 becomes 1) without
		// clearing anything. onStart relies on it.
		default: // other
			if(selectedColor > 0){ // Selected color greater than something
				clearSelection(selectedColor); // Remove old selection
			}
			selectedColor++; // Move the colors
			changeSelection(selectedColor); // Add new selection
			break;
		}		
		// Player 1's cell ends the row, so the selection stays where it was
		if(selectedColor == player1SelectedColor){
			selectedColor--;
		}
	}
	
    /**
     * Marks a cell by putting the app icon image on it. A new bitmap is decoded on every call.
     * Numbers outside 1 to 24 reach the default case and mark nothing.
     */
    private void changeSelection(int selection){
		int desiredWidthTest = 100;
		int desiredHeightTest = 100;
    	Bitmap bitmap = GF.decodeSampledBitmapFromResource(getResources(), R.drawable.app_icon, desiredWidthTest, desiredHeightTest);
    	
		switch(selection) {
		case 1:
			color1.setImageBitmap(bitmap);
			break;
		case 2:
			color2.setImageBitmap(bitmap);
			break;
		case 3:
			color3.setImageBitmap(bitmap);
			break;
		case 4:
			color4.setImageBitmap(bitmap);
			break;
		case 5:
			color5.setImageBitmap(bitmap);
			break;
		case 6:
			color6.setImageBitmap(bitmap);
			break;
		case 7:
			color7.setImageBitmap(bitmap);
			break;
		case 8:
			color8.setImageBitmap(bitmap);
			break;
		case 9:
			color9.setImageBitmap(bitmap);
			break;
		case 10:
			color10.setImageBitmap(bitmap);
			break;
		case 11:
			color11.setImageBitmap(bitmap);
			break;
		case 12:
			color12.setImageBitmap(bitmap);
			break;
		case 13:
			color13.setImageBitmap(bitmap);
			break;
		case 14:
			color14.setImageBitmap(bitmap);
			break;
		case 15:
			color15.setImageBitmap(bitmap);
			break;
		case 16:
			color16.setImageBitmap(bitmap);
			break;
		case 17:
			color17.setImageBitmap(bitmap);
			break;
		case 18:
			color18.setImageBitmap(bitmap);
			break;
		case 19:
			color19.setImageBitmap(bitmap);
			break;
		case 20:
			color20.setImageBitmap(bitmap);
			break;
		case 21:
			color21.setImageBitmap(bitmap);
			break;
		case 22:
			color22.setImageBitmap(bitmap);
			break;
		case 23:
			color23.setImageBitmap(bitmap);
			break;
		case 24:
			color24.setImageBitmap(bitmap);
			break;
		// Reached for 0 and for anything outside 1 to 24, so no cell is marked.
		default:
			break;
		}
    	
    }
    
    /**
     * Binds all 24 cell views to their fields and installs a touch handler on each. The icon
     * drawable is loaded once and shared by all 24 handlers.
     */
    private void setupColorClickable(){
    	
    	Log("setupColorClickable");
    	
    	// Get the selection image
    	final Drawable icon = getResources().getDrawable(R.drawable.app_icon);
    	
        /*
         * Set the clickable mask image
         */
        color1 = (ImageView) findViewById(R.id.player_setup_color_1);
        color2 = (ImageView) findViewById(R.id.player_setup_color_2);
        color3 = (ImageView) findViewById(R.id.player_setup_color_3);
        color4 = (ImageView) findViewById(R.id.player_setup_color_4);
        color5 = (ImageView) findViewById(R.id.player_setup_color_5);
        color6 = (ImageView) findViewById(R.id.player_setup_color_6);
        color7 = (ImageView) findViewById(R.id.player_setup_color_7);
        color8 = (ImageView) findViewById(R.id.player_setup_color_8);
        color9 = (ImageView) findViewById(R.id.player_setup_color_9);
        color10 = (ImageView) findViewById(R.id.player_setup_color_10);
        color11 = (ImageView) findViewById(R.id.player_setup_color_11);
        color12 = (ImageView) findViewById(R.id.player_setup_color_12);
        color13 = (ImageView) findViewById(R.id.player_setup_color_13);
        color14 = (ImageView) findViewById(R.id.player_setup_color_14);
        color15 = (ImageView) findViewById(R.id.player_setup_color_15);
        color16 = (ImageView) findViewById(R.id.player_setup_color_16);
        color17 = (ImageView) findViewById(R.id.player_setup_color_17);
        color18 = (ImageView) findViewById(R.id.player_setup_color_18);
        color19 = (ImageView) findViewById(R.id.player_setup_color_19);
        color20 = (ImageView) findViewById(R.id.player_setup_color_20);
        color21 = (ImageView) findViewById(R.id.player_setup_color_21);
        color22 = (ImageView) findViewById(R.id.player_setup_color_22);
        color23 = (ImageView) findViewById(R.id.player_setup_color_23);
        color24 = (ImageView) findViewById(R.id.player_setup_color_24);
    	
		// Each handler clears every mark, records its own number and shows the icon on its own
		// cell. Android skips touch listeners on disabled views, so player 1's cell, disabled in
		// disableColors, is never chosen this way.
		color1.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color1");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 1; // Update selected color
		    	// Add the image to the front of the icon
		    	color1.setImageDrawable(icon);
				// Returning false leaves the event to the view's own handling. The selection is
				// reapplied for each touch event this listener receives.
				return false;
			}
		});
		color2.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color2");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 2; // Update selected color
		    	// Add the image to the front of the icon
		    	color2.setImageDrawable(icon);
				return false;
			}
		});
		color3.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color3");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 3; // Update selected color
		    	// Add the image to the front of the icon
		    	color3.setImageDrawable(icon);
				return false;
			}
		});
		color4.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color4");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 4; // Update selected color
		    	// Add the image to the front of the icon
		    	color4.setImageDrawable(icon);
				return false;
			}
		});
		color5.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color5");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 5; // Update selected color
		    	// Add the image to the front of the icon
		    	color5.setImageDrawable(icon);
				return false;
			}
		});
		color6.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color6");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 6; // Update selected color
		    	// Add the image to the front of the icon
		    	color6.setImageDrawable(icon);
				return false;
			}
		});
		color7.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color7");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 7; // Update selected color
		    	// Add the image to the front of the icon
		    	color7.setImageDrawable(icon);
				return false;
			}
		});
		color8.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color8");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 8; // Update selected color
		    	// Add the image to the front of the icon
		    	color8.setImageDrawable(icon);
				return false;
			}
		});
		color9.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color9");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 9; // Update selected color
		    	// Add the image to the front of the icon
		    	color9.setImageDrawable(icon);
				return false;
			}
		});
		color10.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color10");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 10; // Update selected color
		    	// Add the image to the front of the icon
		    	color10.setImageDrawable(icon);
				return false;
			}
		});
		color11.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color11");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 11; // Update selected color
		    	// Add the image to the front of the icon
		    	color11.setImageDrawable(icon);
				return false;
			}
		});
		color12.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color12");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 12; // Update selected color
		    	// Add the image to the front of the icon
		    	color12.setImageDrawable(icon);
				return false;
			}
		});
		color13.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color13");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 13; // Update selected color
		    	// Add the image to the front of the icon
		    	color13.setImageDrawable(icon);
				return false;
			}
		});
		color14.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color14");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 14; // Update selected color
		    	// Add the image to the front of the icon
		    	color14.setImageDrawable(icon);
				return false;
			}
		});
		color15.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color15");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 15; // Update selected color
		    	// Add the image to the front of the icon
		    	color15.setImageDrawable(icon);
				return false;
			}
		});
		color16.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color16");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 16; // Update selected color
		    	// Add the image to the front of the icon
		    	color16.setImageDrawable(icon);
				return false;
			}
		});
		color17.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color17");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 17; // Update selected color
		    	// Add the image to the front of the icon
		    	color17.setImageDrawable(icon);
				return false;
			}
		});
		color18.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color18");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 18; // Update selected color
		    	// Add the image to the front of the icon
		    	color18.setImageDrawable(icon);
				return false;
			}
		});
		color19.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color19");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 19; // Update selected color
		    	// Add the image to the front of the icon
		    	color19.setImageDrawable(icon);
				return false;
			}
		});
		color20.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color20");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 20; // Update selected color
		    	// Add the image to the front of the icon
		    	color20.setImageDrawable(icon);
				return false;
			}
		});
		color21.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color21");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 21; // Update selected color
		    	// Add the image to the front of the icon
		    	color21.setImageDrawable(icon);
				return false;
			}
		});
		color22.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color22");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 22; // Update selected color
		    	// Add the image to the front of the icon
		    	color22.setImageDrawable(icon);
				return false;
			}
		});
		color23.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color23");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 23; // Update selected color
		    	// Add the image to the front of the icon
		    	color23.setImageDrawable(icon);
				return false;
			}
		});
		color24.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log("onTouch color24");
				if(selectedColor > 0){ // Selected color greater than something
					clearSelection(selectedColor); // Remove old selection
				}
				selectedColor = 24; // Update selected color
		    	// Add the image to the front of the icon
		    	color24.setImageDrawable(icon);
				return false;
			}
		});
		
    }
    
    /**
     * The argument is not used. All 24 cells lose their image, so a stale mark cannot remain even
     * if selectedColor is out of step with the screen.
     */
    private void clearSelection(int colorToClear){
		// Remove the image from all icons
    	color1.setImageDrawable(null);
    	color2.setImageDrawable(null);
    	color3.setImageDrawable(null);
    	color4.setImageDrawable(null);
    	color5.setImageDrawable(null);
    	color6.setImageDrawable(null);
    	color7.setImageDrawable(null);
    	color8.setImageDrawable(null);
    	color9.setImageDrawable(null);
    	color10.setImageDrawable(null);
    	color11.setImageDrawable(null);
    	color12.setImageDrawable(null);
    	color13.setImageDrawable(null);
    	color14.setImageDrawable(null);
    	color15.setImageDrawable(null);
    	color16.setImageDrawable(null);
    	color17.setImageDrawable(null);
    	color18.setImageDrawable(null);
    	color19.setImageDrawable(null);
    	color20.setImageDrawable(null);
    	color21.setImageDrawable(null);
    	color22.setImageDrawable(null);
    	color23.setImageDrawable(null);
    	color24.setImageDrawable(null);
    }

    /**
     * Disables one cell and makes its background transparent. 0 or any number outside 1 to 24
     * changes nothing.
     */
    private void disableColors(int playerColor){
    	switch (playerColor) {
		case 1:
			color1.setEnabled(false);
			color1.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 2:
			color2.setEnabled(false);
			color2.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 3:
			color3.setEnabled(false);
			color3.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 4:
			color4.setEnabled(false);
			color4.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 5:
			color5.setEnabled(false);
			color5.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 6:
			color6.setEnabled(false);
			color6.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 7:
			color7.setEnabled(false);
			color7.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 8:
			color8.setEnabled(false);
			color8.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 9:
			color9.setEnabled(false);
			color9.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 10:
			color10.setEnabled(false);
			color10.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 11:
			color11.setEnabled(false);
			color11.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 12:
			color12.setEnabled(false);
			color12.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 13:
			color13.setEnabled(false);
			color13.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 14:
			color14.setEnabled(false);
			color14.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 15:
			color15.setEnabled(false);
			color15.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 16:
			color16.setEnabled(false);
			color16.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 17:
			color17.setEnabled(false);
			color17.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 18:
			color18.setEnabled(false);
			color18.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 19:
			color19.setEnabled(false);
			color19.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 20:
			color20.setEnabled(false);
			color20.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 21:
			color21.setEnabled(false);
			color21.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 22:
			color22.setEnabled(false);
			color22.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 23:
			color23.setEnabled(false);
			color23.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 24:
			color24.setEnabled(false);
			color24.setBackgroundColor(Color.TRANSPARENT);
			break;
		default:
			break;
		}
    }
    
    
    /**
     * Makes the continue button focusable and moves focus to it.
     */
    private void focusContinueButton(){
    	LinearLayout continueButton = (LinearLayout) findViewById(R.id.nav_ouya_o_button);
    	continueButton.setFocusable(true);
    	continueButton.requestFocus();
    }
    
    /**
     * The text is taken as typed. An empty name is stored and passed on without a check.
     */
    private void getInputData(){
		EditText nameEditText = (EditText) findViewById(R.id.player_setup_name_edittext);
		name = nameEditText.getText().toString();
    }
    
	/**
	 * Goes to the player 3 setup when more than two players are set up, otherwise straight into
	 * the game. The player 2 name and color go into the same bundle that arrived here.
	 */
	private void continueGameSetup(){
		Log("continueGameSetup");
		
		Intent i;
		
		getInputData();
		
		/* Select next activity
		 * A third player still needs to be set up if there are more than two players
		 */
		if(setupBundle.getInt("com.telmevio.quizzle.NUM_CON_PLAYERS") > 2){
			i = new Intent(this, MPlay3Register.class);
		} else {
			// Also reached when NUM_CON_PLAYERS is missing, because getInt then returns 0.
			i = new Intent(this, GamePlay.class);
		}
		
		// Add the new player data to the bundle
		setupBundle.putString("com.telmevio.quizzle.PLAYER_2_NAME", name);
		// Written into setupBundle itself. Coming back and continuing again overwrites both keys
		// instead of adding new ones. The color is 0 only if no cell was ever selected.
		setupBundle.putInt("com.telmevio.quizzle.PLAYER_2_COLOR", selectedColor);
		
		// Share the data
		i.putExtras(setupBundle);
		
		// This screen is not finished, so back from the next screen returns here with the earlier
		// choices still set.
		startActivity(i);
	}
	
    
    
    // Log messages with information level
    private void Log(String textToLog){
    	Log(Debug.DEBUG, textToLog);
    }
    
	/**
	 * Sends text to the Debug class for output
	 * @param type
	 * @param textToLog
	 */
	private void Log(int type, String textToLog){
		Debug.Log(this, type, LOG_TAG, textToLog);
	}
	
}
