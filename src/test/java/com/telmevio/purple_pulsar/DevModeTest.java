/*
 * Checks the two ways Main opens DevMode, both needing the settings item highlighted by three DOWN
 * presses, and that DevMode's controls change GF's save file. The Config annotation fixes the
 * screen at 960 by 540 dp, landscape. keys sends each space-separated key through ConsoleHost,
 * which also follows any activity started or finished.
 */
package com.telmevio.purple_pulsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class DevModeTest {
	private static void keys(ConsoleHost host, String keys) {
		for (String k : keys.split(" "))
			host.key(k);
	}

	@Test
	public void sevenTouchesWithSettingsOpenItAndEachControlDoesItsWork() {
		ConsoleHost host = new ConsoleHost(Main.class);
		SharedPreferences save = GF.getSavePref(host.top());
		// Non-zero values, so the reset buttons visibly set them back to 0 and remove the owned
		// list.
		save.edit().putLong("last_index_update", 99).putLong("store_index_timestamp", 99).putString("purchased_packs", "1,2")
				.putInt("q_points", 3).commit();
		keys(host, "DOWN DOWN DOWN");
		// Six taps on Main's root view leave Main in place; the seventh opens DevMode.
		for (int i = 0; i < 6; i++)
			host.touch(null);
		assertEquals(Main.class, host.top().getClass());
		host.touch(null);
		assertEquals(DevMode.class, host.top().getClass());

		host.touch("dev_reset_index");
		host.touch("dev_reset_store_index");
		host.touch("dev_clear_owned");
		assertEquals(0, save.getLong("last_index_update", -1));
		assertEquals(0, save.getLong("store_index_timestamp", -1));
		assertFalse(save.contains("purchased_packs"));

		host.touch("dev_add_q_point");
		host.touch("dev_add_q_point");
		host.touch("dev_remove_q_point");
		// 3 + 1 + 1 - 1 gives 4.
		assertEquals(4, save.getInt("q_points", 0));

		// The test toast shows the same two toasts as a real unlock, but q_points stays at 4.
		host.touch("dev_achv_toast");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(Arrays.asList("Test Achievement Toast\nAchievement unlocked!"), host.newToasts());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(Arrays.asList("You earned 1 Q points."), host.newToasts());
		assertEquals(4, save.getInt("q_points", 0));

		// Each tap flips debugConsoleEnabled in the save file.
		host.touch("dev_debug_console_checkbox");
		assertTrue(save.getBoolean("debugConsoleEnabled", false));
		host.touch("dev_debug_console_checkbox");
		assertFalse(save.getBoolean("debugConsoleEnabled", true));

		host.key("A");
		assertEquals(Main.class, host.top().getClass());
	}

	@Test
	public void keySequenceWithSettingsOpensItAndBackLeaves() {
		ConsoleHost host = new ConsoleHost(Main.class);
		keys(host, "DOWN DOWN DOWN L1 R1 L1 R1 U A Y O");
		assertEquals(DevMode.class, host.top().getClass());
		host.key("BACK");
		assertEquals(Main.class, host.top().getClass());
	}

	@Test
	public void sequenceOffSettingsLeavesOToSelectAndADpadKeyBreaksIt() {
		ConsoleHost host = new ConsoleHost(Main.class);
		// Without the three DOWN presses the sequence opens nothing. The final O acts as an
		// ordinary select, which with no packs installed gives main_no_packs_toast.
		keys(host, "L1 R1 L1 R1 U A Y O");
		assertEquals(Main.class, host.top().getClass());
		assertEquals(Arrays.asList(host.top().getString(R.string.main_no_packs_toast)), host.newToasts());

		// LEFT breaks the sequence, so the later A (KEYCODE_BUTTON_B) is handled as back. Main
		// then finishes and leaves the stack empty.
		keys(host, "DOWN DOWN DOWN L1 R1 L1 R1 LEFT U A");
		assertNull(host.top());
	}
}
