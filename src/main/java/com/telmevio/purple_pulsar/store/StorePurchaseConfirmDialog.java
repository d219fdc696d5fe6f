/*
 * Confirms a store purchase by showing the cost and owned amounts passed as intent extras, and
 * returns RESULT_OK or RESULT_CANCELED to the activity that started it. onCreate reads the extras
 * only on a fresh start and wires the yes and no buttons. onStart fills the text views each time
 * the screen becomes visible. Back and the B key cancel the same way the no button does.
 */
package com.telmevio.purple_pulsar.store;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.R;
import com.google.analytics.tracking.android.EasyTracker;

public class StorePurchaseConfirmDialog extends Activity{

    /**
     * Extra keys the caller must use for the two int amounts read in onCreate.
     */
    public static final String STORE_Q_COST = "com.telmevio.quizzle.Q_COST";
    public static final String STORE_Q_OWNED = "com.telmevio.quizzle.Q_OWNED";

    private int owned;
    private int cost;
    /**
     * Key of the flag that onSaveInstanceState writes, so a recreated screen can tell that it was
     * already running.
     */
    private static final String STATE_RUNNING = "already_runnin";

    private static final String LOG_TAG = "StoreConfirmPurchaseDialog: ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log("onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.store_purchase_confirm_dialog);

        //		check around.. is this a new instance?
        if (savedInstanceState == null) {
            // if a new instance, then we'll get the cost and owned values

            Bundle extras = getIntent().getExtras();

            // getInt returns 0 when the key is absent.
            cost 	 = extras.getInt(STORE_Q_COST);
            owned 	 = extras.getInt(STORE_Q_OWNED);


        }else{
            // this must not be a new instance, lets check if it's already running
            boolean isRunning = savedInstanceState.getBoolean(STATE_RUNNING);

            // On a recreated instance the flag is only logged.
            if(isRunning){
                Log("restore");

            }

        }

        Button noButton = (Button) findViewById(R.id.store_purchase_confirm_dialog_no_button);

        noButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log("noButton");

                // The caller gets this result code in its activity result callback.
                setResult(Activity.RESULT_CANCELED);
                finish();

            }
        });

        Button yesButton = (Button) findViewById(R.id.store_purchase_confirm_dialog_yes_button);

        yesButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log("yesButton");

                setResult(Activity.RESULT_OK);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        Log("onStart");

        EasyTracker.getInstance().activityStart(this);    //	google analytics

        // Called from onStart, so the text is set again every time the screen becomes visible.
        updateTextViews();
    }


    @Override
    protected void onStop() {
        super.onStop();

        Log("onStop");

        EasyTracker.getInstance().activityStop(this); //	google analytics


    }

    @Override
    protected void  onDestroy(){
        super.onDestroy();

        Log("onDestroy");
    }

    @Override
    protected void onSaveInstanceState (Bundle savedInstanceState){
        // The flag is put into the bundle before super saves it.
        savedInstanceState.putBoolean(STATE_RUNNING, true);

        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Only back and B are handled. Other keys return false and pass on.
        boolean isHandled = false;

        Log("onKeyDown: " + String.valueOf(keyCode));

        switch(keyCode){

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
                setResult(Activity.RESULT_CANCELED);
                finish();
                isHandled = true;
                break;
        }

        return isHandled;
    }

    private void updateTextViews(){
        // When the cost exceeds what is owned (cost 5, owned 3), the main message is replaced with
        // the second message. Equal amounts keep the layout's text.
        if(cost > owned){
            TextView mainTextView = (TextView) findViewById(R.id.store_purchase_confirm_dialog_main_textview);
            mainTextView.setText(getString(R.string.store_purchase_confirm_dialog_message2));
        }

        TextView costTextView = (TextView) findViewById(R.id.store_purchase_confirm_dialog_cost_textview);
        TextView ownedTextView = (TextView) findViewById(R.id.store_purchase_confirm_dialog_owned_textview);

        // Each amount is formatted into its resource string, which must hold a format specifier
        // for an int.
        String costStr = String.format(getString(R.string.store_purchase_confirm_dialog_cost), cost);
        String ownedStr = String.format(getString(R.string.store_purchase_confirm_dialog_owned), owned);

        costTextView.setText(costStr);
        ownedTextView.setText(ownedStr);
    }



    //	==========================================================
    //	Activity Debug Log
    private void Log(String textToLog){
        Log(Debug.DEBUG, textToLog);
    }

    private void Log(int level, String textToLog){
        Debug.Log(this, level, LOG_TAG, textToLog);
    }

}
