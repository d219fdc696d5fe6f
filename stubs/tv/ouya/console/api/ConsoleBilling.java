package tv.ouya.console.api;

import android.util.Log;

/**
 * Stand-in for the console's billing service (the console's own library is not served), as
 * StorePurchasePoints uses it: a purchase request under the developer id, answered paid or not.
 * No payment can be made here, so every request is refused and nothing is charged.
 */
public class ConsoleBilling {
	public interface PurchaseListener {
		void onPurchaseResult(String product, boolean paid);
	}

	private final String developerId;
	// stays false: there is no payment here (a test may set it by reflection)
	private boolean paid = false;

	public ConsoleBilling(String developerId) {
		this.developerId = developerId;
	}

	public void requestPurchase(String product, PurchaseListener listener) {
		Log.i("ConsoleBilling", developerId + " " + product + (paid ? ": paid" : ": refused, no payment here"));
		listener.onPurchaseResult(product, paid);
	}
}
