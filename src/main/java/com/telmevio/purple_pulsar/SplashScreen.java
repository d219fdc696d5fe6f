/*
 * Shows a splash image scaled for the device display, then after 2000 ms starts Main and finishes
 * itself. A java.util.Timer runs launchMain on a background thread. onDestroy cancels that timer
 * and recycles the bitmap decoded in onCreate.
 */
package com.telmevio.purple_pulsar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {
	private static final String LOG_TAG = "SplashScreen: ";

	// display variables
	private static final int displayScreenFor = 2000;

	// current state
    private Bitmap splashLogo;
    private Timer launchTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log("onCreate");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.splash_screen);
		
		// Uses the real display size, where Main asks for a fixed 960 by 540.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight(),
		    screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		ImageView splashScreenImageView = (ImageView) findViewById(R.id.splash_screen_image);
		splashLogo = GF.decodeSampledBitmapFromResource(getResources(), R.drawable.quizania_splash_screen, screenWidth, screenHeight);
        splashScreenImageView.setImageBitmap(splashLogo);

		// scheduled on a restore too; onDestroy cancels the launch of the instance it replaces
		launchTimer = new Timer();
		launchTimer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		        launchMain();
		    }
		},displayScreenFor);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		launchTimer.cancel();
		// Recycled once the splash is gone, so nothing draws it afterwards.
		splashLogo.recycle();
		splashLogo = null;
	}

	/**
	 * Only logs; super is not called, so nothing goes into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log("onSaveInstanceState");
	}

	private void launchMain() {
		Log("launching main menu.. have fun :)");
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
	    // Finishing removes the splash, so backing out of Main does not return here.
	    finish();
	}
	
	/****************************************************
	 * 
	 * Debug Stuff
	 * 
	 ****************************************************/	
    private void Log(String textToLog) {
    	Log(Debug.DEBUG, textToLog);
    }
    
    private void Log(int type, String textToLog) {
    	Debug.Log(this, type, LOG_TAG, textToLog);
    }
}
