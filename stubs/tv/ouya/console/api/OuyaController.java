package tv.ouya.console.api;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the console's controller API (the console's own library is not served). Each input
 * device becomes the next player number, 0 to 3, in the order its first key arrives.
 */
public class OuyaController {
	public static final int BUTTON_O = KeyEvent.KEYCODE_BUTTON_A;
	public static final int BUTTON_A = KeyEvent.KEYCODE_BUTTON_B;

	private static final int MAX_CONTROLLERS = 4;
	private static final List<Integer> devices = new ArrayList<Integer>();

	public static void init(Context context) {
	}

	/**
	 * Player number of the controller with this device id, or -1 when four others are taken.
	 */
	public static synchronized int getPlayerNumByDeviceId(int deviceId) {
		int player = devices.indexOf(deviceId);
		if (player == -1 && devices.size() < MAX_CONTROLLERS) {
			devices.add(deviceId);
			player = devices.size() - 1;
		}
		return player;
	}
}
