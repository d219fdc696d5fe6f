/*
 * Shows one store pack, chosen by the PACK_ID extra, and runs its purchase, download and
 * uninstall. onCreate reads the pack's JSON entry from the index table, fills in the views and
 * wires the three nav buttons. onStart then picks which buttons appear by checking the
 * "purchased_packs" preference and the owned index. Paid packs go through
 * StorePurchaseConfirmDialog and spendQPoints before StoreDownloadActivity is launched.
 * Uninstalling goes through StoreConfirmUninstallDialog and uninstallPack. The cost field also
 * carries state: 0 means free and -1 means bought earlier.
 */
package com.telmevio.purple_pulsar.store;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.GF;
import com.telmevio.purple_pulsar.R;
import com.telmevio.purple_pulsar.dbHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class StoreDetailedActivity extends Activity {

    /**
     * Extra key read in onCreate and also put on the intent for StoreDownloadActivity.
     */
    public static final String PACK_ID = "com.telmevio.quizzle.PACK_ID";
    /**
     * Request codes that tell the two dialogs' answers apart in onActivityResult.
     */
    private static final int RESULTS_PURCHASE_CONFIRM = 0;
    private static final int RESULTS_UNISTALL_CONFIRM = 1;
    /**
     * Opened and closed around each use rather than held open for the activity's life.
     */
    private dbHelper db;
    private final String LOG_TAG = "StoreDetailedActivity: ";
    /**
     * Taken first from the intent extra, then overwritten by the index_pack_id value from the JSON
     * entry.
     */
    private int packId = 0;

    private String iconPath = "";

    private String title = "";

    private String fullDesc = "";

    /**
     * Name of the table that holds the pack; uninstallPack removes it and also uses it as the
     * analytics label.
     */
    private String tableName = "";

    /**
     * Price read from the index; onStart replaces it with -1 when the pack is already in the
     * purchased list.
     */
    private int cost = 0;

    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log("onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.store_details);

        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));


        // If the extra is missing, getInt returns 0.
        packId = getIntent().getExtras().getInt(PACK_ID);
        Log("pack id = " + packId);

        db = new dbHelper(this);
        db.open();

        String json = db.getIndexEntry("index_store_table", packId);
        // Finishing inside onCreate makes Android skip onStart, so the owned-pack checks never run
        // without loaded fields.
        if (json == null) {
            Log(Debug.ERROR, "JSON is null");
            GF.toast(this, getString(R.string.store_download_toast_detail_error), Toast.LENGTH_SHORT);
            db.close();
            finish();
        } else {
            JSONObject jObject;
            try {
                Log("parse JSON");
                jObject = new JSONObject(json);
                packId = jObject.getInt("index_pack_id");
                iconPath = jObject.getString("index_icon_uri");
                title = jObject.getString("index_title");
                fullDesc = jObject.getString("index_full");
                tableName = jObject.getString("index_table");
                cost = jObject.getInt("index_cost");
            } catch (JSONException ex) {
                Log(Debug.ERROR, "!Failed to parst the JSON object: " + ex.getMessage());
                Toast.makeText(this, getString(R.string.store_download_toast_detail_error), Toast.LENGTH_SHORT).show();
                db.close();
                finish();
                // This return stops the view binding below from running with a partly parsed
                // entry.
                return;
            }
            fullDesc = handleLineBreaks(fullDesc);

            db.close();

            ImageView iconImageView = (ImageView) findViewById(R.id.store_details_pack_imageview);
            iconImageView.setImageBitmap(GF.loadLocalImage(this, iconPath));

            TextView titleTextView = (TextView) findViewById(R.id.store_details_title_textview);
            titleTextView.setText(title);

            TextView descTextView = (TextView) findViewById(R.id.store_details_description_textview);
            descTextView.setText(fullDesc);

            // For example, a cost of 50 gives "50Q!" and 0 gives "Free"; setNav replaces this text
            // in onStart.
            String costText = String.valueOf(cost) + "Q!";

            if (cost == 0) {
                costText = "Free";
            }

            TextView costTextView = (TextView) findViewById(R.id.store_details_cost);
            costTextView.setText(costText);

            findViewById(R.id.nav_ouya_a_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log("backButton");
                    finish();
                }
            });

            findViewById(R.id.nav_ouya_y_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log("uninstallButton");
                    askToUninstallPack();
                }
            });

            findViewById(R.id.nav_ouya_o_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log("downloadButton");
                    purcahseDownloadPack();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log("onStart");
        EasyTracker.getInstance().activityStart(this);
        // The match is on whole entries: for "3,7,12", packId 7 matches but packId 1 does not
        // match "12".
        String purchasedPacks = GF.getSavePref(this).getString("purchased_packs", null);
        // the purchased pack ids are stored as a comma separated list
        if ((purchasedPacks != null) && (Arrays.asList(purchasedPacks.split(",")).contains(String.valueOf(packId)))) {
            Log("the have purchased this pack before");
            // The -1 marker makes setNav show the "Owned" labels and makes purcahseDownloadPack
            // skip payment.
            cost = -1;
        }
        // Starts from the not-owned layout and switches only if packId is found in the owned
        // index.
        setNav(true);
        db.open();
        int[] ownedPackIds = db.getOwnedIndexPackIds();
        // A -1 in the first slot signals an index problem, so the table is recreated; the returned
        // array is still scanned below.
        if (ownedPackIds[0] == -1) {
            Log(Debug.ERROR, "There is a problem with the owned index");
            db.createOwnedIndexTable();
        }
        // Closed before the loop, because the scan only needs the array already returned.
        db.close();
        for (int i = 0; i < ownedPackIds.length; i++) {
            if (ownedPackIds[i] == packId) {
                setNav(false);
                break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log("onStop");
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Starts true so every listed key is consumed; only the default case reports a key as
        // unhandled.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BACK:
                // Leaves without setting a result.
                finish();
                break;

            case KeyEvent.KEYCODE_BUTTON_Y:
                // Y acts only while the uninstall button is visible, that is, while the pack is
                // installed.
                if (findViewById(R.id.nav_ouya_y_button).getVisibility() == View.VISIBLE) {
                    askToUninstallPack();
                }
                break;

            case KeyEvent.KEYCODE_BUTTON_A:
                // KEYCODE_BUTTON_A drives the nav_ouya_o_button view, and only while that view is
                // visible, that is, while the pack is not installed.
                if (findViewById(R.id.nav_ouya_o_button).getVisibility() == View.VISIBLE) {
                    purcahseDownloadPack();
                }
                break;
            default:
                result = false;
        }
        return result;
    }


    /**
     * When notOwned is true, the download or purchase button shows, the uninstall button hides and
     * the label comes from cost; when false, the reverse applies with an "Installed" label.
     */
    private void setNav(boolean notOwned) {
        Log("setNav: " + String.valueOf(notOwned));

        if (notOwned) {
            findViewById(R.id.nav_ouya_y_button).setVisibility(View.GONE);
            findViewById(R.id.nav_ouya_o_button).setVisibility(View.VISIBLE);

            String costText = String.valueOf(cost) + "Q!";

            // For example, -1 gives "Owned/Not installed", 0 gives "Free" and 50 gives "50Q!".
            if (cost == -1) {
                costText = "Owned/Not installed";
            }

            if (cost == 0) {
                costText = "Free";
            }

            TextView costTextView = (TextView) findViewById(R.id.store_details_cost);
            costTextView.setText(costText);

            // only paid packs get the purchase button text

            if (cost > 0) {
                TextView downloadButtonTextview = (TextView) findViewById(R.id.download_packs_download_button_textview);
                downloadButtonTextview.setText(getString(R.string.nav_store_purchase));
            }

        } else {
            findViewById(R.id.nav_ouya_y_button).setVisibility(View.VISIBLE);
            findViewById(R.id.nav_ouya_o_button).setVisibility(View.GONE);

            String costText = "Installed";
            // -1 means the pack was bought earlier, so the label shows both ownership and install
            // state.
            if (cost == -1) {
                costText = "Owned/Installed";
            }
            TextView costTextView = (TextView) findViewById(R.id.store_details_cost);
            costTextView.setText(costText);
        }
    }

    private void purcahseDownloadPack() {
        // A cost of 0 (free) or -1 (bought earlier) skips the dialog and goes straight to the
        // download.
        if (cost > 0) {

            // The balance is passed so the dialog can show it next to the cost; it defaults to 0
            // if never saved.
            int currentPoints = GF.getSavePref(this).getInt("q_points", 0);

            Intent i = new Intent(this, StorePurchaseConfirmDialog.class);

            Bundle b = new Bundle();
            b.putInt("com.telmevio.quizzle.Q_COST", cost);
            b.putInt("com.telmevio.quizzle.Q_OWNED", currentPoints);
            i.putExtras(b);

            // The answer comes back to onActivityResult under RESULTS_PURCHASE_CONFIRM.
            startActivityForResult(i, RESULTS_PURCHASE_CONFIRM);
        } else {
            launchDownloadActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (RESULTS_PURCHASE_CONFIRM): {

                Log("purchase confirm return");

                if (resultCode == RESULT_OK) {
                    // They want to buy
                    Log("They selected yes");
                    // cost is above 0 here, because the purchase dialog is opened only for paid
                    // packs.
                    spendQPoints(cost);
                } else {
                    // They do not want to buy
                    Log("They selected no");
                }


                break;
            }
            case (RESULTS_UNISTALL_CONFIRM): {

                Log("uninstall confirm return");

                if (resultCode == RESULT_OK) {
                    // They want to uninstall
                    Log("They selected yes");
                    // Only an explicit yes removes the pack; Back or B in the dialog come back as
                    // RESULT_CANCELED.
                    uninstallPack();
                } else {
                    // They do not want to uninstall
                    Log("They selected no");
                }


                break;
            }
        }
    }

    /**
     * The parameter shadows the field. For example, with 120 points and a cost of 50, 70 is
     * stored, packId is appended to the list, and the download starts. With 30 points, nothing
     * changes and the points store opens.
     */
    private void spendQPoints(int cost) {
        Log("spendQPonts");
        int currentPoints = GF.getSavePref(this).getInt("q_points", 0);

        if (currentPoints >= cost) {
            Log("we have enough");
            String purchasedPacks = GF.getSavePref(this).getString("purchased_packs", null);
            if (purchasedPacks == null) {
                purchasedPacks = String.valueOf(packId);
            } else {
                purchasedPacks += "," + String.valueOf(packId);
            }

            currentPoints -= cost;

            SharedPreferences.Editor editor = GF.getSavePref(this).edit();
            editor.putInt("q_points", currentPoints);
            editor.putString("purchased_packs", purchasedPacks);
            // Both keys go in one commit, so the balance and the purchased list are updated
            // together and written synchronously.
            editor.commit();

            launchDownloadActivity();
        } else {

            // not enough Q points take us to the buy page

            Intent i = new Intent(this, StorePurchasePoints.class);

            startActivity(i);
        }
    }

    private void launchDownloadActivity() {
        Log("launchDownloadActivity");

        Intent i = new Intent(this, StoreDownloadActivity.class);

        Bundle b = new Bundle();
        // Sends the packId from the JSON entry, which may differ from the original extra.
        b.putInt(PACK_ID, packId);
        i.putExtras(b);

        startActivity(i);
    }


    private void askToUninstallPack() {

        Intent i = new Intent(this, StoreConfirmUninstallDialog.class);

        startActivityForResult(i, RESULTS_UNISTALL_CONFIRM);
    }

    private void uninstallPack() {
        Log("uninstallPack");

        db.open();

        // The result of removing the table only chooses which toast to show.
        if (db.removePackTable(tableName)) {
            GF.toast(this, getString(R.string.store_detailed_uninstall_success), Toast.LENGTH_SHORT);
        } else {
            GF.toast(this, getString(R.string.store_detailed_uninstall_failed), Toast.LENGTH_SHORT);
        }
        db.close();
        // The event is sent and the view returns to the download layout whether or not the removal
        // worked.
        mGaTracker.sendEvent("store", "uninstalls", tableName, null);
        setNav(true);
    }

    /**
     * Null passes through. Each "<br>" becomes a newline, so "a<br>b" becomes "a\nb" for the
     * TextView.
     */
    private String handleLineBreaks(String input){
        if(input==null){return null;}
        return input.replace("<br>", "\n");
    }

    private void Log(String textToLog) {
        Log(Debug.DEBUG, textToLog);
    }

    private void Log(int type, String textToLog) {
        Debug.Log(this, type, LOG_TAG, textToLog);
    }


}
