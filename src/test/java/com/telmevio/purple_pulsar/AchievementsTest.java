/*
 * Drives Main and the achievements screen through ConsoleHost, seeding the Achievements save file
 * rather than GF's. One test checks that Y on Main opens a ten-row list whose statuses come from
 * saved flags and counts, and that A or BACK returns to Main. The other steps Team Work's counter
 * across its unlock point, then follows the delayed toasts and the single point it pays.
 */
package com.telmevio.purple_pulsar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
	/**
	 * Moves the main looper's clock forward by ms and runs whatever falls due, so delayed toasts
	 * appear without real waiting.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTenRowsWithSavedStatusAndAOrBackLeaves() {
		ConsoleHost host = new ConsoleHost(Main.class);
		// Seeds three values: two unlock flags and a Smart Guy count of 40. Every other
		// achievement is left empty.
		Achievements.getSavePref(host.top()).edit().putBoolean(Achievements.welcomeAchievement.saveIsUnlocked, true)
				.putInt(Achievements.smartGuyAchievement.saveCount, 40)
				.putBoolean(Achievements.teamWorkAchievement.saveIsUnlocked, true).commit();
		host.key("Y");
		ViewGroup list = (ViewGroup) host.top().findViewById(R.id.achievements_activity_main_layout);
		String[] names = { "Welcome", "Level 1", "Level 5", "Level 10", "Level 20", "Level 50", "Party", "Dedication", "Smart Guy", "Team Work" };
		// A saved flag shows Unlocked, and a count shows n of its target. An empty achievement
		// shows Not unlocked, or 0 of its target, as with Dedication's 0 of 1024.
		String[] statuses = { "Unlocked", "Not unlocked", "Not unlocked", "Not unlocked", "Not unlocked", "Not unlocked", "Not unlocked",
				"0 of 1024", "40 of 256", "Unlocked" };
		assertEquals(10, list.getChildCount());
		for (int i = 0; i < 10; i++) {
			assertEquals(names[i], text(list.getChildAt(i), R.id.achievements_lisview_name_textview));
			assertEquals(statuses[i], text(list.getChildAt(i), R.id.achievements_lisview_status_textview));
		}
		assertEquals("- Score in 256 single player rounds.", text(list.getChildAt(8), R.id.achievements_lisview_desc_textview));

		// ConsoleHost sends A as KEYCODE_BUTTON_B.
		host.key("A");
		assertEquals(Main.class, host.top().getClass());
		host.key("Y");
		host.key("BACK");
		assertEquals(Main.class, host.top().getClass());
	}

	@Test
	public void reachingTheThresholdUnlocksOnceWithNameThenPoints() {
		ConsoleHost host = new ConsoleHost(Main.class);
		Context c = host.top();
		Achievements.getSavePref(c).edit().putInt(Achievements.teamWorkAchievement.saveCount, 30).commit();
		GF.getSavePref(c).edit().putInt("q_points", 5).commit();

		// Going from 30 to 31 stays short of the unlock point: no toast after five seconds, and
		// q_points is still 5.
		Achievements.teamWorkAchievement.incrementCount(c);
		idle(5000);
		assertEquals(Collections.emptyList(), host.newToasts());
		assertEquals(5, GF.getSavePref(c).getInt("q_points", 0));

		Achievements.teamWorkAchievement.incrementCount(c);
		// The point is credited during the call, before any idling; only the toasts wait.
		assertEquals(6, GF.getSavePref(c).getInt("q_points", 0));
		idle(500);
		// The name toast comes after 500 ms, and the points toast about four seconds later.
		assertEquals(Arrays.asList("Team Work\nAchievement unlocked!"), host.newToasts());
		idle(4000);
		assertEquals(Arrays.asList("You earned 1 Q points."), host.newToasts());

		// Once unlocked, a further increment pays nothing and the stored count stays at 32.
		Achievements.teamWorkAchievement.incrementCount(c);
		idle(5000);
		assertEquals(Collections.emptyList(), host.newToasts());
		assertEquals(6, GF.getSavePref(c).getInt("q_points", 0));
		assertEquals(32, Achievements.getSavePref(c).getInt(Achievements.teamWorkAchievement.saveCount, 0));
	}
}
