/*
 * Shows a yes/no prompt whose text arrives in the launching intent under TEXT_BUNDLE, and reports
 * the choice back through the activity result. The on-screen O button and the controller's O key
 * give RESULT_OK. The on-screen A button, the controller's A key and back give RESULT_CANCELED,
 * and each of these paths finishes the activity. The lifecycle callbacks only log through
 * Debug.Log, which prints to the console or appends to the stored debug log depending on saved
 * preferences.
 */
package com.telmevio.purple_pulsar;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tv.ouya.console.api.OuyaController;

public class ConfirmDialog extends Activity {

	public static final String TEXT_BUNDLE = "text";
	private static final String LOG_TAG = "ConfirmDialog: ";
	
	
    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        Log("onCreate");
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        setContentView( R.layout.confirm_dialog );
        
        if (savedInstanceState != null) { //Restore
			Log("restore");
		}

		Bundle extras = getIntent().getExtras();
		// A missing text extra leaves the layout's own text in place.
		String textToShow = extras.getString(TEXT_BUNDLE);
		
        if (textToShow != null) {
			TextView text = (TextView) findViewById(R.id.confirm_dialog_main_textview);
			text.setText(textToShow);
		}

        
        findViewById( R.id.nav_ouya_a_button ).setOnClickListener(
            new View.OnClickListener() {
                public void onClick( View v ) {
                	Log("noButton");
                	setResult(RESULT_CANCELED);
                	finish();
                }
            }
        );

        findViewById( R.id.nav_ouya_o_button ).setOnClickListener(
        		new View.OnClickListener() {
        			public void onClick( View v ) {
        			Log("yesButton");
        			setResult(RESULT_OK);
        			finish();
        			}
        		}
        		);
    }
    

	@Override
	protected void onStart() {
		super.onStart();
		
		Log("onStart");

	    }

	@Override
	protected void onStop() {
		super.onStop();
		
		Log("onStop");

	    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log("onDestroy");
	    }

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {		
		
	    }
	  
	  @Override
	  public boolean onKeyDown( final int keyCode, final KeyEvent event ) {
	    boolean handled = true;
	    // Any key other than these three returns false without reaching the superclass, so the
	    // system treats it as unhandled.
	    Log("onKeyDown: " + String.valueOf(keyCode) );
	    
	    switch( keyCode ) {
	      case OuyaController.BUTTON_A:
	      case  KeyEvent.KEYCODE_BACK:
	      	setResult(RESULT_CANCELED);
         	finish();
	        break;
	      case OuyaController.BUTTON_O:
	      	setResult(RESULT_OK);
	      	finish();
	      	break;
	      default:
	        handled = false;
	        break;
	    }
	    
	    return handled;
	  }
	  
	 
	  /**
		 * For quickhand logging
		 * @param textToLog
		 */
		private void Log(String textToLog) {
			// Every call from this class uses the DEBUG level, so Debug.Log also appends it to the
			// stored log whenever debug logging is enabled.
			Log(Debug.DEBUG,textToLog);
		}
	  
	  
	  /**
		 * Debug to the logs
		 * @param type
		 * @param textToLog
		 */
		private void Log(int type, String textToLog) {
			Debug.Log(this, type, LOG_TAG, textToLog);
		}

}
