/*
 * A landscape confirmation screen with no title bar that sends a yes or no answer back to the
 * activity that started it, through the result code. Yes sets RESULT_OK. No, Back and the B button
 * set RESULT_CANCELED. Each of these then finishes the screen. Analytics activity tracking runs
 * between onStart and onStop.
 */
package com.telmevio.purple_pulsar.store;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.R;
import com.google.analytics.tracking.android.EasyTracker;

public class StoreConfirmUninstallDialog extends Activity {

    /**
     * Key for the flag written in onSaveInstanceState; onCreate reads it only to log a restore.
     */
    private static final String STATE_RUNNING = "already_runnin";

    private static final String LOG_TAG = "StoreConfirmUninstallDialog: ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log("onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_confirm_uninstall_dialog);
        // The bundle is null on a fresh launch, so the flag is read only when the activity is
        // being recreated.
        if (savedInstanceState != null){
            boolean isRunning =
                    savedInstanceState.getBoolean(STATE_RUNNING);
            if (isRunning){
                Log("restore");
            }
        }

        Button noButton = (Button) findViewById(R.id.store_dialog_no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log("noButton");
                // The result is set before finish so that the caller's onActivityResult sees a
                // cancel and does not uninstall.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button yesButton = (Button) findViewById(R.id.store_dialog_yes_button);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log("yesButton");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log("onStart");
        // Paired with activityStop in onStop so the tracker counts this screen only while it is
        // visible.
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
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Always true, so any recreated instance finds the flag set.
        savedInstanceState.putBoolean(STATE_RUNNING, true);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Stays false for keys other than B and Back, reporting them as not consumed here.
        boolean result = false;
        Log("onKeyDown: " + String.valueOf(keyCode));
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                finish();
                result = true;
                break;
        }
        return result;
    }

    private void Log(String textToLog) {
        Log(Debug.DEBUG, textToLog);
    }

    /**
     * Every message is prefixed with LOG_TAG so this screen's output can be told apart.
     */
    private void Log(int type, String textToLog) {
        Debug.Log(this, type, LOG_TAG, textToLog);
    }

}
