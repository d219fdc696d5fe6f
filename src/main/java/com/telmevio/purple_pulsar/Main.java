/*
 * Runs the landscape main menu, where a full-screen background image stands for the highlighted
 * one of four entries. The d-pad or the on-screen change button moves between entries, and the
 * select key or button opens single-player setup, multiplayer goal setup or the store, or shows a
 * settings toast. currentSelected is the shared state: showSelection draws it and selectSelection
 * acts on it. Bitmaps and a two-stream SoundPool are created in onCreate and freed in onDestroy.
 * devCode counts progress through a key and touch sequence that opens DevMode.
 */
package com.telmevio.purple_pulsar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmevio.purple_pulsar.game_setup.MPlayGoal;
import com.telmevio.purple_pulsar.game_setup.SPlayNewGame;
import com.telmevio.purple_pulsar.store.StoreActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {
	private static final String LOG_TAG = "Main: ";
	
	// navButton
	private static final int navButtonDelay = 2700;
    /**
     * Values of currentSelected. showSelection and selectSelection switch on them, and the nav
     * button and d-pad handlers treat SETTINGS as the last entry.
     */
    private static final int SINGLE_PLAYER = 0,
    						 MULTI_PLAYER = 1,
    						 STORE = 2,
    						 SETTINGS = 3;

    // current state
    private int devCode = 0;
    /**
     * Index of the highlighted entry, kept between SINGLE_PLAYER and SETTINGS by the d-pad
     * handlers. onCreate resets it because onSaveInstanceState stores nothing.
     */
    private int currentSelected = 0;
    /**
     * One decoded bitmap per entry. showSelection swaps them into the background ImageView, and
     * after freeImages they are recycled and null.
     */
    private Bitmap 	singleSelectImage,
    				multiSelectImage,
    				storeSelectImage,
    				settingsSelectImage;
    
    // sound
    private SoundPool mSoundPool;
    /**
     * Used only to read the music stream's current and maximum volume in playSound.
     */
    private AudioManager  mAudioManager;
    /**
     * Maximum number of streams the SoundPool plays at once.
     */
    private final int poolSize = 2;
    /**
     * Maps the SOUND_MENU_* keys to the sample IDs that SoundPool.load returns.
     */
    private SparseIntArray mSoundPoolMap;
    /**
     * ID of the last stream started; it is 0 until the first sound. playSound stops it before
     * starting the next one.
     */
    private int mStream = 0;
    /**
     * Keys into mSoundPoolMap, not SoundPool sample IDs.
     */
    private final int SOUND_MENU_CHANGE = 1;
    private final int SOUND_MENU_SELECT = 2;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log("onCreate");

		// The bundle is only logged; no state is read back from it.
		if(savedInstanceState != null)
			Log("restore");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.main);
		
		// Images and sounds must exist before anything calls showSelection or playSound. The nav
		// buttons start hidden, and showNavDelay reveals them after navButtonDelay (2700 ms).
		loadImages();
		setupSound();
		currentSelected = SINGLE_PLAYER;
		showNav(false);
		showNavDelay();
		
		// dev
		findViewById(R.id.main_root_layout).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				devCode++;
				if(devCode == 7 && currentSelected == SETTINGS) {
					Log("Lanuch Dev Menu");
					Intent intent = new Intent(Main.this, DevMode.class);
					startActivity(intent);
				}
				
				return false;
			}});
		

	    // Cycles forward through the entries. Below SETTINGS it goes through handleDownDpad, which
	    // plays a sound; at SETTINGS it wraps to SINGLE_PLAYER (3 to 0) by calling showSelection
	    // directly, so the wrap is silent.
	    findViewById(R.id.nav_change_selection_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    	        Log("changeButton");

                if(currentSelected < SETTINGS)
                	handleDownDpad();
                else {
                	currentSelected = SINGLE_PLAYER;
                	showSelection(currentSelected);
                }
            }
        });
	    
	    // Opens achievements like the Y key does, but without checking devCode.
	    findViewById(R.id.nav_ouya_y_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    	        Log("achvButton");
     	        Intent intent = new Intent(Main.this, AchievementsActivity.class);
    	        startActivity(intent);
            }
        });
	    
	    // Same as the A key's normal path, except devCode is left as it is.
	    findViewById(R.id.nav_ouya_o_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    	        Log("selectButton");
    	        selectSelection();
            }
        });
	}
	
	/**
	 * This is where the background image is first set after onCreate, and it is redrawn each time
	 * the activity becomes visible again.
	 */
	public void onStart() {
		super.onStart();
		Log("onStart");
		// Paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
		
	    showSelection(currentSelected);
	}

	public void onStop() {
	    super.onStop();
		Log("onStop");
	    EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Frees the bitmaps and releases the SoundPool, so showSelection and playSound must not run
	 * after this.
	 */
	public void onDestroy() {
	    super.onDestroy();
		Log("onDestroy");
		freeImages();
		mSoundPool.release();
	}

	/**
	 * The body is empty and super is not called, so nothing, including view state, goes into
	 * outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * Any key first shows the nav buttons. The developer sequence is L1 (0 to 1), R1 (2), L1 (3),
	 * R1 (4), X (5), Back or B (6), Y (7), then A with SETTINGS highlighted. Up, down, left,
	 * right, L2 and R2 reset devCode to 0, so SETTINGS has to be highlighted before the sequence
	 * starts.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		showNav(true);
        switch (keyCode) {
        	case KeyEvent.KEYCODE_DPAD_UP:
        		devCode = 0;
        		handleUpDpad();
        		break;
        	case KeyEvent.KEYCODE_DPAD_DOWN:
        		devCode = 0;
        		handleDownDpad();
        		break;
        	// DUMB OUYA
        	case KeyEvent.KEYCODE_BUTTON_B:
        	case KeyEvent.KEYCODE_BACK:
        		// At step 5, back advances the count instead of closing the menu. These two
        		// branches are the only ones that return true.
        		if(devCode == 5) {
        			++devCode;
        			return true;
        		} else {
	        		devCode = 0;
	        		finish();
	        		return true;
        		}
        	case KeyEvent.KEYCODE_BUTTON_A:
        		// Outside the developer sequence, A resets the count and acts on the highlighted
        		// entry.
        		if(devCode == 7 && currentSelected == SETTINGS) {
        			Log("Lanuch Dev Menu");
        			Intent intent = new Intent(this, DevMode.class);
        			startActivity(intent);
        			break;
        		} else {
        			devCode = 0;
        			selectSelection();
        			break;
        		}
        	// Both tests run in order, so from 0 the count moves to 1 and the second test fails.
        	// From any value other than 0 or 2, L1 leaves the count unchanged.
        	case KeyEvent.KEYCODE_BUTTON_L1:
        		if(devCode == 0)
        			++devCode;
        		if(devCode == 2)
        			++devCode;
        		break;
        	case KeyEvent.KEYCODE_BUTTON_L2:
        		devCode = 0;
        		break;
        	case KeyEvent.KEYCODE_BUTTON_R2:
        		devCode = 0;
        		break;
        	// Advances only from 1 or 3; any other value stays as it is.
        	case KeyEvent.KEYCODE_BUTTON_R1:
        		if(devCode == 1)
        			++devCode;
        		if(devCode == 3)
        			++devCode;
        		break;
        	case KeyEvent.KEYCODE_BUTTON_Y:
        		// At step 6, Y advances the count instead of opening achievements.
        		if(devCode == 6) {
        			++devCode;
        			break;
        		} else {
        			devCode = 0;
	        		Intent intent = new Intent(this, AchievementsActivity.class);
	        		startActivity(intent);
	        		break;
        		}
        	case KeyEvent.KEYCODE_DPAD_LEFT:
        		devCode = 0;
        		break;
        	case KeyEvent.KEYCODE_DPAD_RIGHT:
        		devCode = 0;
        		break;
        	// Advances only from 4; any other value resets the count to 0.
        	case KeyEvent.KEYCODE_BUTTON_X:
        		if(devCode == 4)
        			++devCode;
        		else
        			devCode = 0;
        		break;
        }
        

        Log("dev code: " + String.valueOf(devCode));
		// Every key except back and B is reported as not consumed.
		return false;
	}
	
	private void loadImages() {
		// Passes a fixed 960 by 540 target whatever the real screen is, unlike SplashScreen, which
		// uses the display size.
		int screenHeight = 540,
		    screenWidth = 960;
		
        singleSelectImage = GF.decodeSampledBitmapFromResource(getResources(), R.drawable.home_single_select, screenWidth, screenHeight);
        multiSelectImage = GF.decodeSampledBitmapFromResource(getResources(), R.drawable.home_multi_select, screenWidth, screenHeight);
        storeSelectImage = GF.decodeSampledBitmapFromResource(getResources(), R.drawable.home_store_select, screenWidth, screenHeight);
        settingsSelectImage = GF.decodeSampledBitmapFromResource(getResources(), R.drawable.home_settings_select, screenWidth, screenHeight);
	}
	
	/**
	 * Must run at most once, since a second call would dereference the nulled fields.
	 */
	private void freeImages() {
        singleSelectImage.recycle();
        multiSelectImage.recycle();
        storeSelectImage.recycle();
        settingsSelectImage.recycle();
        
        singleSelectImage = null;
        multiSelectImage = null;
        storeSelectImage = null;
        settingsSelectImage = null;
	}
	
	private void showNavDelay() {
		// One-shot timer on its own thread. Cancelling inside run ends that thread after its
		// single task, and runOnUiThread is needed because views may only be changed on the UI
		// thread.
		final Timer navTimer = new Timer();
		navTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				navTimer.cancel(); //its one task has run
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showNav(true);
					}
				});
			}
		}, navButtonDelay);
	}
	
	/**
	 * INVISIBLE hides the buttons but keeps their layout space.
	 */
	private void showNav(Boolean show) {
		if(show)
			findViewById(R.id.nav_button_layout).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.nav_button_layout).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Stops at SINGLE_PLAYER; the sound plays and the image redraws even when already at the top
	 * (0 stays 0).
	 */
	private void handleUpDpad() {
		if(currentSelected > SINGLE_PLAYER)
			--currentSelected;
		playSound(SOUND_MENU_CHANGE);
		showSelection(currentSelected);
	}
	
	/**
	 * Stops at SETTINGS; pressing down at 3 still plays the sound.
	 */
	private void handleDownDpad() {
		if(currentSelected < SETTINGS)
			++currentSelected;
		playSound(SOUND_MENU_CHANGE);
		showSelection(currentSelected);
	}

	/**
	 * Values outside the four constants fall to default and leave the current image in place.
	 */
	private void showSelection(int selection) {
		Log("showSelection");
		ImageView selectionImage = (ImageView) findViewById(R.id.main_background_image);
		switch (selection) {
		case SINGLE_PLAYER:
			selectionImage.setImageBitmap(singleSelectImage);
			break;
		case MULTI_PLAYER:
			selectionImage.setImageBitmap(multiSelectImage);
			break;
		case STORE:
			selectionImage.setImageBitmap(storeSelectImage);
			break;
		case SETTINGS:
			selectionImage.setImageBitmap(settingsSelectImage);
			break;
		default:
			break;
		}
	}
	/**
	 * The database is closed before the result is tested. Only null means no packs, and any
	 * non-null array, even an empty one, returns true.
	 */
	private boolean checkForPacks() {
		dbHelper db = new dbHelper(this);
		db.open();
    	int [] packIds = db.getColumnFromIndexInt("index_owned_table", "index_pack_id");
		db.close();
		
    	if(packIds == null) {
			Log(Debug.WARN,"No owned index yet. They don't have any packs installed");
			return false;
    	}
    	return true;
	}
	private void selectSelection() {
		// The select sound plays first, whatever the branch does.
		playSound(SOUND_MENU_SELECT);
		switch (currentSelected) {
		case SINGLE_PLAYER:
			if(checkForPacks()) {
				Intent intent = new Intent(this, SPlayNewGame.class); 
				Bundle extras = new Bundle();
				
				// True for single-player setup; the multiplayer branch puts false under the same
				// key.
				extras.putBoolean(ServerConsts.GAME_SETUP_IS_SINGLE_PLAYER, true);
				
				intent.putExtras(extras);
				startActivity(intent);
			} else {
				GF.toast(this, getString(R.string.main_no_packs_toast), Toast.LENGTH_LONG);
			}
			break;
		case MULTI_PLAYER: 
			if(checkForPacks()) {
				Intent intent = new Intent(this, MPlayGoal.class); 
				Bundle extras = new Bundle();
				
				extras.putBoolean(ServerConsts.GAME_SETUP_IS_SINGLE_PLAYER, false);
				
				intent.putExtras(extras);
				startActivity(intent);
			} else {
				GF.toast(this, getString(R.string.main_no_packs_toast), Toast.LENGTH_LONG);
			}
			break;
		case STORE:
			startActivity(new Intent(this, StoreActivity.class));
			break;
		case SETTINGS:
			GF.toast(this, "There are no settings yet.", Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}
	
	private void setupSound() {
        // Two streams at most, on the music stream, with source quality 0.
        mSoundPool  = new SoundPool(poolSize, AudioManager.STREAM_MUSIC, 0);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        mSoundPoolMap = new SparseIntArray();
  		// Each load returns a sample ID, which is stored under its SOUND_MENU_* key.
  		mSoundPoolMap.put(SOUND_MENU_CHANGE, mSoundPool.load(this, R.raw.menu_change, 1));
  		mSoundPoolMap.put(SOUND_MENU_SELECT, mSoundPool.load(this, R.raw.menu_select, 1));
	}
	

	private void playSound(int type) {
	    // streamVolume is a float, so the division gives a fraction. For example, volume 6 of a
	    // maximum 15 gives 0.4 for both channels.
	    float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        // Stopping the previous stream keeps rapid menu moves from overlapping. Stopping stream 0
        // or a finished stream has no effect.
        mSoundPool.stop(mStream);
        // Priority 1, loop 0 (play once) and rate 1f (normal speed); the new stream ID replaces
        // mStream.
        mStream = mSoundPool.play(mSoundPoolMap.get(type), streamVolume, streamVolume, 1, 0, 1f);
	}
    
	/****************************************************
	 * 
	 * Debug Stuff
	 * 
	 ****************************************************/	
    private void Log(String textToLog) {
    	// Messages logged without a level use Debug.DEBUG.
    	Log(Debug.DEBUG, textToLog);
    }
    
    private void Log(int type, String textToLog) {
    	Debug.Log(this, type, LOG_TAG, textToLog);
    }
}
