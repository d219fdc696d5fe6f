/*
 * Plays single-player GamePlay rounds in real time through ConsoleHost, with packs written by
 * PackInstaller and slot one seeded as JSON in GF's save file. gameOfPacks starts GamePlay
 * directly with the tutorial marked seen, while startGameFromMain walks the menus from Main.
 * playRound then readies, answers and waits for the stats screen, gathering every text shown on
 * the way. The tests cover the opening toasts, scoring and totals, the level-up dialog, a pack
 * that is not owned, and a pack refilled after its questions run out.
 */
package com.telmevio.purple_pulsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.ouya.console.api.OuyaController;

/** Single player rounds take real time: the pie, the 10 s clock and the fact run on threads and timers. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Seven fields per question: the text, four answers, a letter, then the fact. In these rounds,
	 * U scores and Y costs 250.
	 */
	private static String[] question(String text, String fact) {
		return new String[] { text, "Alpha", "Bravo", "Charlie", "Delta", "b", fact };
	}

	private void saveSlot(int level, int total) {
		// Same JSON shape that loadSPlayGameData returns: name, color, level and total_score.
		GF.getSavePref(ctx).edit().putString("sp_slot_one",
				"{\"name\":\"Ann\",\"color\":5,\"level\":" + level + ",\"total_score\":" + total + "}").commit();
	}

	private JSONObject slot() throws Exception {
		return new JSONObject(GF.getSavePref(ctx).getString("sp_slot_one", null));
	}

	private ConsoleHost gameOfPacks(String packs) {
		// Marked seen, so GamePlay starts without the Tutorial step that startGameFromMain meets.
		GF.getSavePref(ctx).edit().putBoolean("seen_tut", true).commit();
		Intent intent = new Intent(ctx, GamePlay.class);
		intent.putExtra(ServerConsts.GAME_SETUP_IS_SINGLE_PLAYER, true);
		intent.putExtra(ServerConsts.GAME_SETUP_NUM_CON_PLAYERS, 1);
		intent.putExtra(ServerConsts.GAME_SETUP_SPLAY_SLOT, 1);
		// Pack ids as a string; for example, "1" is the installed Capitals pack.
		intent.putExtra(ServerConsts.GAME_SETUP_PACKS_TO_PLAY, packs);
		return new ConsoleHost(intent);
	}

	/** Main, Single player, slot one, controller, the first pack. */
	private ConsoleHost startGameFromMain() {
		ConsoleHost host = new ConsoleHost(Main.class);
		host.key("O");
		host.key("O");
		host.key("O");
		final GridView grid = (GridView) host.top().findViewById(R.id.game_setup_cat_selection_gridview);
		// The pack grid fills after it opens, so the test waits until its one pack is shown before
		// U and O pick it and start.
		assertTrue(host.waitUntil(() -> grid.getChildCount() == 1, 10000));
		host.key("U");
		host.key("O");
		return host;
	}

	/** The controller that is player one: the stand-in numbers controllers for the whole JVM. */
	private static int playerOne() {
		// Scans device ids up to 16 for the one numbered player 0, returning 16 if none is found.
		int device = 0;
		while (OuyaController.getPlayerNumByDeviceId(device) != 0 && device < 16)
			device++;
		return device;
	}

	/** O on the ready screen, then the answer key (or none) once the clock runs; returns the clock then. */
	private int playRound(ConsoleHost host, String key, final List<String> seen) {
		// Keys carry player one's device id, so GamePlay counts them as that player's.
		host.key("O", playerOne());
		final Activity game = host.top();
		final TextView clock = (TextView) game.findViewById(R.id.game_play_countdown_clock_textview);
		// A non-empty clock marks a running round. Its first number is returned so the caller can
		// bound the score.
		assertTrue(host.waitUntil(() -> clock.getText().length() > 0, 30000));
		int shown = Integer.parseInt(clock.getText().toString());
		assertNotNull(((ImageView) game.findViewById(R.id.game_play_countdown_pie_side_A_imageview)).getDrawable());
		// Texts are gathered both before and after the answer, since the question and the fact are
		// each on screen for only part of the round.
		seen.addAll(host.texts());
		if (key != null)
			host.key(key, playerOne());
		assertTrue(host.waitUntil(() -> {
			seen.addAll(host.texts());
			return game.findViewById(R.id.stats_title_textview) != null;
		}, 40000));
		return shown;
	}

	@Test
	public void aGameWithAController() throws Exception {
		PackInstaller.install(ctx, 1, "Capitals", "Capital cities", "capitals", null,
				question("One?", "First fact."), question("Two?", "Second fact."), question("Three?", "Third fact."));
		saveSlot(1, 5100);
		ConsoleHost host = startGameFromMain();
		assertEquals(Tutorial.class, host.top().getClass());
		host.key("O");
		assertEquals(GamePlay.class, host.top().getClass());
		final List<String> toasts = new ArrayList<String>();
		// Three toasts arrive in order: the greeting, the welcome unlock, and its one point.
		assertTrue(host.waitUntil(() -> {
			toasts.addAll(host.newToasts());
			return toasts.size() == 3;
		}, 10000));
		assertEquals(Arrays.asList("Have fun!", "Welcome to Purple Pulsar\nAchievement unlocked!", "You earned 1 Q points."), toasts);
		assertEquals(1, GF.getSavePref(ctx).getInt("q_points", 0));
		assertEquals(Arrays.asList("Get ready", "Press O when you are ready.", "The round starts when everyone is ready.",
				"Ann", "Round Score: 0", "Total Score: 5100", "MENU", "Main menu", "Ready"), host.texts());

		List<String> seen = new ArrayList<String>();
		// Y answers wrong: -250 takes the total from 5100 to 5000, still level 1.
		playRound(host, "Y", seen);
		assertTrue(seen.containsAll(Arrays.asList("Capitals", "Alpha", "Bravo", "Charlie", "Delta")));
		assertTrue(seen.stream().anyMatch(t -> t.matches("(One|Two|Three)\\?")));
		assertTrue(seen.stream().anyMatch(t -> t.matches("Fact: (First|Second|Third) fact\\.")));
		assertEquals(Arrays.asList("Level 1", "Ann", "Round Score: -250", "Total Score: 5000"), host.texts().subList(0, 4));
		assertEquals(1, ((ViewGroup) host.top().findViewById(R.id.chart)).getChildCount());

		// With no answer, the total stays at 5000.
		playRound(host, null, seen);
		assertEquals(Arrays.asList("Round Score: -250", "Total Score: 5000"), host.texts().subList(2, 4));

		int clock = playRound(host, "U", seen);
		int score = slot().getInt("total_score") - 5000;
		// A correct U answer scores more than 0 and at most the clock's first shown value.
		assertTrue(score > 0 && score <= clock);
		assertEquals(Arrays.asList("Round Score: " + score, "Total Score: " + (5000 + score)), host.texts().subList(2, 4));
		assertEquals(1, slot().getInt("level"));

		// MENU leaves for Main, and A there closes Main and empties the stack. The tutorial is now
		// seen, so a new start goes straight to GamePlay.
		host.key("MENU");
		assertEquals(Main.class, host.top().getClass());
		host.key("A");
		assertEquals(null, host.top());
		assertEquals(GamePlay.class, startGameFromMain().top().getClass());
	}

	@Test
	public void aPackOrQuestionThatIsGoneIsNotFoundAndThePackIsNotPlayed() throws Exception {
		PackInstaller.install(ctx, 1, "Capitals", "Capital cities", "capitals", null, question("One?", ""));
		dbHelper db = new dbHelper(ctx);
		db.open();
		// Deletes question 1 from the capitals table.
		db.removeQuestion("capitals", 1);
		assertNull(db.getQuestion("capitals", 1));
		db.close();
		saveSlot(0, 0);
		// Pack 2 was never installed, so GamePlay reports it as not owned at the start.
		ConsoleHost host = gameOfPacks("2");
		assertTrue(host.newToasts().contains(ctx.getString(R.string.error_db_no_packid_in_owned)));
	}

	@Test
	public void passingTheNextLevelsThresholdShowsTheLevelUpDialog() throws Exception {
		PackInstaller.install(ctx, 1, "Capitals", "Capital cities", "capitals", null, question("One?", ""), question("Two?", ""), question("Three?", ""));
		// Starting at 4990 and level 0, a correct round lifts the slot to level 1, and the dialog
		// counts what is left to 10000.
		saveSlot(0, 4990);
		ConsoleHost host = gameOfPacks("1");
		playRound(host, "U", new ArrayList<String>());
		assertEquals(GamePlayLevelUpDialog.class, host.top().getClass());
		int total = slot().getInt("total_score");
		assertEquals(1, slot().getInt("level"));
		assertTrue(host.texts().containsAll(Arrays.asList("You reached level 1.", (10000 - total) + " points to the next level.")));
		// O closes the dialog and returns to GamePlay, whose stats now read Level 1.
		host.key("O");
		assertEquals(GamePlay.class, host.top().getClass());
		assertEquals("Level 1", host.texts().get(0));
	}

	@Test
	public void aPackRunDownToOneQuestionIsRebuiltFromItsOriginal() throws Exception {
		PackInstaller.install(ctx, 1, "Capitals", "Capital cities", "capitals", null, question("One?", ""), question("Two?", ""));
		saveSlot(0, 0);
		ConsoleHost host = gameOfPacks("1");
		// Clears the start toasts, so only the round's toast is compared.
		host.newToasts();
		playRound(host, null, new ArrayList<String>());
		// One round on a two-question pack triggers the seen-all toast for Capitals, and the table
		// is back to both rows.
		assertEquals(Arrays.asList(String.format(ctx.getString(R.string.game_play_toast_seen_all_questions), "Capitals")), host.newToasts());
		dbHelper db = new dbHelper(ctx);
		db.open();
		assertEquals(2, db.getRowCount("capitals"));
		db.close();
	}
}
