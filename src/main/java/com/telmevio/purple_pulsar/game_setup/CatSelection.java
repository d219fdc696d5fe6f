package com.telmevio.purple_pulsar.game_setup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.GF;
import com.telmevio.purple_pulsar.GamePlay;
import com.telmevio.purple_pulsar.R;
import com.telmevio.purple_pulsar.dbHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class CatSelection extends Activity {
	private static final String LOG_TAG = "GameSetupCatSelection: ";
	private static final String STATE_RUNNING = "already_runnin";

	private String[] imageLocations, packTitles, packQuickDescriptions;
	private int[] packCosts, packId;
	private dbHelper db;
	private ProgressDialog progressDialog;

	private Bundle setupBundle;
	GridView storeGridView;
	loadOwnedIndexATask loadIndexTask;
	boolean loadIndexTaskisRunning = false;

	private int numberOfItems = 1;

	ArrayList<Integer> packsToPlay = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log("onCreate");
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.game_setup_cat_selection);

		db = new dbHelper(this);


		if(savedInstanceState != null) {
			boolean isRunning = savedInstanceState.getBoolean(STATE_RUNNING);
			if(isRunning) {
				Log("restore");
			}

		}
		//the intent was called normaly or the activity was recreated from saved state
		//grab the exstras from the previoud intent and continue
		setupBundle = this.getIntent().getExtras();
		
		loadIndexTask = new loadOwnedIndexATask();
		loadIndexTask.execute();
		


		/////////////////////////////
		////BUTTON FUNCTIONALITY/////
		/////////////////////////////
		findViewById(R.id.nav_ouya_a_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log("backButton");
				// The task is only cancelled while it is running; onCancelled then dismisses the
				// dialog and finishes the activity.
				if(loadIndexTaskisRunning) {
					loadIndexTask.cancel(true);
				}
				finish();
			}
		});
		
		findViewById(R.id.nav_ouya_o_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log("continueButton");
				contiueGameSetup();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log("onStart");
		
		//tracking
		EasyTracker.getInstance().activityStart(this); //google analytics tracking
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log("onStop");
		
		//tracking
		EasyTracker.getInstance().activityStop(this); //google analytics tracking
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log("onDestroy");
	}
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// This flag lets onCreate tell a recreated activity apart from a fresh launch.
		savedInstanceState.putBoolean(STATE_RUNNING, true);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Handled keys return true so the system does not act on them again; every other key
		// returns false and is passed on.
		boolean result = true;
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_B:
			if(loadIndexTaskisRunning) {
				loadIndexTask.cancel(true);
			}
			finish();
			break;

		case KeyEvent.KEYCODE_BUTTON_A:
			contiueGameSetup();
			break;

		case KeyEvent.KEYCODE_BUTTON_X:
			
			//the grid only exists once the index has loaded, and may have no selected item
			if(storeGridView != null) {
				int pos = storeGridView.getSelectedItemPosition();
				View view = storeGridView.getSelectedView();
				if(view != null && pos >= 0) {
					addRemoveSelection(pos, view);
				}
			}

			break;

		default:
			result = false;
			break;
		}
		return result;
	}


	//set up the grid view 
	//this happens when it has successfully loaded the owned index from the database
	private void setupGridView() {

		storeGridView = (GridView) findViewById(R.id.game_setup_cat_selection_gridview);
		storeGridView.setAdapter(new GridViewAdapter(this));

		storeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				addRemoveSelection(position, v);


			}
		});

	}

	private void addRemoveSelection(int position, View view) {
		Log("addRemoveSelection: "+String.valueOf(position));
		
		// Grid positions follow the column order returned by the database, so position i refers to
		// packId[i].
		int packToAdd = packId[position];

		//check if it has already been selected
		if(packsToPlay.contains(packToAdd)) {
			Log("remove");
			//remove it from the list
			//change the image
			View imageView = view.findViewById(R.id.store_grid_layout_overlay);
			imageView.setBackgroundDrawable(null);
			// The cast to Object selects remove(Object), which removes the pack id by value;
			// without it remove(int) would treat the id as a list index.
			packsToPlay.remove((Object)packToAdd);
		} else {

			Log("add");
			View imageView = view.findViewById(R.id.store_grid_layout_overlay);
			imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_store_selected));
			packsToPlay.add(packToAdd);

		}
	}

	private void contiueGameSetup() {
		Log("contiueGameSetup");
		
		//first check if anything was selected
		if(packsToPlay.isEmpty()) {
			//not selection
			//display a toast
			Log(Debug.WARN, "Nothing selected");
			GF.toast(this, getString(R.string.game_setup_cat_selection_no_packs), Toast.LENGTH_LONG);

		} else {
			//carry on with game play!

			//put all the packs that are to be played in a string that can be added to the bundle
			Integer[] packArray = packsToPlay.toArray(new Integer[packsToPlay.size()]);
			String packs = null;

			// The pack ids are joined with commas in selection order, for example [3, 7, 12]
			// becomes "3,7,12" and a single pack 5 becomes "5".
			if(packArray.length ==1) {
				//only one therefore put in a string
				Log("only one pack selected");
				packs = String.valueOf(packArray[0]);
			} else {
				Log("more that one pack");
				for(int i=0; i<packArray.length; i++) {
					if(i==0) {
						packs = String.valueOf(packArray[i]);
					} else {
						packs += ","+ String.valueOf(packArray[i]);
					}
				}
			}
			Log(Debug.HL_DEBUG, "Packs to play are " +packs);
			setupBundle.putString("com.telmevio.quizzle.PACKS_TO_PLAY", packs);

			//move on to game play
			//check to see if single player or multplayer
			if(setupBundle.getBoolean("com.telmevio.quizzle.IS_SINGLE_PLAYER", false)){
				//gameplay
				Intent i = new Intent(this, GamePlay.class);
				i.putExtras(setupBundle);
				startActivity(i);
			} else {
				//mplay select
				Intent i = new Intent(this, MPlaySelect.class);
				i.putExtras(setupBundle);
				startActivity(i);
			}	
		}
	}

	
	private void Log(String textToLog) {
        Log(Debug.DEBUG, textToLog);
    }
    private void Log(int type, String textToLog) {
        Debug.Log(this, type, LOG_TAG, textToLog);
    }

	public class GridViewAdapter extends BaseAdapter {  
		private Context context;
		private LayoutInflater layoutInflater;
		
		/**
		 * These arrays are sized when the adapter is built, so numberOfItems must already hold the
		 * row count set by the load task; the initial value of 1 is only a placeholder before
		 * that.
		 */
		private Bitmap[] bitmap = new Bitmap[numberOfItems];
		private String[] title = new String[numberOfItems];
		private String[] description = new String[numberOfItems];
		private int[] cost = new int[numberOfItems];


		GridViewAdapter(Context c) {  // Simple Constructor
			context=c;
			layoutInflater = LayoutInflater.from(context);
			
			for(int i=0; i<numberOfItems; i++) {
				//load all the images into memory
				bitmap[i] = GF.loadLocalImage(CatSelection.this, imageLocations[i]);
				title[i] = packTitles[i];
				description[i] = packQuickDescriptions[i];
				cost[i] = packCosts[i];
			}    
		} 


		@Override
		public int getCount() {  
			// The count comes from the array length fixed at construction, so it equals the
			// owned-pack count from the database.
			return bitmap.length;  
		}
		@Override
		public Object getItem(int position) {  
			return bitmap[position]; 
		}  

		@Override  
		public long getItemId(int position) {  
			return position;  
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View layout;
			if (convertView == null) {
		        
		        // create a new view
		        layout = new View(context);

		        // inflate the layout
		        layout = layoutInflater.inflate(R.layout.store_grid_layout, null);
		        
			} else {
		        layout = convertView;
		    }
			
			// A recycled cell may have shown another pack, so the overlay follows this pack's selection
			View overlay = layout.findViewById(R.id.store_grid_layout_overlay);
			overlay.setBackgroundDrawable(packsToPlay.contains(packId[position]) ? getResources().getDrawable(R.drawable.selector_store_selected) : null);

			ImageView imageView = (ImageView)layout.findViewById(R.id.image);  
			imageView.setImageBitmap(bitmap[position]);  

			TextView titleTextView = (TextView)layout.findViewById(R.id.title);
			titleTextView.setText(title[position]);

			TextView descriptionTextView = (TextView)layout.findViewById(R.id.description);
			descriptionTextView.setText(description[position]);

			TextView costTextView = (TextView)layout.findViewById(R.id.cost);
			// The cost field is always set to an empty string, so the loaded cost values are never
			// shown.
			costTextView.setText("");

			return layout;
		}  

	}

	private class loadOwnedIndexATask extends AsyncTask<Void, Void, Integer> {
		private static final int GOOD = 0;
		private static final int NO_INDEX = 1;
		private static final int BAD_DATA = 2;

		/*
		Loads the owned pack index from the database.
		Returns GOOD if it was loaded, NO_INDEX if no packs are installed, else BAD_DATA.
		 */
		protected Integer doInBackground(Void... param) {
			Log("loadOwnedIndexATask");

			db.open();

			//if the index_owned_table table does not exist then they have not installed any packs and therefure we will not let them go on.
			//we will display a message saying that they have not installed anything yet.
			//if the table does exist then continue on as normal. The only thing that will result in bad data is a messed up array wright?

			int[] id = db.getColumnFromIndexInt("index_owned_table", "index_pack_id"); //just to check for existince. May need to check if it has data too
			// A null result means the owned index table is missing, which is treated as no packs
			// installed rather than as bad data.
			if(id == null) {
				Log(Debug.WARN, "No owned index yet. They don't have any packs installed");
				db.close();
				return NO_INDEX;
			}

			//assign numberOfItems
			numberOfItems = id.length; //already have it grabed so we can use that
			Log("number of items: " +String.valueOf(numberOfItems));

			//instantiate the array sizes
			packId = new int[numberOfItems];
			imageLocations = new String[numberOfItems];
			packTitles = new String[numberOfItems];
			packQuickDescriptions = new String[numberOfItems];
			packCosts = new int[numberOfItems];

			packId = db.getColumnFromIndexInt("index_owned_table", "index_pack_id");
			if(packId == null) {
				// onPostExecute has no case for BAD_DATA, so the dialog is dismissed but no grid
				// is set up and storeGridView stays null.
				db.close();
				return BAD_DATA;
			}

			//get the locals
			imageLocations = db.getColumnFromIndexString("index_owned_table", "index_icon_uri");

			//get Titles
			packTitles = db.getColumnFromIndexString("index_owned_table", "index_title");
			if(packTitles == null) {
				db.close();
				return BAD_DATA;
			}

			//get Descriptions
			packQuickDescriptions = db.getColumnFromIndexString("index_owned_table", "index_quick_description");
			if(packQuickDescriptions == null) {
				db.close();
				return BAD_DATA;
			}

			//get Costs
			packCosts = db.getColumnFromIndexInt("index_owned_table", "index_cost");
			if(packCosts == null) {
				db.close();
				return BAD_DATA;
			}

			db.close();



			return GOOD;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadIndexTaskisRunning = true;

			progressDialog = ProgressDialog.show(CatSelection.this, "", CatSelection.this.getString(R.string.game_setup_cat_selection_loading), true);
			progressDialog.setCancelable(true);
			progressDialog.show();   
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			switch(result) {
			case GOOD:
				Log("load was good");
				//call setupGridView
				setupGridView();
				break;
			
			case NO_INDEX:
				GF.toast(CatSelection.this, getString(R.string.main_no_packs_toast), Toast.LENGTH_LONG);
				finish();
				break;
			}

			// This runs for every result, including NO_INDEX after finish() has been called, so
			// the dialog never stays on screen.
			progressDialog.dismiss();
			loadIndexTaskisRunning = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
			loadIndexTaskisRunning = false;
			finish();
		}

	}

}
