package com.telmevio.purple_pulsar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.TabletClient;

/**
 * The start: launches SplashScreen in the host and plays the steps given in -Dsteps, e.g.
 * "wait:3 DOWN O wait:2". A step is a controller key (O, A, U, Y, UP, DOWN, LEFT, RIGHT, MENU,
 * BACK, L1, R1; KEY@N sends it from controller N), text:WORD (typed into the focused field), touch
 * (a tap on the screen's root view), touch:ID (a tap on the view with that id name), click:ID or
 * click:ID:N (clicks the view with that id; in a grid or list, its item N),
 * tablet:NAME:COLOUR[:ANSWERS] (a stand-in tablet joins the WiFi lobby; NAME "-" for a single
 * player's tablet, ANSWERS its letters in turn), leave (the tablets leave) or wait:SECONDS. As
 * input, -Dpack=capitals installs that pack of stubs/store first (capitals:1 with question 1
 * alone), -Dslot=NAME:LEVEL:POINTS fills save slot one and -Dwifi=NETWORK puts the console on that
 * WiFi network at this machine's address, where the stand-in tablets join. After each step it
 * prints the foreground screen's texts and new toasts and writes target/screens/NN-step.png. Not a
 * test: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void run() throws Exception {
		String packs = System.getProperty("pack", "");
		for (String pack : packs.isEmpty() ? new String[0] : packs.split(","))
			installStorePack(pack.split(":")[0], pack.contains(":") ? Integer.parseInt(pack.split(":")[1]) : 0);
		String[] slot = System.getProperty("slot", "").split(":");
		if (slot.length == 3)
			GF.getSavePref(RuntimeEnvironment.getApplication()).edit().putString("sp_slot_one", new JSONObject().put("name", slot[0])
					.put("color", 1).put("level", Integer.parseInt(slot[1])).put("total_score", Integer.parseInt(slot[2])).toString()).commit();
		String network = System.getProperty("wifi", "");
		if (!network.isEmpty()) {
			WifiInfo wifi = ShadowWifiInfo.newInstance();
			shadowOf(wifi).setSSID(network.replace('_', ' '));
			shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
			shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		}
		ConsoleHost host = new ConsoleHost(SplashScreen.class);
		show(host, 0, "start");
		String steps = System.getProperty("steps", "wait:3").trim();
		List<TabletClient> tablets = new ArrayList<TabletClient>();
		int n = 1;
		for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
			if (step.startsWith("wait:"))
				host.waitFor((long) (Double.parseDouble(step.substring(5)) * 1000));
			else if (step.startsWith("touch"))
				host.touch(step.startsWith("touch:") ? step.substring(6) : null);
			else if (step.startsWith("text:"))
				host.type(step.substring(5).replace('_', ' '));
			else if (step.startsWith("click:"))
				host.click(step.split(":")[1], step.split(":").length > 2 ? Integer.parseInt(step.split(":")[2]) : 0);
			else if (step.startsWith("tablet:")) {
				String[] t = (step + ":-").split(":");
				tablets.add(new TabletClient("tablet-" + n, t[1].equals("-") ? null : t[1], Integer.parseInt(t[2]), t[3].equals("-") ? null : t[3]));
				tablets.get(tablets.size() - 1).connect();
			} else if (step.equals("leave")) {
				for (TabletClient tablet : tablets)
					tablet.close();
			} else if (step.contains("@"))
				host.key(step.substring(0, step.indexOf('@')), Integer.parseInt(step.substring(step.indexOf('@') + 1)));
			else
				host.key(step);
			show(host, n++, step);
		}
	}

	/** -Dpack=TABLE[:ID][,...]: that pack of stubs/store (only question ID) is installed first, as the store would. */
	private static void installStorePack(String table, int only) throws Exception {
		JSONArray index = new JSONObject(read("stubs/store/packs.json")).getJSONArray("index");
		for (int i = 0; i < index.length(); i++) {
			JSONObject pack = index.getJSONObject(i);
			if (!pack.getString("table_name").equals(table))
				continue;
			JSONArray list = new JSONArray(read("stubs/store/questions/" + table + ".json"));
			List<String[]> questions = new ArrayList<String[]>();
			for (int j = 0; j < list.length(); j++) {
				JSONObject q = list.getJSONObject(j);
				if (only == 0 || q.getInt("id") == only)
					questions.add(new String[] { q.getString("question"), q.getString("answerA"), q.getString("answerB"),
							q.getString("answerC"), q.getString("answerD"), q.getString("answer"), q.getString("fact") });
			}
			byte[] icon = Files.readAllBytes(Paths.get("stubs/store/icons/" + pack.getString("icon_uri")));
			PackInstaller.install(RuntimeEnvironment.getApplication(), pack.getInt("pack_id"), pack.getString("title"),
					pack.getString("quick_description"), table, BitmapFactory.decodeByteArray(icon, 0, icon.length), questions.toArray(new String[0][]));
		}
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	private static void show(ConsoleHost host, int n, String step) throws Exception {
		host.follow();
		File file = new File(String.format("target/screens/%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9.@]", "_")));
		Activity drawn = host.top();
		try {
			if (drawn != null)
				host.screenshot(file);
		} catch (RuntimeException ex) {
			// the activity went away while it was drawn (SplashScreen recycles its logo as it
			// starts Main, on its own thread): draw what took its place
			host.follow();
			if (host.top() == drawn)
				throw ex;
			host.screenshot(file);
		}
		String name = host.top() == null ? "(no activity)" : host.top().getClass().getSimpleName();
		System.out.println("== " + n + " " + step + ": " + name);
		System.out.println("   texts: " + host.texts());
		for (String toast : host.newToasts())
			System.out.println("   toast: " + toast);
	}
}
