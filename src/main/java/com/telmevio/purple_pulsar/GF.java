package com.telmevio.purple_pulsar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Global functions shared by every screen. All static. Nothing here logs through Debug, because
 * Debug.Log reads getSavePref on every line.
 */
public class GF {
	public static final int FONT_METRO = 1;

	private static final String SAVE_FILE = "Save";
	private static Typeface metroFont;

	/**
	 * The one private save file for points, packs, the store index, the tutorial, the single
	 * player slots and the debug flags. Achievements keeps its own.
	 */
	public static SharedPreferences getSavePref(Context ctx) {
		return ctx.getSharedPreferences(SAVE_FILE, Context.MODE_PRIVATE);
	}

	public static void toast(Context ctx, String text, int duration) {
		View layout = LayoutInflater.from(ctx).inflate(R.layout.toast, null);
		((TextView) layout.findViewById(R.id.toast_text)).setText(text);

		Toast toast = new Toast(ctx);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		// read the size first, then decode at the largest power of two that still fills the request
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int inSampleSize = 1;
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth)
			inSampleSize *= 2;

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Reads a PNG saved with openFileOutput. A pack without an icon ("null") or a missing file
	 * gets the default pack icon.
	 */
	public static Bitmap loadLocalImage(Context ctx, String fileName) {
		Bitmap bitmap = null;
		if (fileName != null && !fileName.equals("null")) {
			try {
				InputStream is = ctx.openFileInput(fileName);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				bitmap = null;
			}
		}
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_pack_icon);
		return bitmap;
	}

	/**
	 * Decodes the store index body. A body that is not base64 gives an empty string.
	 */
	public static String decodeBase64(Context ctx, String encoded) {
		try {
			return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * Colour value of R.color.color_n: n is a player's swatch 1..24, 0 an unused slot.
	 */
	public static int getColorResource(Context ctx, int colorNumber) {
		Resources res = ctx.getResources();
		return res.getColor(res.getIdentifier("color_" + colorNumber, "color", ctx.getPackageName()));
	}

	public static void updateTextView(Context ctx, TextView textView, String text, int colorNumber) {
		textView.setText(text);
		textView.setTextColor(getColorResource(ctx, colorNumber));
	}

	private static String slotKey(int slot) {
		switch (slot) {
		case 1:
			return ServerConsts.Save.sPlaySlotOneSaveFile;
		case 2:
			return ServerConsts.Save.sPlaySlotTwoSaveFile;
		default:
			return ServerConsts.Save.sPlaySlotThreeSaveFile;
		}
	}

	/**
	 * The slot's JSON ({name, color, level, total_score}); "{}" for an empty slot.
	 */
	public static String loadSPlayGameData(Context ctx, int slot) {
		return getSavePref(ctx).getString(slotKey(slot), "{}");
	}

	/**
	 * Saves a slot. A null name and a colour of -1 keep the ones already stored.
	 */
	public static void saveSPlayGameData(Context ctx, int slot, String name, int color, int level, int totalScore) {
		try {
			JSONObject stored = new JSONObject(loadSPlayGameData(ctx, slot));
			JSONObject data = new JSONObject();
			data.put(ServerConsts.sPlayJSON_Name, name != null ? name : stored.optString(ServerConsts.sPlayJSON_Name, ""));
			data.put(ServerConsts.sPlayJSON_Color, color != -1 ? color : stored.optInt(ServerConsts.sPlayJSON_Color, 1));
			data.put(ServerConsts.sPlayJSON_Level, level);
			data.put(ServerConsts.sPlayJSON_TotalScore, totalScore);
			getSavePref(ctx).edit().putString(slotKey(slot), data.toString()).commit();
		} catch (JSONException e) {
			android.util.Log.e("GF", "saveSPlayGameData: " + e.getMessage());
		}
	}

	/**
	 * Removes odd chars from pack text: escaped quotes lose their backslash, control characters
	 * become spaces.
	 */
	public static String cleanText(String text) {
		if (text == null)
			return "";
		return text.replace("\\'", "'").replace("\\\"", "\"").replaceAll("[\\p{Cntrl}\uFFFD]", " ").trim();
	}

	public static void changeFont(TextView textView, int font) {
		if (font != FONT_METRO)
			return;
		if (metroFont == null)
			metroFont = Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/metro.ttf");
		textView.setTypeface(metroFont);
	}

	/**
	 * Dotted IPv4 address of the WiFi connection, "0.0.0.0" without one.
	 */
	public static String getWifiIpAddress(Context ctx) {
		WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
