/*
 * Tests that walk the multiplayer setup screens in order: the goal screen, pack selection, player
 * select, then one register screen per controller player, ending in GamePlay. They check the
 * extras each screen hands to the next, which option is highlighted (by background or by the
 * swatch drawable), refusals shown as toasts, and that choices survive recreation and BACK. Each
 * test starts with seen_tut set and one question installed as pack 1. markedAfter presses keys and
 * then finds the marked colour swatch.
 */
package com.telmevio.purple_pulsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmevio.purple_pulsar.game_setup.CatSelection;
import com.telmevio.purple_pulsar.game_setup.MPlay1Register;
import com.telmevio.purple_pulsar.game_setup.MPlay2Register;
import com.telmevio.purple_pulsar.game_setup.MPlay3Register;
import com.telmevio.purple_pulsar.game_setup.MPlay4Register;
import com.telmevio.purple_pulsar.game_setup.MPlayGoal;
import com.telmevio.purple_pulsar.game_setup.MPlaySelect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerSetupTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void installPack() throws Exception {
		// Same start as the game tests: seen_tut is set and one question is installed as pack 1.
		GF.getSavePref(ctx).edit().putBoolean("seen_tut", true).commit();
		PackInstaller.install(ctx, 1, "Capitals", "Capital cities", "capitals", null,
				new String[] { "One?", "Alpha", "Bravo", "Charlie", "Delta", "a", "" });
	}

	/** What the goal and pack screens hand on to the player screens. */
	private Intent setup(Class<?> screen) {
		return new Intent(ctx, screen).putExtra(ServerConsts.GAME_SETUP_IS_SINGLE_PLAYER, false)
				.putExtra(ServerConsts.GAME_SETUP_GOAL, 5000).putExtra(ServerConsts.GAME_SETUP_PACKS_TO_PLAY, "1");
	}

	private Bundle extras(ConsoleHost host) {
		return host.top().getIntent().getExtras();
	}

	/** The colour swatch that shows the selection mark after these keys, or 0. */
	private int markedAfter(ConsoleHost host, String keys) {
		// Keys are space-separated and empty pieces are skipped, so "" presses nothing and only
		// reads the mark.
		for (String key : keys.split(" "))
			if (!key.isEmpty())
				host.key(key);
		// Swatches are found by the names player_setup_color_1 to _24; the marked one is the first
		// whose ImageView has a drawable.
		for (int n = 1; n <= 24; n++)
			if (((ImageView) host.top().findViewById(ctx.getResources().getIdentifier("player_setup_color_" + n, "id", ctx.getPackageName()))).getDrawable() != null)
				return n;
		return 0;
	}

	@Test
	public void goalOffersThreeLengthsAndHandsItsPointsThroughThePacksToThePlayers() {
		// DOWN then O from the main menu opens the goal screen.
		ConsoleHost host = new ConsoleHost(Main.class);
		host.key("DOWN");
		host.key("O");
		assertEquals(MPlayGoal.class, host.top().getClass());
		assertTrue(host.texts().containsAll(Arrays.asList("Short", "5000 points", "Medium", "10000 points", "Long", "20000 points")));
		// The highlighted length is the one whose layout has a background, and Short starts
		// highlighted.
		assertNotNull(host.top().findViewById(R.id.game_setup_goal_short_layout).getBackground());
		host.key("DOWN");
		host.key("DOWN");
		host.key("DOWN");
		assertNull(host.top().findViewById(R.id.game_setup_goal_short_layout).getBackground());
		assertNotNull(host.top().findViewById(R.id.game_setup_goal_long_layout).getBackground());

		// Long's 20000 is put in the extras of the pack screen and passed on unchanged to player
		// select.
		host.key("O");
		assertEquals(CatSelection.class, host.top().getClass());
		assertEquals(20000, extras(host).getInt(ServerConsts.GAME_SETUP_GOAL));
		final GridView grid = (GridView) host.top().findViewById(R.id.game_setup_cat_selection_gridview);
		// Wait for the grid to show the one pack before U chooses it and O goes on.
		assertTrue(host.waitUntil(() -> grid.getChildCount() == 1, 10000));
		host.key("U");
		host.key("O");
		assertEquals(MPlaySelect.class, host.top().getClass());
		assertEquals(20000, extras(host).getInt(ServerConsts.GAME_SETUP_GOAL));
		assertEquals("1", extras(host).getString(ServerConsts.GAME_SETUP_PACKS_TO_PLAY));
	}

	@Test
	public void playersAreChosenWithDpadAndUAndNoneOrMoreThanTwelveAreRefused() {
		ConsoleHost host = new ConsoleHost(setup(MPlaySelect.class));
		host.newToasts();
		// O with nobody chosen is refused.
		host.key("O");
		assertEquals(Arrays.asList("Choose at least one player."), host.newToasts());

		host.key("RIGHT");
		host.key("RIGHT");
		host.key("U");
		host.key("DOWN");
		host.key("DOWN");
		host.key("U");
		assertNull(host.top().findViewById(R.id.game_setup_player_select_controllers_0_textview).getBackground());
		assertNotNull(host.top().findViewById(R.id.game_setup_player_select_controllers_3_textview).getBackground());
		// The chosen total is more than 12, so it is refused and the screen stays.
		host.key("O");
		assertEquals(Arrays.asList("At most 12 players can play."), host.newToasts());
		assertEquals(MPlaySelect.class, host.top().getClass());

		// LEFT and U settle on 3 controllers and 9 tablets, 12 in all, which is accepted and
		// handed on together with the goal.
		host.key("LEFT");
		host.key("U");
		host.key("O");
		assertEquals(MPlay1Register.class, host.top().getClass());
		assertEquals(3, extras(host).getInt(ServerConsts.GAME_SETUP_NUM_CON_PLAYERS));
		assertEquals(9, extras(host).getInt(ServerConsts.GAME_SETUP_NUM_TAB_PLAYERS));
		assertEquals(5000, extras(host).getInt(ServerConsts.GAME_SETUP_GOAL));
	}

	@Test
	public void eachControllerPlayerTakesANameAndAColourTheOthersHaveNotTaken() {
		ConsoleHost host = new ConsoleHost(setup(MPlay1Register.class).putExtra(ServerConsts.GAME_SETUP_NUM_CON_PLAYERS, 4));
		assertEquals("Player 1 Setup", host.texts().get(0));
		host.type("Ann");
		// Ann's mark starts on 1, and RIGHT moves it to 2, so 2 is taken for the players after
		// her.
		host.key("RIGHT");
		host.key("O");

		assertEquals(MPlay2Register.class, host.top().getClass());
		assertFalse(host.top().findViewById(R.id.player_setup_color_2).isEnabled());
		host.type("Bob");
		// With 2 taken, Bob's RIGHT from 1 skips over it to 3.
		host.key("RIGHT");
		host.key("O");

		assertEquals(MPlay3Register.class, host.top().getClass());
		assertFalse(host.top().findViewById(R.id.player_setup_color_2).isEnabled());
		assertFalse(host.top().findViewById(R.id.player_setup_color_3).isEnabled());
		host.type("Cid");
		// Cid's RIGHT skips the taken 2 and 3 and lands on 4.
		host.key("RIGHT");
		host.key("O");

		assertEquals(MPlay4Register.class, host.top().getClass());
		for (int id : new int[] { R.id.player_setup_color_2, R.id.player_setup_color_3, R.id.player_setup_color_4 })
			assertFalse(host.top().findViewById(id).isEnabled());
		// Dan's mark starts on 1, the only free swatch among the first four, so he takes it
		// without moving.
		assertTrue(host.top().findViewById(R.id.player_setup_color_1).isEnabled());
		host.type("Dan");
		host.key("O");

		// GamePlay shows each name in the colour that player took, each with a 1000 total.
		assertEquals(GamePlay.class, host.top().getClass());
		String[] names = { "Ann", "Bob", "Cid", "Dan" };
		int[] colours = { 2, 3, 4, 1 };
		int[] nameViews = { R.id.stats_player_1_name_textview, R.id.stats_player_2_name_textview,
				R.id.stats_player_3_name_textview, R.id.stats_player_4_name_textview };
		for (int i = 0; i < 4; i++) {
			TextView name = (TextView) host.top().findViewById(nameViews[i]);
			assertEquals(names[i], name.getText().toString());
			assertEquals(GF.getColorResource(ctx, colours[i]), name.getCurrentTextColor());
		}
		assertEquals(4, host.texts().stream().filter(t -> t.equals("Total Score: 1000")).count());
	}

	@Test
	public void goalAndPlayerCountGoOnAfterTheSystemRecreatesThem() {
		final ConsoleHost host = new ConsoleHost(new Intent(ctx, MPlayGoal.class).putExtra(ServerConsts.GAME_SETUP_IS_SINGLE_PLAYER, false));
		// The goal screen is recreated before any choice is made, so its default goal of 5000 must
		// survive.
		host.recreate();
		host.key("O");
		assertTrue(host.waitUntil(() -> ((GridView) host.top().findViewById(R.id.game_setup_cat_selection_gridview)).getChildCount() == 1, 10000));
		host.key("U");
		host.key("O");
		assertEquals(MPlaySelect.class, host.top().getClass());
		// Recreating player select must keep the goal and pack extras that came from earlier
		// screens.
		host.recreate();
		host.key("U");
		host.key("O");
		assertEquals(MPlay1Register.class, host.top().getClass());
		assertEquals(1, extras(host).getInt(ServerConsts.GAME_SETUP_NUM_CON_PLAYERS));
		assertEquals(5000, extras(host).getInt(ServerConsts.GAME_SETUP_GOAL));
	}

	@Test
	public void backReturnsToEachPlayerScreenWithItsColourStillChosen() {
		ConsoleHost host = new ConsoleHost(setup(MPlay1Register.class).putExtra(ServerConsts.GAME_SETUP_NUM_CON_PLAYERS, 4));
		// Each O takes the first free colour: 1, then 2, then 3.
		host.key("O");
		host.key("O");
		host.key("O");
		assertEquals(MPlay4Register.class, host.top().getClass());
		// Each BACK returns to the previous player's screen with that player's colour still
		// marked, from 3 down to 1.
		for (int colour = 3; colour >= 1; colour--) {
			host.key("BACK");
			assertEquals(colour, markedAfter(host, ""));
		}
		// BACK from the first player's screen leaves no activity.
		host.key("BACK");
		assertNull(host.top());
	}

	@Test
	public void theDpadStopsAtTheGridsEdgeRatherThanOnATakenColour() {
		ConsoleHost host = new ConsoleHost(setup(MPlay2Register.class).putExtra(ServerConsts.GAME_SETUP_PLAYER_1_COLOR, 6));
		// The expected swatches fit a grid six wide with the mark starting on 1, where moves skip
		// taken colours but stop at the edge: with 6 taken, RIGHT stops on 5 and DOWN reaches 11;
		// then RIGHT gives 12, UP over 6 would leave the grid so it stays, and LEFT gives 11.
		assertEquals(11, markedAfter(host, "RIGHT RIGHT RIGHT RIGHT RIGHT DOWN"));
		assertEquals(11, markedAfter(host, "RIGHT UP LEFT"));
		host = new ConsoleHost(setup(MPlay2Register.class).putExtra(ServerConsts.GAME_SETUP_PLAYER_1_COLOR, 19));
		// With 19 taken, DOWN goes 7, 13, then stops; RIGHT gives 14. Next, DOWN gives 20, LEFT
		// over 19 would leave the row so it stays, and UP gives 14.
		assertEquals(14, markedAfter(host, "DOWN DOWN DOWN RIGHT"));
		assertEquals(14, markedAfter(host, "DOWN LEFT UP"));

		host = new ConsoleHost(setup(MPlay4Register.class).putExtra(ServerConsts.GAME_SETUP_PLAYER_1_COLOR, 6)
				.putExtra(ServerConsts.GAME_SETUP_PLAYER_2_COLOR, 19).putExtra(ServerConsts.GAME_SETUP_PLAYER_3_COLOR, 5));
		// With 5, 6 and 19 taken, RIGHT stops on 4 because 5 and 6 are both taken, and DOWN gives
		// 10. Later moves trace 11, 12, blocked, 11; then 17, 23, 22, 21, 20, blocked, 14; then
		// 13, blocked, 14.
		assertEquals(10, markedAfter(host, "RIGHT RIGHT RIGHT RIGHT DOWN"));
		assertEquals(11, markedAfter(host, "RIGHT RIGHT UP LEFT"));
		assertEquals(14, markedAfter(host, "DOWN DOWN LEFT LEFT LEFT LEFT UP"));
		assertEquals(14, markedAfter(host, "LEFT DOWN RIGHT"));
	}
}
