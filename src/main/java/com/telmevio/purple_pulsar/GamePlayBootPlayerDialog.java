/*
 * Lists player names passed in the launching intent as one comma-separated string, and returns the
 * picked name to the caller. Tapping a row shows a toast, puts the name under the extra "name",
 * sets RESULT_OK and finishes. The controller's A key sets RESULT_CANCELED instead. The names are
 * re-read from the intent on every creation, so a recreated dialog shows the same list.
 */
package com.telmevio.purple_pulsar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import tv.ouya.console.api.OuyaController;

public class GamePlayBootPlayerDialog extends Activity {

	/**
	 * Stays null when the intent carries no extras or no names entry, and in that case the list is
	 * left empty.
	 */
	private String names = null;
	public static final String BOOT_BUNDLE = "names";
	private static final String STATE_RUNNING = "already_runnin";
	private static final String LOG_TAG = "GamePlayBootPlayerDialog: ";
	
	
	
    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        Log("onCreate");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		setContentView(R.layout.game_play_boot_player_dialog);

		if (savedInstanceState != null) { //Restore
			boolean running = savedInstanceState.getBoolean(STATE_RUNNING);
			if (running) {
				Log("restore");
			}
		}
		// the names come with the intent, on a restore too
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			names = extras.getString(BOOT_BUNDLE);
		}

		if (names != null) {
			ListView nameList = (ListView) findViewById(R.id.game_play_boot_player_dialog_listview);
			final String [] nameArray;
			// Only a string containing a comma is shown: "Ann,Bob" splits into ["Ann", "Bob"],
			// while a lone "Ann" leaves the list empty. String.split also drops trailing empty
			// entries, so "Ann,Bob," still gives two rows.
			if (names.contains(",")) {
				nameArray = names.split(",");
				
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1,
							nameArray);
					nameList.setAdapter(adapter);
					
					nameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The list position maps directly into nameArray because the adapter
							// was built from that same array.
							String bootingName = nameArray[position];
							
							Toast.makeText(GamePlayBootPlayerDialog.this, "Booting " + bootingName, Toast.LENGTH_LONG).show();
							
							
							Intent returnIntent = new Intent();
							returnIntent.putExtra("name", bootingName);
						
							setResult(RESULT_OK, returnIntent);
							finish();
						}
					});
			}
		}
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
		// Marks the bundle so onCreate can tell a system restore from a fresh launch.
		savedInstanceState.putBoolean(STATE_RUNNING, true);
		super.onSaveInstanceState(savedInstanceState);
	    }
	  
	  @Override
	  public boolean onKeyDown( final int keyCode, final KeyEvent event ) {
	    boolean handled = false;
	    Log("onKeyDown: " + String.valueOf(keyCode) );
	    
	    switch( keyCode ) {
	      case OuyaController.BUTTON_A:
	      	setResult(RESULT_CANCELED);
	      	finish();
	      	handled = true;
	        break;
	      }
	    
	    // Unlike the other dialogs, unhandled keys such as back go to the superclass, which
	    // applies the default Activity behaviour.
	    return handled || super.onKeyDown(keyCode, event);
	  }
	  
	 
	  /**
		 * For quickhand logging
		 * @param textToLog
		 */
		private void Log(String textToLog) {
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
