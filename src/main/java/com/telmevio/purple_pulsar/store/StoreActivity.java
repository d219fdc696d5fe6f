package com.telmevio.purple_pulsar.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.telmevio.purple_pulsar.R;
import com.telmevio.purple_pulsar.dbHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends Activity {
	
	private String indexJSON = null;

	private static final String LOG_TAG = "StoreActivity: ";
	private static final String indexTableName = "index";
	
	private boolean updateIndexTaskRunning = false;
	private int updateIndexRetryAttemps = 3;
	private int updateIndexRetryDelay = 5;
	
	private boolean downloadStoreIndexTaskRunning = false;
	private int downloadStoreIndexRetryAttemps = 2;
	private int downloadStoreIndexRetryDelay = 5;
	
	private ProgressDialog progressDialog;
	private updateIndexATask updateIndexTask;
	private downloadStoreIndexATask downloadStoreIndexTask;
	private int numberOfItems = 1;
	
	private dbHelper db;
	
	private int[] packId;
	private String[] imageLocations;
	private String[] packTitles;
	private String[] packQuickDescriptions;
	private int[] packCosts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log("onCreate");
		
		setContentView(R.layout.store_activity);
		
		db = new dbHelper(this);
		
		//check to see if we need to restore
		if(savedInstanceState != null){
			Log("restore");			
		}
		
		//set up progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.store_waiting_dialog));
		progressDialog.setCancelable(true);

		progressDialog.show();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				Log("on progress dialog cancel");
				if(updateIndexTaskRunning){
					updateIndexTask.cancel(true);
				}
				if(downloadStoreIndexTaskRunning){
					downloadStoreIndexTask.cancel(true);
				}
			}
		});
		
		//check if our local index is outdated
		long currentTime = System.currentTimeMillis();	
		long lastUpdateTime = GF.getSavePref(this).getLong("store_index_timestamp", 0);
		long offSet = 60*24*7; //week in minutes
		offSet = offSet * 1000 * 60; //offset in miliseconds

		//check if out store index needs to be updated
		if(currentTime > lastUpdateTime+offSet){
			Log(Debug.WARN, "store index out-of-date.. launch update service");
			
			//launch AsynTask to service
			updateIndexTask = new updateIndexATask();
			updateIndexTask.execute();
			
			//set a timer to timeout after a certian time
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
					
				public void run() {
					Log("timout");
					if(updateIndexTaskRunning){
						updateIndexTask.cancel(true);
					}					
				}
			}, updateIndexRetryAttemps*(updateIndexRetryDelay+100)*1000); //rough estimate with a slop of 100 seconds per attempt
			
		}else{ //our local store index is up-to-date
			Log(Debug.HL_DEBUG, "store index is up-to-date");
			
			//load local index and populate the grid view
			new loadLocalStoreIndexATask().execute();
		}
		
		//set up backbutton
		findViewById(R.id.nav_ouya_a_button).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log("backButton");
				finish();
			}
		});

		//button to launch purchase points store
		findViewById(R.id.nav_ouya_y_button).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log("purchaseButton");
				launchPointsPurchase();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log("onStart");	
		EasyTracker.getInstance().activityStart(this);			
		
		//get current points
		int currentPoints = GF.getSavePref(this).getInt("q_points", 0);
		
		//set points textview
		TextView qPointsTextView = (TextView)findViewById(R.id.store_q_points_textview);
		qPointsTextView.setText(String.valueOf(currentPoints));		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log("onStop");
		progressDialog.dismiss();
		if(updateIndexTaskRunning){
			updateIndexTask.cancel(true);
		}
		if(downloadStoreIndexTaskRunning){
			downloadStoreIndexTask.cancel(true);
		}
		EasyTracker.getInstance().activityStop(this);			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log("onDestroy");
		db.close();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//no state is saved
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		Log("onKeyDown: " + String.valueOf(keyCode));
		boolean handled = true;
		
		//check which key was pressed and perform the appropriate action based on the key pressed
		switch(keyCode){
		
		case KeyEvent.KEYCODE_BACK: case KeyEvent.KEYCODE_BUTTON_B:{ //if the back or 'a' button was pressed
			finish(); 
			break;
		}
		case KeyEvent.KEYCODE_BUTTON_Y:{ //if the y button was pressed
			launchPointsPurchase();
			break;
		}
		default: { //if any other key was pressed
			handled = false;
			break;
		}			
		}
		
		return handled;
		
	}
	
	private class loadLocalStoreIndexATask extends AsyncTask<Void, Integer, Integer>{
		private static final int GOOD = 0;
		private static final int ERROR_NO_INDEX = 1;
		private static final int ERROR_CORUPT_COLUMN = 2;
		
		@Override
		protected Integer doInBackground(Void... params) {
			Log("loadLocalStoreIndexATask");
			
			try {
		
				//open database
				db.open();		
				
				int[] tempPackId = db.getColumnFromIndexInt("index_store_table", "index_pack_id");
				
				if(tempPackId == null){
					Log(Debug.ERROR, "store index does not exist");
					return ERROR_NO_INDEX;
				}
				if(tempPackId.length == 0){
					Log(Debug.ERROR, "the index is here but there is nothing in it");
					return ERROR_NO_INDEX;
				}
				
				numberOfItems = tempPackId.length;
				packId = new int[numberOfItems];
				imageLocations = new String[numberOfItems];
				packTitles = new String[numberOfItems];
				packQuickDescriptions = new String[numberOfItems];
				packCosts = new int[numberOfItems];

				packId = db.getColumnFromIndexInt("index_store_table", "index_pack_id");
				if(packId == null) return ERROR_CORUPT_COLUMN;
				
				//get the locations of the pack icons
				imageLocations = db.getColumnFromIndexString("index_store_table", "index_icon_uri");
				
				packTitles = db.getColumnFromIndexString("index_store_table", "index_title");
				if(packTitles == null) return ERROR_CORUPT_COLUMN;
				
				packQuickDescriptions = db.getColumnFromIndexString("index_store_table", "index_quick_description");
				if(packQuickDescriptions == null) return ERROR_CORUPT_COLUMN;
				
				packCosts = db.getColumnFromIndexInt("index_store_table", "index_cost");
				if(packCosts == null) return ERROR_CORUPT_COLUMN;		
				
			} catch (Exception e) {
				Log(Debug.ERROR, "Unknown exception: " + e.getMessage());
				return -1;
			}
			return GOOD;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log("loadLocalStoreIndexATask onPreExecute");
			
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Log("loadLocalStoreIndexATask onPostExecute");
			
			db.close();
			progressDialog.dismiss();
			
			switch(result){
			case GOOD:{
				GridView storeGridView = (GridView)findViewById(R.id.store_gridview);
				 storeGridView.setAdapter(new GridViewAdapter(StoreActivity.this));
				 
				 //listen to gridview on click
				 storeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							
							//launch activity to display full description (intent)
							Intent intent = new Intent(StoreActivity.this, StoreDetailedActivity.class);
							
							//package the data into a bundle
							Bundle bundle = new Bundle();
							bundle.putInt("com.telmevio.quizzle.PACK_ID", packId[position]);
							
							//put bundle in to the intent
							intent.putExtras(bundle);
							
							//luanch the activity
							startActivity(intent);
						}
					});
				break;
			}
			case ERROR_CORUPT_COLUMN:
				Log(Debug.ERROR, "some of the data was corrupt");
				//continue with the error handling below
			default:{
				//show error message
				GF.toast(StoreActivity.this, getString(R.string.store_error_toast), Toast.LENGTH_SHORT);
				//kill the store
				finish();
				break;
			}
			}
			
		}
	}

	private class parseStoreJSONATask extends AsyncTask<String, Integer, Integer>{

		private static final int GOOD = 0;
		private static final int ERROR_PARSING_JSON = 1;

		@Override
		protected Integer doInBackground(String... data) {
			Log("parseStoreJSONATask");
			
			//dissect our string parameter
			String jsonString = data[0];
			
			//create JSON object for our string
			JSONObject jObject;
			JSONArray jArray = new JSONArray();
			
			try {
				//open database
				db.open();
				
				//update our index tables
				Log("update index table");
				db.updateStoreIndexTable();
				
				jObject = new JSONObject(jsonString);
				jArray = jObject.getJSONArray("index");
				
				Log(Debug.HL_DEBUG, "Number of entries is: " + String.valueOf(jArray.length()));

				for(int i=0; i<jArray.length(); i++){
					JSONObject jObjectStoreIndex = jArray.getJSONObject(i);
					
					int packid = jObjectStoreIndex.getInt("pack_id");
					String iconURI = jObjectStoreIndex.getString("icon_uri");
					String title = jObjectStoreIndex.getString("title");
					String quickDescription = jObjectStoreIndex.getString("quick_description");
					String fullDescription = jObjectStoreIndex.getString("full_description");
					String tableName = jObjectStoreIndex.getString("table_name");
					int cost = jObjectStoreIndex.getInt("cost");
					int version = jObjectStoreIndex.getInt("version");
					
					//push this entry into the local database
					db.addStoreIndexEntry(packid, iconURI, title, quickDescription, fullDescription, tableName, cost, version);
					
					//check the phones local drive to see if we already have the pack icon
					//possible conflict if phone is used that has a file with same name... edge case
					Log("checking for exsisting icon");
					if(iconURI.equals("null")){
						Log("no icon specified for this pack");
					}else if(fileExists(iconURI)){
						Log("we already have it.. skipping");
					}else{
						Log("File not found, we should download it");
						downloadPackIcon(iconURI);
					}
										
				}
			} catch (JSONException e) {
				Log(Debug.ERROR, "!Failed to parse JSON: " + e.getMessage());
				return ERROR_PARSING_JSON;
			}				
			return GOOD;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log("parseStoreJSONATask onPreExecute");
			
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			//for possible future use
		    Log("parseStoreJSONATask onProgressUpdate");
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Log("parseStoreJSONATask onPostExecute");
			
			db.close();
			
			switch(result){
			case GOOD:{
				//set save time
				SharedPreferences.Editor editor = GF.getSavePref(StoreActivity.this).edit();
				editor.putLong("store_index_timestamp", System.currentTimeMillis());
				editor.commit();
				
				//launch async to update grid view... which should be empty
				new loadLocalStoreIndexATask().execute();
				
				break;
			}
			default:{
				progressDialog.dismiss();

				//show error message
				GF.toast(StoreActivity.this, getString(R.string.store_error_toast), Toast.LENGTH_LONG);
				//kill the store
				finish();
				break;
			}
			}
		}
	}
	
	private void updateStoreIndex(){
		Log("updateStoreIndex");
		
		//launch AsyncTask to service
		downloadStoreIndexTask = new downloadStoreIndexATask();
		downloadStoreIndexTask.execute();
		
		//set a timer to timeout after a certian time
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
				
			public void run() {
				Log("timout");
				if(downloadStoreIndexTaskRunning){
					downloadStoreIndexTask.cancel(true);
				}
			}
		}, downloadStoreIndexRetryAttemps*(downloadStoreIndexRetryDelay+100)*1000); //rough estimate with a slop of 100 seconds per attempt		
	}	
	
	private class downloadStoreIndexATask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... data) {
			Log("downloadStoreIndexATask");
			String downloadIndexPath, output = null;
			
			//get the JSON object and find out where the index is
			
			try {
				//we need to seperate this weird ass gook string into something we can deal with
				JSONObject jObject;
				if(indexJSON != null){
					jObject = new JSONObject(indexJSON);				
				}else
					return null;
				
				//get our project level
				JSONObject jObjectQuizall = jObject.getJSONObject("purple-pulsar");
				
				//get our scripts
				JSONObject jObjectScripts = jObjectQuizall.getJSONObject("scripts-v1");
				
				downloadIndexPath = jObjectScripts.getString("download-index-script");

			} catch (JSONException e) {
				Log(Debug.ERROR, "!Failed to parse JSON: " + e.getMessage());
				return null;
			}
			
			//check if we've been canceled
			if(isCancelled()){
				Log("downloadStoreIndexATask canceled");
				return null;
			}			
			
			if(downloadIndexPath != null){
				try{
					for(int x = 1; x <= downloadStoreIndexRetryAttemps; x++){
						
						if(isCancelled()){
							Log("downloadStoreIndexATask canceled");
							return null;
						}
						
						try {
							
							HttpClient httpclient = new DefaultHttpClient();
					        HttpPost request = new HttpPost(downloadIndexPath);
					        
					        HttpResponse response = httpclient.execute(request);
					        
					        //get our input stream
					        HttpEntity httpEntity = response.getEntity();
				            InputStream is = httpEntity.getContent();         
				                 
				            //create bufferd reader for input stream with unknown code type
				            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);        
				            
				            //read the string into a string builder
				            StringBuilder sb = new StringBuilder();
				            String line = null;
				            while ((line = reader.readLine()) != null)
				            {
				                sb.append(line + "\n");
				            }
				            
				            //clean up streams
				            is.close();
				            reader.close();
				            
				            //turn our string builder into a string
				            output = sb.toString();
				            
				            Log(Debug.FMEO, output);
				            
				            //check that we were sucessfull
				            if(output.startsWith("err")){
				            	return null;
				            }
				            
				            //everything was sucessfull
				            break;
							
						} catch (ClientProtocolException e) {
							Log(Debug.WARN, "ClientProtocolException: " + e.getMessage());
						} catch (IOException e) {
							Log(Debug.WARN, "IOException: " + e.getMessage());
						}
						
						//check if we've been canceled
						if(isCancelled()){
							Log("downloadStoreIndexATask canceled");
							return null;
						}
						
						//wait x seconds
						Thread.sleep(downloadStoreIndexRetryDelay*1000);
						
						//send a progressUpdate with the next attempt number
						publishProgress(x+1);
						
						//check if we've been canceled
						if(isCancelled()){
							Log("downloadStoreIndexATask canceled");
							return null;
						}
					}
				}catch(Exception e){
					Log(Debug.ERROR, "Unknown Exception: " + e.getMessage());
					return null;
				}
			}else{
				Log(Debug.ERROR, "Unable to get script path");
				return null;
			}
			//return appropriate value
			return output;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log("downloadStoreIndexATask onPreExecute");
			downloadStoreIndexTaskRunning = true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		    Log("downloadStoreIndexATask onProgressUpdate");
		    
		    //progress[0] is the retry attempt number
		    int retryNumber = progress[0];
		    if(retryNumber <= downloadStoreIndexRetryAttemps){
		    	progressDialog.setMessage("Trying again... " + String.valueOf(retryNumber) + " of " + String.valueOf(downloadStoreIndexRetryAttemps));
		    }	
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log("downloadStoreIndexATask onPostExecute");
			downloadStoreIndexTaskRunning = false;
			
			//check what was returned
			if(result != null){
				Log("good download");
				
				//launch async to parse results
				new parseStoreJSONATask().execute(result);
			}else{
				progressDialog.dismiss();

				//show a toast message
				GF.toast(StoreActivity.this, getString(R.string.store_error_toast), Toast.LENGTH_LONG);
				finish();				
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log("downloadStoreIndexATask onCancelled");
			downloadStoreIndexTaskRunning = false;
			finish();
		}
	}

	private class updateIndexATask extends AsyncTask<Void, Integer, String>{
		
		@Override
		protected String doInBackground(Void... params) {
			Log("updateIndexATask");
			
			SharedPreferences preferences = GF.getSavePref(StoreActivity.this);
			String localIndex = preferences.getString("local_index_copy", null);
			
			if(localIndex != null){
				long lastUpdatedIndex = preferences.getLong("last_index_update", 0);
				long currentTime = System.currentTimeMillis();
				Log("lastUpdatedIndex: " + String.valueOf(lastUpdatedIndex));			
				Log("currentTime: " + String.valueOf(currentTime));
				if(currentTime <= lastUpdatedIndex + 7*24*60*60*1000){ //week in miliseconds
					Log("Our index is up-to-date... using cached version");
					return localIndex;
				}else{
					Log("Our local index is out of date");
				}
			}
			
			//check if we've been canceled
			if(isCancelled()){
				Log("updateIndexATask canceled");
				return null;
			}
			
			for(int x = 1; x <= updateIndexRetryAttemps; x++){
				
				String get_url = "http://quiz-store.example/index.json";
				
				try {
					
					HttpClient httpclient = new DefaultHttpClient();
			        HttpGet request = new HttpGet(get_url);
			        
			        HttpResponse response = httpclient.execute(request);
			        
			        //get our input stream
			        HttpEntity httpEntity = response.getEntity();
		            InputStream is = httpEntity.getContent();         
		                 
		            //create bufferd reader for input stream with unknown code type
		            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);        
		            
		            //read the string into a string builder
		            StringBuilder sb = new StringBuilder();
		            String line = null;
		            while ((line = reader.readLine()) != null)
		            {
		                sb.append(line + "\n");
		            }
		            
		            //clean up streams
		            is.close();
		            reader.close();
		            
		            //turn our string builder into a string
		            String output = sb.toString();
		            
					//decode the base 64 string
					output = GF.decodeBase64(StoreActivity.this, output);
					
					Log(Debug.FMEO, output);
					
					//check if we've been canceled
					if(isCancelled()){
						Log("updateIndexATask canceled");
						return null;
					}		           
		            
					//a usable response contains a status
					if(output.contains("status")){
			            //need to get our status
			            JSONObject jObject = new JSONObject(output);
			            int responseStatus = jObject.getInt("status");
			            
			            if(responseStatus == 0){
			            	Log("Response is good");
			            	
			            	//update our last updated index and the local copy
							SharedPreferences.Editor editor = preferences.edit();
							editor.putLong("last_index_update", System.currentTimeMillis());
							editor.putString("local_index_copy", output);
							editor.commit();
							localIndex = output;
			            }

			            return localIndex;
					}
					
					//no status on the last attempt
					if(x >= updateIndexRetryAttemps) return null;
		            
				} catch (JSONException e) {
					Log(Debug.ERROR, "!Failed to parse JSON");
				} catch (ClientProtocolException e) {
					Log(Debug.ERROR, "ClientProtocolException: " + e.getMessage());
				} catch (IOException e) {
					Log(Debug.ERROR, "IOException: " + e.getMessage());
				}
				
				//check if we've been canceled
				if(isCancelled()){
					Log("updateIndexATask canceled");
					return null;
				}

				//wait x second(s)
				try {
					Thread.sleep(updateIndexRetryDelay*1000);
				} catch (InterruptedException e) 
				{ //do nothing 
				}				
				
				//check if we've been canceled
				if(isCancelled()){
					Log("updateIndexATask canceled");
					return null;
				}
				
				//send a progressUpdate with the next attempt number
				publishProgress(x+1);
			}
			return localIndex;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log("updateIndexATask onPreExecute");
			updateIndexTaskRunning = true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			//progress[0] is the retry attempt number
			int retryNumber = progress[0];
			if(retryNumber <= updateIndexRetryAttemps){
				progressDialog.setMessage("Trying again... " + String.valueOf(retryNumber) + " of " + String.valueOf(updateIndexRetryAttemps));
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log("updateIndexATask onPostExecute");
			updateIndexTaskRunning = false;
			
			//check what was returned
			if(result != null){
				Log("download good");
				
				indexJSON = result;
				updateStoreIndex();
			}else{
				Log("results are null");
				progressDialog.dismiss();
				
				//show a toast message
				GF.toast(StoreActivity.this, getString(R.string.store_error_toast), Toast.LENGTH_LONG);
				finish();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log("updateIndexATask onCancelled");
			updateIndexTaskRunning = false;
			//dismiss the progress dialog
			progressDialog.dismiss();			
			finish();
		}
	}

	//launch the points purchase activity
	private void launchPointsPurchase(){
		Intent intent = new Intent(StoreActivity.this, StorePurchasePoints.class);
		startActivity(intent);
	}

	//check if a particular file exist on the local drive
	private boolean fileExists(String fileName){
		Log("fileExists: " + fileName);
		boolean result = false;
		
		try {
			FileInputStream fis = openFileInput(fileName);
			fis.close();
			result = true;
		} catch (FileNotFoundException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		}
		
		return result;
	}
	
	//download a pack icon and save it on the local drive
	private void downloadPackIcon(String imageFileName){
		Log("downloadPackIcon: " + imageFileName);
		
		String iconPackPath = "http://quiz-store.example/quizall/pack_icons/";
		
		try	{
			//we need to seperate this weird ass gook string into something we can deal with
			JSONObject jObject;
			try {
				
				if(indexJSON != null){
					jObject = new JSONObject(indexJSON);
					
					//get our project level
					JSONObject jObjectQuizall = jObject.getJSONObject("purple-pulsar");
					
					//get our icons
					JSONObject jObjectPackIcons = jObjectQuizall.getJSONObject("pack_icons-v1");
					
					iconPackPath = jObjectPackIcons.getString("icon_path");
					
				}else{
					Log(Debug.WARN, "Error reading remote index");
				}

			} catch (JSONException e) {
				Log(Debug.ERROR, "JSONException: " + e.getMessage());
			}
			
			
			URL url = new URL(iconPackPath + imageFileName);
			HttpURLConnection conn= (HttpURLConnection)url.openConnection();        
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			
			//create the bitmap
			Bitmap bmImg = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			
			//content that is not an image gives no bitmap, so nothing is saved
			if(bmImg == null) return;
			
			FileOutputStream fos = null;
		    fos = openFileOutput(imageFileName, Context.MODE_PRIVATE);

		    bmImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
		    fos.close();

		} catch (FileNotFoundException e) {
			Log(Debug.ERROR, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log(Debug.ERROR, "IOException: " + e.getMessage());
		}
	}
	
	//Create our custom grid view adapter class
	public class GridViewAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater layoutInflater;	
		
		private Bitmap[] bitmap = new Bitmap[numberOfItems];
		private String[] title = new String[numberOfItems];
		private String[] description = new String[numberOfItems];
		private int[] cost = new int[numberOfItems];
		
		GridViewAdapter(Context c) {
			context = c;
			//create the layout inflater
			layoutInflater = LayoutInflater.from(context);
			
			for(int i = 0; i < numberOfItems; i++){
				bitmap[i] = GF.loadLocalImage(StoreActivity.this, imageLocations[i]);
				title[i] = packTitles[i];
				description[i] = packQuickDescriptions[i];
				cost[i] = packCosts[i];
			}
		}
		
		public int getCount() {
			return bitmap.length;
		}
	
		public Object getItem(int position) {
			return bitmap[position];
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			View grid;
			
			if(convertView == null){
				View dummyView = new View(context);
				grid = layoutInflater.inflate(R.layout.store_grid_layout, null); //this is where the base is
			}else{
				grid = convertView;
			}
			
			ImageView imageView = (ImageView)grid.findViewById(R.id.image);
			imageView.setImageBitmap(bitmap[position]);
			
			TextView titleTextView = (TextView) grid.findViewById(R.id.title);
			titleTextView.setText(title[position]);
			
			TextView descriptionTextView = (TextView) grid.findViewById(R.id.description);
			descriptionTextView.setText(description[position]);	
			
			String costText = String.valueOf(cost[position]) + " Q!";
			if(cost[position] == 0){
				costText = "Free";
			}
			
			TextView costTextView = (TextView) grid.findViewById(R.id.cost);
			costTextView.setText(costText);
			
			return grid;
		}
	}
	
	private void Log(String textToLog){
		Log(Debug.DEBUG, textToLog);
	}
	
	private void Log(int type, String textToLog){
		Debug.Log(this, type, LOG_TAG, textToLog);
	}
}
