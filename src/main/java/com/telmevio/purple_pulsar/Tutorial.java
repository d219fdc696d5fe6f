/*
 * Shows a full-screen tutorial image, sets the seen_tut flag in shared preferences, and closes on
 * the first tap or key press. onCreate writes the flag at once, before the user dismisses
 * anything. The root layout's click listener and onKeyDown share one exit that counts toward the
 * welcome achievement and then finishes. onStart and onStop report the activity to the EasyTracker
 * analytics instance in matching calls.
 */
package com.telmevio.purple_pulsar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class Tutorial extends Activity {

    private static final String LOG_TAG = "Tutorial: ";
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log("onCreate");
        setContentView(R.layout.tutorial);
        
        // A null bundle means a fresh launch, so the toast is shown only then and not when the
        // activity is recreated from saved state.
        if (savedInstanceState != null) {
            Log("restore");
        } else {
            GF.toast(this, getString(R.string.tutorial_toast), Toast.LENGTH_LONG);
            
        }
        
        // The display's pixel size is passed as the requested width and height when the tutorial
        // bitmap is decoded.
        final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        
        ImageView iv = (ImageView) findViewById(R.id.tutorial_imageview);
        Bitmap tutImage = GF.decodeSampledBitmapFromResource(getResources(), R.drawable.tutorial_image, screenWidth, screenHeight);
        iv.setImageBitmap(tutImage);
        
        SharedPreferences.Editor editor = GF.getSavePref(this).edit();
        editor.putBoolean("seen_tut", true); //toggle that the tutorial has been seen
        // commit writes the flag synchronously before it returns.
        editor.commit();
    
        findViewById(R.id.tutorial_root_layout).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
                Achievements.welcomeAchievement.incrementCount(Tutorial.this);
                Tutorial.this.finish();
            }
    	});
    }  
    
    @Override
    protected void onStart() {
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
    protected void onSaveInstanceState(Bundle outState) {
    }
    
    /**
     * Every key code gets the same exit. Returning false reports the event as unhandled even
     * though finish has already been called.
     */
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        Log("onKeyDown: " + String.valueOf(keyCode));
        
        Achievements.welcomeAchievement.incrementCount(this);
    	
        finish();
        
        return false;
    }
    
    private void Log(String textToLog) {
        Log(Debug.DEBUG, textToLog);
    }
    
    private void Log(int type, String textToLog) {
        Debug.Log(this, type, LOG_TAG, textToLog);
    }
}
