/*
 * Shows a read-only list of the game's achievements, built once in onCreate from the same
 * preferences store that Achievements writes to. For each achievement it reads the saved unlocked
 * flag and count, turns them into a status line, and hands name, description and status to
 * addView. addView inflates one row and stacks it under the previous row by view id, so rows
 * appear in the order onCreate adds them. The lifecycle hooks only log and report start and stop
 * to the analytics tracker, and the back element, B and Back all close the activity.
 */
package com.telmevio.purple_pulsar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class AchievementsActivity extends Activity {
	private static final String LOG_TAG = "AchievementsActivity: ";
	/**
	 * onSaveInstanceState stores this key as true, and onCreate only logs when it reads it back;
	 * no other screen state is saved or restored.
	 */
	private static final String STATE_RUNNING = "already_runnin";

	//
	//
	// ///////////////////////////////////////////////////////////////
	// ON CREATE
	// ///////////////////////////////////////////////////////////////
	//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log("onCreate");

		// handle instance state (screen rotation, etc)
		if (savedInstanceState != null) {
			// getBoolean gives false when the key is absent, so a bundle without the flag is
			// treated like a fresh start.
			boolean alreadyRunning = savedInstanceState
					.getBoolean(STATE_RUNNING);
			if (alreadyRunning) {
				Log("restore");
			}
		}

		// Don't run in portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// The layout must be set before any addView call, because addView finds the main
		// RelativeLayout with findViewById, which only searches the content already set.
		setContentView(R.layout.achievements_activity);

		// status text for each achievement
		String unlockedString;
		String name = "";
		String desc = "";
		// Row ids start at 1 and viewIndex goes up after each addView, so row n is laid out below
		// row n-1; these are plain integers, not resource ids.
		int viewIndex = 1;

		/* //////////    ADD NEW ONES HERE - START    ////////// */
		SharedPreferences prefLoader = Achievements.getSavePref(this);
		
		// ONLY ADD A NEW ENTRY ONCE THE ACHIEVEMENT HAS BEEN ADDED TO THE CLASS

		// Welcome!
		boolean isUnlocked = prefLoader.getBoolean(Achievements.welcomeAchievement.saveIsUnlocked, false);
		// Keys never written by Achievements, because that achievement was never triggered, fall
		// back to false and 0 here.
		int savedCount = prefLoader.getInt(Achievements.welcomeAchievement.saveCount, 0);
		// Single-count achievements show only Unlocked or Not unlocked, without a progress count.
		if (isUnlocked) {
			unlockedString = "Unlocked";
		} else {
			unlockedString = "Not unlocked";
		}
		name = getString(R.string.achv_name_welcome);
		desc = getString(R.string.achv_desc_welcome);
		addView(viewIndex, name, desc, unlockedString);
		viewIndex++;

		// Level 1
		isUnlocked = prefLoader.getBoolean(Achievements.level1Achievement.saveIsUnlocked, false);
		savedCount = prefLoader.getInt(Achievements.level1Achievement.saveCount, 0);
		if (isUnlocked) {
			unlockedString = "Unlocked";
		} else {
			unlockedString = "Not unlocked";
		}
		name = getString(R.string.achv_name_level_1);
		desc = getString(R.string.achv_desc_level_1);
		addView(viewIndex, name, desc, unlockedString);
		viewIndex++;

		// Level 5
		isUnlocked = prefLoader.getBoolean(Achievements.level5Achievement.saveIsUnlocked, false);
		savedCount = prefLoader.getInt(Achievements.level5Achievement.saveCount, 0);
		if (isUnlocked) {
			unlockedString = "Unlocked";
		} else {
			unlockedString = "Not unlocked";
		}
		name = getString(R.string.achv_name_level_5);
		desc = getString(R.string.achv_desc_level_5);
		addView(viewIndex, name, desc, unlockedString);
		viewIndex++;

		// Level 10
		isUnlocked = prefLoader.getBoolean(Achievements.level10Achievement.saveIsUnlocked, false);
		savedCount = prefLoader.getInt(Achievements.level10Achievement.saveCount, 0);
		if (isUnlocked) {
			unlockedString = "Unlocked";
		} else {
			unlockedString = "Not unlocked";
		}
		name = getString(R.string.achv_name_level_10);
		desc = getString(R.string.achv_desc_level_10);
		addView(viewIndex, name, desc, unlockedString);
		viewIndex++;

		// Level 20
		isUnlocked = prefLoader.getBoolean(Achievements.level20Achievement.saveIsUnlocked, false);
		savedCount = prefLoader.getInt(Achievements.level20Achievement.saveCount, 0);
		if (isUnlocked) {
			unlockedString = "Unlocked";
		} else {
			unlockedString = "Not unlocked";
		}
		name = getString(R.string.achv_name_level_20);
		desc = getString(R.string.achv_desc_level_20);
		addView(viewIndex, name, desc, unlockedString);
		viewIndex++;

		// Level 50
		isUnlocked = prefLoader.getBoolean(Achievements.level50Achievement.saveIsUnlocked, false);
		savedCount = prefLoader.getInt(Achievements.level50Achievement.saveCount, 0);
		if (isUnlocked) {
			unlockedString = "Unlocked";
		} else {
			unlockedString = "Not unlocked";
		}
		name = getString(R.string.achv_name_level_50);
		desc = getString(R.string.achv_desc_level_50);
		addView(viewIndex, name, desc, unlockedString);
		viewIndex++;

		
		// Party Time
		isUnlocked = prefLoader.getBoolean(Achievements.partyAchievement.saveIsUnlocked, false);
		savedCount = prefLoader.getInt(Achievements.partyAchievement.saveCount, 0);
		if (isUnlocked) {
			unlockedString = "Unlocked";
		} else {
			unlockedString = "Not unlocked";
		}
		name = getString(R.string.achv_name_party);
		desc = getString(R.string.achv_desc_party);
		addView(viewIndex, name, desc, unlockedString);
		viewIndex++;


		// Dedication!
		isUnlocked = prefLoader.getBoolean(Achievements.dedicationAchievement.saveIsUnlocked, false);
		savedCount = prefLoader.getInt(Achievements.dedicationAchievement.saveCount, 0);
		if (isUnlocked) {
			unlockedString = "Unlocked";
		} else {
			// Counted achievements show progress instead. For example, a saved count of 37 gives
			// "37 of 1024"; once the flag is set, the row reads Unlocked whatever the count.
			unlockedString = String.valueOf(savedCount) + " of " + String.valueOf(Achievements.dedicationAchievement.threshold);
		}
		name = getString(R.string.achv_name_dedication);
		// The description resource is a format string that takes the threshold as its argument, so
		// the shown number always matches the threshold Achievements uses for unlocking.
		desc = String.format(getString(R.string.achv_desc_dedication), Achievements.dedicationAchievement.threshold);
		addView(viewIndex, name, desc, unlockedString);
		viewIndex++;

		// Smart Guy!
		isUnlocked = prefLoader.getBoolean(Achievements.smartGuyAchievement.saveIsUnlocked, false);
		savedCount = prefLoader.getInt(Achievements.smartGuyAchievement.saveCount, 0);
		if (isUnlocked) {
			unlockedString = "Unlocked";
		} else {
			unlockedString = String.valueOf(savedCount) + " of " + String.valueOf(Achievements.smartGuyAchievement.threshold);
		}
		name = getString(R.string.achv_name_smart_guy);
		desc = String.format(getString(R.string.achv_desc_smart_guy), Achievements.smartGuyAchievement.threshold);
		addView(viewIndex, name, desc, unlockedString);
		viewIndex++;
	

		// Team Work
		isUnlocked = prefLoader.getBoolean(Achievements.teamWorkAchievement.saveIsUnlocked, false);
		savedCount = prefLoader.getInt(Achievements.teamWorkAchievement.saveCount, 0);
		if (isUnlocked) {
			unlockedString = "Unlocked";
		} else {
			// Same progress form; with a threshold of 32 and 5 saved, the row reads "5 of 32".
			unlockedString = String.valueOf(savedCount) + " of " + String.valueOf(Achievements.teamWorkAchievement.threshold);
		}
		name = getString(R.string.achv_name_team_work);
		desc = String.format(getString(R.string.achv_desc_team_work), Achievements.teamWorkAchievement.threshold);
		addView(viewIndex, name, desc, unlockedString);
		viewIndex++;

		/* //////////    ADD NEW ONES HERE - END      ////////// */
		//
		// a overall "back" button that shows up on all screens showing instructions how to go back.
		LinearLayout backButton = (LinearLayout) findViewById(R.id.nav_ouya_a_button);
		// The on-screen back element is a LinearLayout whose click only logs and closes this
		// activity.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log("backButton");
				finish();
			}
		});
	}

	/**
	 * Inflates one row without a parent and gives it the id passed in so the next row can anchor
	 * to it. It then fills the name, description and status text views and adds the row to the
	 * main layout at full width and wrap height. The description is shown with a "- " prefix.
	 */
	private void addView(int id, String title, String desc, String status) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View child = inflater.inflate(R.layout.achievements_listview, null);
		child.setId(id);

		TextView titleView = (TextView) child.findViewById(R.id.achievements_lisview_name_textview);
		titleView.setText(title);
		
		TextView descView = (TextView) child.findViewById(R.id.achievements_lisview_desc_textview);
		descView.setText("- " + desc);

		TextView statusView = (TextView) child.findViewById(R.id.achievements_lisview_status_textview);
		statusView.setText(status);

		RelativeLayout mainLl = (RelativeLayout) findViewById(R.id.achievements_activity_main_layout);
		// BELOW id - 1 places each row under the row added just before it; for example, row 3 sits
		// below the view with id 2.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// stack each entry below the previous one
		lp.addRule(RelativeLayout.BELOW, id - 1);
		mainLl.addView(child, lp);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log("onStart");
		// activityStart here and activityStop in onStop are paired so the tracker sees each period
		// this screen is visible.
		EasyTracker.getInstance().activityStart(this);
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

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		Log("onSaveInstanceState");
		// The flag is put before super is called, so it goes into the same bundle as the saved
		// view state.
		savedInstanceState.putBoolean(STATE_RUNNING, true);
		super.onSaveInstanceState(savedInstanceState);
	}

	//
	//
	// //////// OUYA controller buttons
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Only B and Back close the screen. false is returned for every key, B included, so this
		// method never reports a key as handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_B:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	private void Log(String textToLog) {
		// Routine trace lines go through Debug.Log at DEBUG level under this activity's tag.
		Log(Debug.DEBUG, textToLog);
	}

	private void Log(int type, String textToLog) {
		Debug.Log(this, type, LOG_TAG, textToLog);
	}
}
