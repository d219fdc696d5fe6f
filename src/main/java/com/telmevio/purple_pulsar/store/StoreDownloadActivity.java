/*
 * Shows one quiz pack from the store index and downloads its questions into the local database
 * when a controller key or on-screen button is pressed. onCreate looks up the pack's index row by
 * the id passed in the intent, parses its JSON into fields and wires the buttons. startDownload
 * launches downloadATask, which reads the script URL from a saved copy of the store index, posts
 * the table name and writes each returned question into two tables. Progress comes back through
 * onProgressUpdate, and onPostExecute either records the pack as owned or reports the error code.
 * The static downloadInProgress and isCancelled flags gate the buttons and let stopDownload and a
 * delayed timeout ask the task to stop between rows.
 */
package com.telmevio.purple_pulsar.store;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.GF;
import com.telmevio.purple_pulsar.R;
import com.telmevio.purple_pulsar.dbHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDownloadActivity extends Activity{

    /**
     * Opened in onCreate for the index lookup and closed there, then reopened by the background
     * task before it creates tables, and closed again in onPostExecute.
     */
    private dbHelper db;

    //	current pack info from the store index
    private int packId = 0;
    private String iconPath = "";
    private String title = "";
    private String quickDesc = "";
    private String fullDesc = "";
    /**
     * Used three ways: it is posted to the download script, it is the key of the question array in
     * the response, and it names the local tables tableName and tableName + "_original".
     */
    private String tableName = "";
    private int cost = 0;
    private int version = 0;


    //	download progress variables
    private static boolean downloadInProgress = false;
    /**
     * Static, so it is shared by every instance and read by the background thread. stopDownload
     * and the timeout set it, and startDownload clears it.
     */
    private static boolean isCancelled = false;
    /**
     * Number of POST attempts made when the network fails. It is also a factor in the timeout in
     * startDownload.
     */
    private int retryAttemps = 3;
    /**
     * Seconds slept after each failed attempt.
     */
    private int retryDelay = 20;

    private downloadATask downloadTask;

    //    views
    private static ProgressBar downloadProgressBar;
    /**
     * Counts rows processed. Its max is reset to the row count on the first progress update.
     */
    private static ProgressBar currentProgressBar;
    private static TextView downloadPackListTextView;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    String LOG_TAG = "StoreDownloadActivity: ";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log("onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.store_download);

        // get tracker instance
        mGaInstance = GoogleAnalytics.getInstance(this);

        // gets the tracker object to send the data to
        mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));

//		get the pack ID
        packId = getIntent().getExtras().getInt("com.telmevio.quizzle.PACK_ID");
        Log("pack id = " + packId);


//		look up the pack's entry in the store index table
        db = new dbHelper(this);

        db.open();

        // Returns the pack's index row as a JSON string, or null when no row has this id.
        String indexEntry = db.getIndexEntry("index_store_table", packId);

        // if null, then no data was found for the index with that ID
        if(indexEntry == null){
            Log(Debug.ERROR, "Null results");
            GF.toast(this, getString(R.string.store_download_toast_detail_error), Toast.LENGTH_SHORT);

            db.close();

            // finish only schedules the close. The if/else keeps the view setup below from running
            // for a missing pack.
            finish();
        }else{
            try{
                Log("parse JSON");

                JSONObject jobject = new JSONObject(indexEntry);

                // packId is overwritten with the id stored in the row itself.
                packId 	  		= jobject.getInt("index_pack_id");
                iconPath 		= jobject.getString("index_icon_uri");
                title 	  		= jobject.getString("index_title");
                quickDesc 	  	= jobject.getString("index_quick");
                fullDesc 	  	= jobject.getString("index_full");
                tableName 	  	= jobject.getString("index_table");
                cost 	  		= jobject.getInt("index_cost");
                version 	  	= jobject.getInt("index_version");


            }catch(JSONException e){
                Log(Debug.ERROR, "!Failed to parst the JSON object: " + e.getMessage());

                GF.toast(this, getString(R.string.store_download_toast_detail_error), Toast.LENGTH_SHORT);

                db.close();

                finish();

                // This return is needed because finish does not stop onCreate. Without it, the
                // buttons would be wired for a pack whose fields are only partly filled.
                return;
            }

            // Closed before any download. downloadATask reopens it on its own thread.
            db.close();

            downloadPackListTextView = (TextView) findViewById(R.id.download_packs_download_status_textview);
            downloadPackListTextView.setText(getString(R.string.store_download_current_pack_name) + " " + title);

            downloadProgressBar  = (ProgressBar) findViewById(R.id.download_packs_progressbar_download);
            currentProgressBar   = (ProgressBar) findViewById(R.id.download_packs_progressbar_single);

            // Stays hidden until onPreExecute shows it, and is hidden again in onPostExecute.
            downloadProgressBar.setVisibility(View.INVISIBLE);
            // Starts at 0 of 100 until the first progress update replaces the max.
            currentProgressBar.setMax(100);
            currentProgressBar.setProgress(0);

            // The on-screen buttons repeat the key handling in onKeyDown, with the same checks on
            // downloadInProgress.
            findViewById(R.id.nav_ouya_a_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log("backButton");
                    if(!downloadInProgress){
                        finish();
                    }else{
                        GF.toast(StoreDownloadActivity.this, getString(R.string.store_download_back_warn), Toast.LENGTH_SHORT);
                    }
                }
            });

            findViewById(R.id.nav_ouya_o_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log("downloadButton");
                    if(!downloadInProgress){
                        startDownload();
                    }else{
                        GF.toast(StoreDownloadActivity.this, getString(R.string.store_download_start_warn), Toast.LENGTH_SHORT);
                    }
                }
            });

            findViewById(R.id.nav_ouya_y_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log("stopDownloadButton");
                    if(downloadInProgress){
                        stopDownload();
                    }else{
                        GF.toast(StoreDownloadActivity.this, getString(R.string.store_download_stop_warn), Toast.LENGTH_SHORT);
                    }
                }
            });

        }
    }

    @Override
    public void onStart(){

        super.onStart();

        Log("onStart");

        EasyTracker.getInstance().activityStart(this);    //	google analytics

    }

    @Override
    protected void onStop() {
        super.onStop();

        Log("onStop");

        EasyTracker.getInstance().activityStop(this); //	google analytics

    }


    //	controller buttons: B/back leaves, A starts the download, Y stops it
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Keys that are not listed return false, so they pass on to other handlers.
        boolean isHandled = true;

        switch(keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BACK:
                if(!downloadInProgress){
                    finish();
                }else{
                    GF.toast(this, getString(R.string.store_download_back_warn), Toast.LENGTH_SHORT);
                }
                break;

            case KeyEvent.KEYCODE_BUTTON_A:
                if(!downloadInProgress){
                    startDownload();
                }else{
                    GF.toast(this, getString(R.string.store_download_start_warn), Toast.LENGTH_SHORT);
                }
                break;

            case KeyEvent.KEYCODE_BUTTON_Y:
                if(downloadInProgress){
                    stopDownload();
                }else{
                    GF.toast(this, getString(R.string.store_download_stop_warn), Toast.LENGTH_SHORT);
                }
                break;

            default:
                isHandled = false;
                break;
        }

        return isHandled;
    }

    /**
     * Returns "ok" or a string such as "err-1:unknown". onPostExecute checks the "err" prefix, and
     * "err-3" to tell a cancel from a failure.
     */
    private class downloadATask extends AsyncTask<Void, Integer, String>{

        @Override
        protected String doInBackground(Void... param) {
            Log("downloadATask");

            String results = "";

            //		get from local saves
            SharedPreferences savedPrefs = GF.getSavePref(StoreDownloadActivity.this);

            // The script URL comes from this saved copy of the index, nested under purple-pulsar,
            // then scripts-v1, then download-pack-script.
            String indexResponse = savedPrefs.getString("local_index_copy", null);

            //		if missing then exit
            if(indexResponse == null){
                results = "err-5:no index";
            }else{
                String stringUrl = "";
                try{
                    JSONObject jObject = new JSONObject(indexResponse);
                    JSONObject jObjPP = jObject.getJSONObject("purple-pulsar");
                    JSONObject jObjScripts = jObjPP.getJSONObject("scripts-v1");

                    // getString throws JSONException when the key is absent, so a missing URL ends
                    // in "err-6" through the catch below.
                    stringUrl = jObjScripts.getString("download-pack-script");

                    if(stringUrl == null){
                        return results = "err-6:index parse";
                    }
                }catch(JSONException e){
                    Log(Debug.ERROR, "!Failed to parse JSON: " + e.getMessage());
                    return results = "err-6:index parse";
                }

                Log(Debug.FMEO, "Host: " + stringUrl);

                int currentRetry = 0;

                try{
                    // retry on network errors, waiting retryDelay seconds after each failed attempt
                    while(currentRetry < retryAttemps){

                        try{
                            HttpClient httpclient = new DefaultHttpClient();
                            HttpPost httppost = new HttpPost(stringUrl);

                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                            nameValuePairs.add(new BasicNameValuePair("table", tableName));
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                            HttpResponse response = httpclient.execute(httppost);
                            HttpEntity entity = response.getEntity();
                            InputStream is = entity.getContent();
                            // Reads the body as ISO-8859-1 with an 8-character buffer and adds a
                            // newline after each line.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
                            StringBuilder sb = new StringBuilder();

                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            is.close();

                            reader.close();

                            results =  sb.toString();

                            Log(Debug.FMEO, results);

                            if(results == null){
                                return results = "err-7:null results";
                            }else if(results.startsWith("err")){
                                // A body that starts with "err" is returned as the task's result
                                // without a retry, so onPostExecute reports it as a failure.
                                return results;
                            }else{
                                //						create new table using the pack's table name
                                db.open();

                                // On failure this returns "err-2". The database stays open until
                                // onPostExecute closes it.
                                if(!db.createPackTable(tableName)){
                                    Log(Debug.ERROR, "!Failed to create table for the new pack");
                                    return results = "err-2:table creation";
                                }

                                //						if we've gotten this far, then lets insert the JSON into our local database
                                JSONObject json = new JSONObject(results);
                                JSONArray array = new JSONArray();

                                // A missing key throws JSONException. The catch at 387 then
                                // removes the tables and returns "err-1".
                                array = json.getJSONArray(tableName);

                                Log(Debug.HL_DEBUG, "Number of questions is: " + String.valueOf(array.length()));

                                // isCancelled is checked before each row, so rows already inserted
                                // stay in place until the cleanup after the loop.
                                for(int i=0; i<array.length(); i++){
                                    // if cancelled, then break
                                    if(isCancelled){
                                        break;
                                    }

                                    JSONObject obj = array.getJSONObject(i);

                                    // A missing key in any row throws JSONException, which aborts
                                    // the whole download through the same catch.
                                    int    	id			= obj.getInt("id");
                                    String  question	= obj.getString("question");
                                    String  answerA		= obj.getString("answerA");
                                    String  answerB		= obj.getString("answerB");
                                    String  answerC		= obj.getString("answerC");
                                    String  answerD		= obj.getString("answerD");
                                    String  answer		= obj.getString("answer");
                                    int 	difficulty	= obj.getInt("difficulty");
                                    String 	fact	 	= obj.getString("fact");

                                    boolean foundNull = false;

                                    if((question == null) || (answerA == null) || (answerB == null) || (answerC== null) || (answerD == null) || (answer == null)){
                                        foundNull = true;
                                    }

                                    if(question.equalsIgnoreCase("null") || answerA.equalsIgnoreCase("null") || answerB.equalsIgnoreCase("null") || answerC.equalsIgnoreCase("null") || answerD.equalsIgnoreCase("null") || answer.equalsIgnoreCase("null")){
                                        foundNull = true;
                                    }

                                    if(!foundNull){
                                        // Each row is written twice. For a table "space", the rows
                                        // go to "space_original" and to "space".
                                        db.addQuestion(tableName+"_original",id, question, answerA, answerB, answerC, answerD, answer, difficulty, fact);
                                        db.addQuestion(tableName, id, question, answerA, answerB, answerC, answerD, answer, difficulty, fact);
                                    }

                                    // update dialog progress bar
                                    publishProgress(i+1, array.length());
                                }

                                // if cancelled, then break
                                if(isCancelled){
                                    // remove table
                                    db.removePackTable(tableName);

                                    // The partly filled table is dropped. "err-3" makes
                                    // onPostExecute show the cancelled toast.
                                    return results = "err-3:cancelled";
                                }

                                return results = "ok";
                            }

                        }catch (JSONException e){
                            // remove the partly filled tables
                            db.removePackTable(tableName);

                            // JSON errors are not retried. They drop the tables and end the task
                            // at once.
                            return results = "err-1:unknown";
                        }catch (ClientProtocolException e){
                            // Network errors set "err-1" and fall through to the retry. With 3
                            // attempts and 20 s, three failures return "err-1" after about 60 s of
                            // sleeping.
                            results = "err-1:unknown";
                        } catch (IOException e) {
                            results = "err-1:unknown";
                        }

                        currentRetry++;

                        // The sleep also runs after the last failed attempt. An interrupt lands in
                        // the outer catch.
                        Thread.sleep(retryDelay*1000);
                    }
                }catch(Exception e){
                    // Catches an interrupted sleep and any other exception thrown in the loop.
                    results = "err-1:unknown";
                }
            }

            // Reached when the index copy is missing ("err-5"), when every retry failed, or when
            // the outer catch ran.
            return results;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // Runs on the UI thread before doInBackground starts.
            downloadProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values){
            Log("progress update: " + values[0]);
            // first value is current progress, second value is total
            int progress = values[0];
            // The task sends (row number, row count). For example, the first of 50 rows arrives as
            // (1, 50).
            int max = values[1];

            // if progress 1 or less then set max
            if(progress <= 1){
                // The max is set only when the first row arrives, so (1, 50) sets max 50 and later
                // updates move the bar.
                currentProgressBar.setMax(max);
            }

            currentProgressBar.setProgress(progress);
        }

        @Override
        protected void onPostExecute(String results){
            super.onPostExecute(results);

            downloadProgressBar.setVisibility(View.INVISIBLE);

            if(results.startsWith("err")){
                Log("error trying to download: " + results);

                // A cancel, from the Y key or the timeout, shows its own toast. Every other error
                // names the pack in a failure toast.
                if(results.contains("err-3")){
                    GF.toast(StoreDownloadActivity.this, getString(R.string.store_download_toast_download_cancelled), Toast.LENGTH_SHORT);
                }else{
                    GF.toast(StoreDownloadActivity.this, getString(R.string.store_download_toast_download_failed) + " " + title, Toast.LENGTH_SHORT);
                }

                // The event label joins the table name and the error code, for example
                // "space:err-1:unknown".
                mGaTracker.sendEvent("store", "download_pack_failed", tableName+":"+results, null);

                // reset the progress bar
                currentProgressBar.setMax(100);
                currentProgressBar.setProgress(0);
            }else{
                Log("good results");

                // add to the list of owned indexes
                db.addOwnedIndexEntry(packId, iconPath, title, quickDesc, fullDesc, tableName, cost, version);

                GF.toast(StoreDownloadActivity.this, String.format(getString(R.string.store_download_toast_download_good), title), Toast.LENGTH_SHORT);

                mGaTracker.sendEvent("store", "download_pack_success", title, null);

                // display at 100% (1/1)
                currentProgressBar.setMax(1);
                currentProgressBar.setProgress(1);
            }

            // Clearing this re-enables back and start. isCancelled is left as is until the next
            // startDownload clears it.
            downloadInProgress = false;

            db.close();
        }
    }

    /**
     * This only sets the flag. A request in flight or a retry sleep is not interrupted; the task
     * stops at the next row check.
     */
    private void stopDownload(){
        GF.toast(this, getString(R.string.store_download_cancel), Toast.LENGTH_SHORT);

        // set cancelled variable so download task finishes up
        isCancelled = true;
    }

    /**
     * Starts a fresh task for the pack when its id is not 0.
     */
    private void startDownload(){
        Log("downloadPack: " + String.valueOf(packId));

        if(packId == 0){
            // No download starts and downloadInProgress stays false, so the buttons keep working.
            Log(Debug.WARN, "packId was 0");
        }else{
            // set it in progress
            downloadInProgress = true;
            // Both flags are set before execute, so the buttons are blocked at once. isCancelled
            // is cleared because a previous stop or timeout may have left it true.
            isCancelled = false;

            // A new task is needed for each download because an AsyncTask runs only once.
            downloadTask = new downloadATask();
            downloadTask.execute();

            // cancel the download once all retries could have run out
            Handler mHandler = new Handler();

            // The timeout is retryAttemps * (retryDelay + 100) seconds, so with 3 and 20 it fires
            // after 3 * 120 * 1000 = 360000 ms, six minutes. It only sets isCancelled, and only
            // while this download runs, so it stops nothing until the task reaches the row loop.
            final downloadATask task = downloadTask;
            // The runnable checks the captured task, so a timer left over from an earlier download
            // does not cancel a later one.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //				timeout isCancelled
                    Log("timeout");
                    if(task.getStatus() != AsyncTask.Status.FINISHED){
                        isCancelled = true;
                    }
                }
            }, ((retryAttemps * (retryDelay + 100)) * 1000));
        }
    }

    //	==========================================================
    //	Activity Debug Log
    private void Log(String textToLog){
        // Logs at debug level.
        Log(Debug.DEBUG, textToLog);
    }

    private void Log(int level, String textToLog){
        // Every message carries LOG_TAG, so lines from this screen can be told apart.
        Debug.Log(this, level, LOG_TAG, textToLog);
    }
}
