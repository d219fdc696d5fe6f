/*
 * End-to-end tests that play multiplayer games through ConsoleHost, which hosts the activity
 * stack, sends named keys (optionally from one controller), collects on-screen texts and toasts,
 * and polls conditions with timeouts. TabletClient stands in for a tablet on GamePlay's server
 * socket and counts the messages it receives by header. Each test first sets seen_tut and installs
 * pack 1. Rounds, clocks and sockets run on other threads, so checks wait with waitUntil rather
 * than asserting at once. Several tests end by waiting until GamePlay.port can be bound again, so
 * a later game can bind it.
 */
package com.telmevio.purple_pulsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevio.purple_pulsar.game_setup.CatSelection;
import com.telmevio.purple_pulsar.game_setup.MPlaySelect;
import com.telmevio.purple_pulsar.game_setup.SPlayControllerSelect;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.TabletClient;

import tv.ouya.console.api.OuyaController;

/** Rounds take real time: the pie, the 10 s clock and the sockets run on threads. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerGameTest {
	/**
	 * The application context the app also uses, so preference and database writes made here are
	 * what the screens read.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void installPack() throws Exception {
		GF.getSavePref(ctx).edit().putBoolean("seen_tut", true).commit();
		// One question whose answer is "a" (Alpha) and whose fact is empty; it is installed three
		// times as pack 1 in table capitals, with no icon.
		String[] q = { "Which?", "Alpha", "Bravo", "Charlie", "Delta", "a", "" };
		PackInstaller.install(ctx, 1, "Capitals", "Capital cities", "capitals", null, q, q, q);
	}

	/** What the setup screens hand to GamePlay; a goal of 1000 ends the game with the first right answer. */
	private Intent game(int controllers, int tablets) {
		// PACKS_TO_PLAY is the string "1", the id of the installed pack.
		return new Intent(ctx, GamePlay.class).putExtra(ServerConsts.GAME_SETUP_IS_SINGLE_PLAYER, false)
				.putExtra(ServerConsts.GAME_SETUP_GOAL, 1000).putExtra(ServerConsts.GAME_SETUP_PACKS_TO_PLAY, "1")
				.putExtra(ServerConsts.GAME_SETUP_NUM_CON_PLAYERS, controllers).putExtra(ServerConsts.GAME_SETUP_NUM_TAB_PLAYERS, tablets);
	}

	/** Ann (colour 1) and Bob (colour 13) on the first two controllers. */
	private Intent annAndBob() {
		return game(2, 0).putExtra(ServerConsts.GAME_SETUP_PLAYER_1_NAME, "Ann").putExtra(ServerConsts.GAME_SETUP_PLAYER_1_COLOR, 1)
				.putExtra(ServerConsts.GAME_SETUP_PLAYER_2_NAME, "Bob").putExtra(ServerConsts.GAME_SETUP_PLAYER_2_COLOR, 13);
	}

	/** The controller the stand-in numbers as this player (it numbers devices once for the whole JVM). */
	private static int controller(int player) {
		// Searches device ids 0 to 15 for the one holding this player number; the loop stops at
		// 16, so 16 comes back when none match.
		int device = 0;
		while (OuyaController.getPlayerNumByDeviceId(device) != player && device < 16)
			device++;
		return device;
	}

	private static String text(ConsoleHost host, int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	private static int clock(ConsoleHost host) {
		String shown = text(host, R.id.game_play_countdown_clock_textview);
		// An empty clock reads as 1000, so a wait for the clock to fall below a value stays false
		// until a number is shown.
		return shown.isEmpty() ? 1000 : Integer.parseInt(shown);
	}

	private static int colour(ConsoleHost host, int id) {
		return ((ColorDrawable) host.top().findViewById(id).getBackground()).getColor();
	}

	/** Joins once GamePlay's server listens: it binds its socket on a thread of its own. */
	private static TabletClient join(ConsoleHost host, String device, String name, int colour, String answers) {
		// connect() is retried until it stops throwing IOException; if it never does within 5 s,
		// the assertion fails.
		TabletClient tablet = new TabletClient(device, name, colour, answers);
		assertTrue(host.waitUntil(() -> {
			try {
				tablet.connect();
				return true;
			} catch (IOException e) {
				return false;
			}
		}, 5000));
		return tablet;
	}

	/** GamePlay closes its server socket last when it ends the sessions; a later game binds the same port. */
	private static boolean serverClosed(ConsoleHost host) {
		return host.waitUntil(() -> {
			// Binding succeeds only once GamePlay has let the port go; try-with-resources closes
			// the probe at once so the port is free again.
			try (ServerSocket free = new ServerSocket(GamePlay.port)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		}, 10000);
	}

	@Test
	public void aGameWithControllers() {
		ConsoleHost host = new ConsoleHost(annAndBob());
		// Player numbers here start at 0, so Ann is player 0 and Bob is player 1.
		int ann = controller(0), bob = controller(1);
		// The ready screen lists each player with a round score of 0 and a total of 1000.
		assertEquals(Arrays.asList("Get ready", "Press O when you are ready.", "The round starts when everyone is ready.",
				"Ann", "Round Score: 0", "Total Score: 1000", "Bob", "Round Score: 0", "Total Score: 1000"), host.texts().subList(0, 9));
		host.key("O", ann);
		// With only Ann ready the stats screen stays; Bob's O then starts the round and brings up
		// the question.
		assertEquals("READY", text(host, R.id.stats_player_1_ready_textview));
		assertTrue(host.top().findViewById(R.id.stats_title_textview) != null);
		host.key("O", bob);
		assertTrue(host.top().findViewById(R.id.game_play_question_textview) != null);

		// Ann answers right at a time left of 1xx, Bob wrong later at a time of 2x..9x: as text
		// Bob's time sorts above Ann's, as numbers below it
		assertTrue(host.waitUntil(() -> clock(host) < 190, 30000));
		host.key("Y", ann);
		assertTrue(host.waitUntil(() -> clock(host) < 95, 15000));
		host.key("U", bob);
		// Lock-in bar slots fill in the order players answered: Ann's colour 1 first, then Bob's
		// colour 13.
		assertEquals(GF.getColorResource(ctx, 1), colour(host, R.id.game_play_lockin_bar_pos_1));
		assertEquals(GF.getColorResource(ctx, 13), colour(host, R.id.game_play_lockin_bar_pos_2));

		assertTrue(host.waitUntil(() -> host.top().findViewById(R.id.end_game_winner_name) != null, 30000));
		TextView winner = (TextView) host.top().findViewById(R.id.end_game_winner_name);
		assertEquals("Ann", winner.getText().toString());
		assertEquals(GF.getColorResource(ctx, 1), winner.getCurrentTextColor());
		// After this two-controller game the team work count is 1 and the party count is still 0.
		assertEquals(1, Achievements.getSavePref(ctx).getInt(Achievements.teamWorkAchievement.saveCount, 0));
		assertEquals(0, Achievements.getSavePref(ctx).getInt(Achievements.partyAchievement.saveCount, 0));

		host.key("O", ann);
		// The assertion bounds Ann's round score to the clock window she answered in, 100 to 189;
		// a score of 150, for example, must show as Total Score: 1150.
		int score = Integer.parseInt(text(host, R.id.stats_player_1_score_textview).replace("Round Score: ", ""));
		assertTrue(score >= 100 && score < 190);
		assertEquals("Total Score: " + (1000 + score), text(host, R.id.stats_player_1_total_score_textview));
		// Bob's wrong answer costs 250, taking his 1000 to 750.
		assertEquals(Arrays.asList("Bob", "Round Score: -250", "Total Score: 750"), host.texts().subList(4, 7));
		host.key("MENU");
		assertEquals(Main.class, host.top().getClass());
	}

	@Test
	public void tabletsJoinTheLobbyAndPlayLikeControllerPlayers() throws Exception {
		// A shadow WifiInfo with a set SSID gives the lobby a network name, which the screen shows
		// in quotes.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("Living Room");
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ConsoleHost host = new ConsoleHost(game(0, 9));
		assertEquals("\"Living Room\"", text(host, R.id.wifi_setup_ssid_textview));
		assertEquals("9", text(host, R.id.wifi_setup_waiting_count_textview));
		// The address is not shown until Y asks for it.
		assertFalse(host.texts().contains(GF.getWifiIpAddress(ctx)));
		host.key("Y");
		assertTrue(host.texts().containsAll(Arrays.asList("If asked, enter this address:", GF.getWifiIpAddress(ctx))));

		TabletClient[] tablets = new TabletClient[8];
		// Eight of the nine expected tablets join; only T1 answers A, the right answer, and the
		// waiting count falls from 9 to 1.
		for (int i = 0; i < 8; i++)
			tablets[i] = join(host, "tablet-" + i, "T" + (i + 1), i + 1, i == 0 ? "A" : "B");
		assertTrue(host.waitUntil(() -> text(host, R.id.wifi_setup_waiting_count_textview).equals("1"), 5000));
		// with AsyncTask's queue busy while the tablets ready up, the game-ready broadcast queued
		// behind must still be called off, or it runs for good and holds up the round
		CountDownLatch busy = new CountDownLatch(1);
		// This task holds the serial executor until the latch is released once the question is on
		// screen.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		// U starts the round without the ninth tablet.
		host.key("U");
		assertTrue(host.waitUntil(() -> host.top().findViewById(R.id.game_play_question_textview) != null, 5000));
		busy.countDown();

		assertTrue(host.waitUntil(() -> host.top().findViewById(R.id.end_game_winner_name) != null, 40000));
		TextView winner = (TextView) host.top().findViewById(R.id.end_game_winner_name);
		assertEquals("T1", winner.getText().toString());
		assertEquals(GF.getColorResource(ctx, 1), winner.getCurrentTextColor());
		// Each tablet registered exactly once and received every kind of round message at least
		// once.
		for (TabletClient tablet : tablets) {
			assertEquals(1, tablet.count("reg-response"));
			for (String header : new String[] { "game-ready", "answer-set", "start-round", "display-answers", "show-answer" })
				assertTrue(header, tablet.count(header) > 0);
		}
		// This tablet game unlocks the party achievement, which the two-controller game left at 0.
		assertTrue(Achievements.getSavePref(ctx).getBoolean(Achievements.partyAchievement.saveIsUnlocked, false));
		assertEquals(1, Achievements.getSavePref(ctx).getInt(Achievements.teamWorkAchievement.saveCount, 0));
		// the end of the game ends the sessions; the final scores come after, lest they ask the tablets to get ready
		assertTrue(serverClosed(host));

		host.key("O");
		List<String> texts = host.texts();
		// Each name is followed by its round score and then its total, so T1's scores sit at t1 +
		// 1 and t1 + 2.
		int t1 = texts.indexOf("T1");
		int score = Integer.parseInt(texts.get(t1 + 1).replace("Round Score: ", ""));
		assertTrue(score > 0 && score < 1000);
		assertEquals("Total Score: " + (1000 + score), texts.get(t1 + 2));
		// The seven other tablets each lost 250 from 1000.
		assertEquals(7, Collections.frequency(texts, "Round Score: -250"));
		assertEquals(7, Collections.frequency(texts, "Total Score: 750"));
		host.key("MENU");
		assertEquals(Main.class, host.top().getClass());
	}

	@Test
	public void uInTheLobbyWaitsForOneTabletAndALeavesEndingTheSessions() {
		// Starts on player select with goal 5000 and pack 1.
		ConsoleHost host = new ConsoleHost(new Intent(ctx, MPlaySelect.class).putExtra(ServerConsts.GAME_SETUP_IS_SINGLE_PLAYER, false)
				.putExtra(ServerConsts.GAME_SETUP_GOAL, 5000).putExtra(ServerConsts.GAME_SETUP_PACKS_TO_PLAY, "1"));
		host.key("LEFT");
		host.key("DOWN");
		host.key("RIGHT");
		host.key("U");
		host.key("O");
		// These keys lead to GamePlay's lobby, which waits for 2 tablets.
		assertEquals(GamePlay.class, host.top().getClass());
		// Drains earlier toasts so the next list holds only the refusal to skip.
		host.newToasts();
		host.key("U");
		assertEquals(Arrays.asList("Can't skip, no ones playing yet."), host.newToasts());
		assertEquals("2", text(host, R.id.wifi_setup_waiting_count_textview));
		join(host, "tablet", "Tia", 5, "A");
		assertTrue(host.waitUntil(() -> text(host, R.id.wifi_setup_waiting_count_textview).equals("1"), 5000));
		// A leaves the lobby back to player select and must also end the sessions, freeing the
		// port.
		host.key("A");
		assertEquals(MPlaySelect.class, host.top().getClass());
		assertTrue(serverClosed(host));
	}

	@Test
	public void singlePlayerWithATabletPlaysUnderTheSlotsName() throws Exception {
		// Slot 1 is saved under the name Sam; the tablet below joins with no name and colour 0,
		// yet the scores show Sam.
		GF.saveSPlayGameData(ctx, 1, "Sam", 5, 0, 0);
		ConsoleHost host = new ConsoleHost(new Intent(ctx, SPlayControllerSelect.class).putExtra(ServerConsts.GAME_SETUP_IS_SINGLE_PLAYER, true)
				.putExtra(ServerConsts.GAME_SETUP_SPLAY_SLOT, 1));
		host.key("DOWN");
		host.key("O");
		assertEquals(CatSelection.class, host.top().getClass());
		final GridView grid = (GridView) host.top().findViewById(R.id.game_setup_cat_selection_gridview);
		// The grid fills later, so wait until it shows the one installed pack before U and O
		// choose it.
		assertTrue(host.waitUntil(() -> grid.getChildCount() == 1, 10000));
		host.key("U");
		host.key("O");
		// The lobby waits for one tablet.
		assertEquals("1", text(host, R.id.wifi_setup_waiting_count_textview));

		TabletClient tablet = join(host, "phone", null, 0, "A");
		assertTrue(host.waitUntil(() -> tablet.count("show-answer") > 0, 30000));
		// leaves before the next game-ready, so no round starts after this one
		tablet.close();
		assertTrue(host.waitUntil(() -> host.top().findViewById(R.id.stats_title_textview) != null, 30000));
		assertEquals(1, tablet.count("reg-response"));
		// The slot's saved total_score must have grown, and the stats screen shows it as both the
		// round and the total score, at Level 0.
		JSONObject slot = new JSONObject(GF.loadSPlayGameData(ctx, 1));
		assertTrue(slot.getInt("total_score") > 0);
		assertEquals(Arrays.asList("Level 0", "Sam", "Round Score: " + slot.getInt("total_score"), "Total Score: " + slot.getInt("total_score")),
				host.texts().subList(0, 4));
		// Finishing the activity must also release the server port.
		host.top().finish();
		assertTrue(serverClosed(host));
	}

	@Test
	public void uOnTheReadyScreenBootsTheChosenPlayer() {
		ConsoleHost host = new ConsoleHost(annAndBob());
		int bob = controller(1);
		host.newToasts();
		// U from Bob opens the boot dialog, which lists every player and Back.
		host.key("U", bob);
		assertEquals(GamePlayBootPlayerDialog.class, host.top().getClass());
		assertEquals(Arrays.asList("Remove which player?", "Ann", "Bob", "Back"), host.texts());
		// Choosing row 0 boots Ann and returns to GamePlay.
		host.click("game_play_boot_player_dialog_listview", 0);
		assertEquals(GamePlay.class, host.top().getClass());
		assertEquals(Arrays.asList("Booting Ann"), host.newToasts());

		// Bob is now the only player, so his O alone starts the round.
		host.key("O", bob);
		// an answer before the clock runs counts for nothing
		host.key("Y", bob);
		// Only the first lock-in slot shows, holding Bob.
		assertTrue(host.waitUntil(() -> host.top().findViewById(R.id.game_play_lockin_bar_master_layout).isShown(), 10000));
		assertTrue(host.top().findViewById(R.id.game_play_lockin_bar_pos_1).isShown());
		assertFalse(host.top().findViewById(R.id.game_play_lockin_bar_pos_2).isShown());
		// the round ends with Bob alone on the scores
		assertTrue(host.waitUntil(() -> host.top().findViewById(R.id.stats_title_textview) != null, 30000));
		assertEquals(Arrays.asList("End of round 1", "Bob", "Round Score: -250", "Total Score: 750"), host.texts().subList(0, 4));
		// Bob takes the first row of the scores, and the second row stays hidden.
		assertFalse(host.top().findViewById(R.id.stats_player_2_layout).isShown());
	}

	@Test
	public void theBootListKeepsItsNamesWhenRecreated() {
		// BOOT_BUNDLE carries the names as one comma-separated string; after recreation the list
		// must still have two rows.
		ConsoleHost host = new ConsoleHost(new Intent(ctx, GamePlayBootPlayerDialog.class).putExtra(GamePlayBootPlayerDialog.BOOT_BUNDLE, "Ann,Bob"));
		host.recreate();
		assertEquals(2, ((ListView) host.top().findViewById(R.id.game_play_boot_player_dialog_listview)).getAdapter().getCount());
	}
}
