/*
 * Shows four Q point packs in a vertical list, moves a purple highlight with the D-pad and buys
 * the highlighted or clicked pack through ConsoleBilling. A pack index picks the entry at the same
 * position in POINTS, PRODUCTS and PRICES, so those arrays must keep the same length and order.
 * Only a purchase the listener reports as paid calls addQpoints, which adds to q_points in GF's
 * shared save file. Analytics tracking starts in onStart and stops in onStop.
 */
package com.telmevio.purple_pulsar.store;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.GF;
import com.telmevio.purple_pulsar.R;
import com.telmevio.purple_pulsar.ServerConsts;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import tv.ouya.console.api.ConsoleBilling;

/**
 * Sells Q points. addQpoints is also how achievements and the developer menu give points.
 */
public class StorePurchasePoints extends Activity {
	private static final String LOG_TAG = "StorePurchasePoints: ";

	// the four packs: points, the product asked of the console's billing, its price
	private static final int[] POINTS = { 3, 7, 20, 50 };
	/**
	 * Index i here is the same pack as POINTS[i] and PRICES[i]. For example, purchase(2) asks for
	 * the third product and credits 20 points.
	 */
	private static final String[] PRODUCTS = { ServerConsts.gA_StorePurchase3Points, ServerConsts.gA_StorePurchase7Points,
			ServerConsts.gA_StorePurchase20Points, ServerConsts.gA_StorePurchase50Points };
	/**
	 * Only shown in each row's cost column; purchase never reads it.
	 */
	private static final String[] PRICES = { "$0.99", "$1.99", "$4.99", "$9.99" };

	private ConsoleBilling billing;
	private Tracker mGaTracker;
	/**
	 * One highlightable view per pack, filled in onCreate. showSelection reads every slot, so it
	 * can only run after the loop has filled them.
	 */
	private View[] items = new View[POINTS.length];
	/**
	 * Index of the highlighted pack, kept within 0..POINTS.length-1 by the D-pad handling.
	 * Clicking a row buys that pack without moving this index.
	 */
	private int currentSelected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log("onCreate");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.store_purchase_points);

		mGaTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
		// Created once per activity and shared by every purchase request.
		billing = new ConsoleBilling(ServerConsts.OUYA_DEVELOPER_ID);

		LinearLayout list = (LinearLayout) findViewById(R.id.store_purchase_points_list_layout);
		for (int i = 0; i < POINTS.length; i++) {
			// Inflated with list as parent but not attached, so the row gets the list's layout
			// params and is added explicitly below.
			View item = getLayoutInflater().inflate(R.layout.store_puchase_points_item, list, false);
			((TextView) item.findViewById(R.id.store_purchase_point_title_textview)).setText(POINTS[i] + " Q points");
			((TextView) item.findViewById(R.id.store_purchase_point_cost_textview)).setText(PRICES[i]);
			// A final per-iteration copy, so each listener buys its own row's pack rather than
			// reading the changing loop index.
			final int pack = i;
			// The inner layout takes both the click and the highlight colour, not the inflated
			// root.
			items[i] = item.findViewById(R.id.store_purchase_item_main_layout);
			items[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					purchase(pack);
				}
			});
			list.addView(item);
		}
		// Paints the first row, since currentSelected starts at 0.
		showSelection();

		findViewById(R.id.nav_ouya_a_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log("backButton");
				finish();
			}
		});

		findViewById(R.id.nav_ouya_o_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log("purchaseButton");
				// The on-screen O button buys the highlighted pack, the same as the controller
				// key.
				purchase(currentSelected);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log("onStart");
		// Paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log("onStop");
		EasyTracker.getInstance().activityStop(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Both the system back key and KEYCODE_BUTTON_B, which ConsoleHost sends for A, close the
		// store.
		case KeyEvent.KEYCODE_BACK: case KeyEvent.KEYCODE_BUTTON_B:
			finish();
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			// The index stops at the first pack, but the highlight is repainted even when it did
			// not move.
			if (currentSelected > 0)
				currentSelected--;
			showSelection();
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (currentSelected < POINTS.length - 1)
				currentSelected++;
			showSelection();
			return true;
		case KeyEvent.KEYCODE_BUTTON_A:
			// KEYCODE_BUTTON_A is what ConsoleHost sends for O, so O buys the highlighted pack.
			purchase(currentSelected);
			return true;
		// Other keys return false and go on to the default handling.
		default:
			return false;
		}
	}

	private void showSelection() {
		// Repaints every row, so the old highlight is cleared without remembering which row had
		// it.
		for (int i = 0; i < items.length; i++)
			items[i].setBackgroundColor(getResources().getColor(i == currentSelected ? R.color.official_purple : R.color.transparent));
	}

	// asks the console's billing; only a paid purchase adds the points
	private void purchase(final int pack) {
		Log("purchase: " + PRODUCTS[pack]);
		// The result comes back through the listener. The credited amount comes from POINTS[pack],
		// captured here, while the product string reported back goes only to analytics.
		billing.requestPurchase(PRODUCTS[pack], new ConsoleBilling.PurchaseListener() {
			public void onPurchaseResult(String product, boolean paid) {
				if (paid) {
					addQpoints(StorePurchasePoints.this, POINTS[pack]);
					GF.toast(StorePurchasePoints.this, getString(R.string.store_purchase_success_toast), Toast.LENGTH_SHORT);
					mGaTracker.sendEvent(ServerConsts.gA_Store, ServerConsts.gA_StorePurchasePoints, product, null);
				} else {
					// An unpaid result leaves q_points untouched and only tells the player.
					Log(40, "purchase not paid: " + product);
					GF.toast(StorePurchasePoints.this, "The purchase was not made. Your Q points are unchanged.", Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Reads q_points (0 when unset), adds points and commits synchronously, so a read right after
	 * sees the new total; for example, 5 and 20 give 25. The amount is not checked, so a negative
	 * value lowers the count.
	 */
	public static void addQpoints(Context ctx, int points) {
		int current = GF.getSavePref(ctx).getInt("q_points", 0);
		GF.getSavePref(ctx).edit().putInt("q_points", current + points).commit();
	}

	/****************************************************
	 * 
	 * Debug Stuff
	 * 
	 ****************************************************/	
	private void Log(String textToLog) {
		// Default level for this screen's messages; the unpaid purchase case passes its own level.
		Log(20, textToLog);
	}

	private void Log(int type, String textToLog) {
		// Every message carries LOG_TAG and this activity as its context.
		Debug.Log(this, type, LOG_TAG, textToLog);
	}
}
