/*
 * Robolectric tests that drive the single-player setup flow with controller keys through
 * ConsoleHost: from Main through the save-slot screen, new-player registration, controller choice
 * and pack selection, ending in GamePlay. Each test checks the top activity, its visible texts,
 * new toasts, highlight backgrounds and what was written to the save preferences. installPack
 * gives every test pack 1, built from one question. Tests that need saved slots or flags write
 * them to the save preferences before constructing the host, so the screens find them when they
 * open.
 */
package com.telmevio.purple_pulsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.telmevio.purple_pulsar.game_setup.CatSelection;
import com.telmevio.purple_pulsar.game_setup.SPlayControllerSelect;
import com.telmevio.purple_pulsar.game_setup.SPlayNewGame;
import com.telmevio.purple_pulsar.game_setup.SPlayNewGameRegister;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerSetupTest {
	/**
	 * The shared Robolectric application; the save preferences reached through it are the same
	 * ones the screens write, which is why the tests can assert on them after a key press.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The order is question, answers A to D, the letter of the right answer and the fact, as in
	 * StartExample's installer; "b" makes "Lima" correct, and the fact is left empty.
	 */
	private static final String[] QUESTION = { "Capital of Peru?", "Quito", "Lima", "Bogota", "La Paz", "b", "" };

	@Before
	public void installPack() throws Exception {
		// Pack id 1 with table "capitals" and an 8×8 icon; the width check in
		// controllerThenOwnedPacksStartTheGame expects this icon.
		PackInstaller.install(ctx, 1, "Capitals", "Capital cities", "capitals", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), QUESTION);
	}

	private void saveSlot(String key, String json) {
		// commit() writes synchronously, so the slot is stored before the test goes on to create
		// the host.
		GF.getSavePref(ctx).edit().putString(key, json).commit();
	}

	@Test
	public void saveSlotsShowMoveDeleteAndLeave() {
		// Only slot two is filled, so the list reads empty, Ann, empty, and a filled slot shows
		// its name, "Level N" and "Points N" in that order.
		saveSlot("sp_slot_two", "{\"name\":\"Ann\",\"color\":5,\"level\":3,\"total_score\":15500}");
		ConsoleHost host = new ConsoleHost(Main.class);
		host.key("O");
		assertEquals(SPlayNewGame.class, host.top().getClass());
		assertEquals(Arrays.asList("Choose a save slot", "Empty slot", "Ann", "Level 3", "Points 15500", "Empty slot",
				"Delete", "Back", "Continue"), host.texts());

		// The highlight is drawn as a background on the chosen slot's layout, so DOWN moves it
		// from slot one to slot two, and slot one is left with none.
		host.key("DOWN");
		assertNull(host.top().findViewById(R.id.gs_splay_new_game_slot_one_layout).getBackground());
		assertNotNull(host.top().findViewById(R.id.gs_splay_new_game_slot_two_layout).getBackground());

		// U on a filled slot asks first; A closes the dialog without deleting, so Ann is still
		// listed.
		host.key("U");
		assertEquals(ConfirmDialog.class, host.top().getClass());
		assertTrue(host.texts().contains(ctx.getString(R.string.splay_new_game_delete_slot_message)));
		host.key("A");
		assertTrue(host.texts().contains("Ann"));

		// U then O confirms; the toast counts slots from 1, the slot's key is removed and the list
		// falls back to three empty slots.
		host.key("U");
		host.key("O");
		assertEquals(Arrays.asList("Slot 2 deleted."), host.newToasts());
		assertEquals(Arrays.asList("Choose a save slot", "Empty slot", "Empty slot", "Empty slot", "Delete", "Back", "Continue"), host.texts());
		assertNull(GF.getSavePref(ctx).getString("sp_slot_two", null));

		host.key("A");
		assertEquals(Main.class, host.top().getClass());
	}

	@Test
	public void newPlayerNeedsANameAndSavesNameAndColourToTheSlot() {
		ConsoleHost host = new ConsoleHost(Main.class);
		// With every slot empty, the second O opens registration for the first slot.
		host.key("O");
		host.key("O");
		assertEquals(SPlayNewGameRegister.class, host.top().getClass());
		host.key("O");
		assertEquals(Arrays.asList("You didn't enter your name"), host.newToasts());

		host.type("Ann");
		// The selected colour carries a drawable on its ImageView and the others have none: after
		// DOWN and RIGHT it is colour 8.
		host.key("DOWN");
		host.key("RIGHT");
		assertNull(((ImageView) host.top().findViewById(R.id.player_setup_color_1)).getDrawable());
		assertNotNull(((ImageView) host.top().findViewById(R.id.player_setup_color_8)).getDrawable());
		View twenty = host.top().findViewById(R.id.player_setup_color_20);
		// A touch down on colour 20 moves the mark there; this is the colour saved at the next O.
		twenty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNull(((ImageView) host.top().findViewById(R.id.player_setup_color_8)).getDrawable());

		host.key("O");
		assertEquals(SPlayControllerSelect.class, host.top().getClass());
		// The first empty slot is used, and a new player starts at level 0 with 0 points.
		assertEquals("{\"name\":\"Ann\",\"color\":20,\"level\":0,\"total_score\":0}", GF.getSavePref(ctx).getString("sp_slot_one", null));
		host.key("A");
		host.key("A");
		assertEquals(SPlayNewGame.class, host.top().getClass());
		// Items 1 to 3 of the texts are slot one's name, level and points, just after the header.
		assertEquals(Arrays.asList("Ann", "Level 0", "Points 0"), host.texts().subList(1, 4));
	}

	@Test
	public void controllerThenOwnedPacksStartTheGame() throws Exception {
		PackInstaller.install(ctx, 2, "Planets", "The Solar System", "planets", null, QUESTION);
		saveSlot("sp_slot_one", "{\"name\":\"Ann\",\"color\":5,\"level\":0,\"total_score\":0}");
		GF.getSavePref(ctx).edit().putBoolean("seen_tut", true).commit();
		ConsoleHost host = new ConsoleHost(Main.class);
		host.key("O");
		host.key("O");
		assertEquals(SPlayControllerSelect.class, host.top().getClass());
		// The highlight is a background on the option's text view: DOWN moves it from controller
		// to tablet.
		host.key("DOWN");
		assertNull(host.top().findViewById(R.id.game_setup_single_player_controller_textview).getBackground());
		assertNotNull(host.top().findViewById(R.id.game_setup_single_player_tablet_textview).getBackground());
		// O on the tablet choice and then A leave this screen on top again, and UP can still move
		// the highlight back.
		host.key("O");
		host.key("A");
		host.key("UP");
		assertNotNull(host.top().findViewById(R.id.game_setup_single_player_controller_textview).getBackground());

		host.key("O");
		assertEquals(CatSelection.class, host.top().getClass());
		// With the controller choice, no tablet-player count is passed on to pack selection.
		assertFalse(host.top().getIntent().hasExtra(ServerConsts.GAME_SETUP_NUM_TAB_PLAYERS));
		final GridView grid = (GridView) host.top().findViewById(R.id.game_setup_cat_selection_gridview);
		// The grid fills asynchronously, so the test polls for up to 10 s until it holds one cell
		// for each of the two installed packs.
		assertTrue(host.waitUntil(() -> grid.getChildCount() == 2, 10000));
		assertTrue(host.texts().containsAll(Arrays.asList("Capitals", "Capital cities", "Planets", "The Solar System")));
		// The first cell shows the 8×8 icon installed in installPack.
		assertEquals(8, ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
		// Pack 2 was installed with a null icon, yet its cell still shows a drawable.
		assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable());

		// O with no pack chosen only shows a toast.
		host.key("O");
		assertEquals(Arrays.asList(ctx.getString(R.string.game_setup_cat_selection_no_packs)), host.newToasts());
		// U toggles the focused first cell, pack 1, and marks it with the overlay's background.
		host.key("U");
		assertNotNull(grid.getChildAt(0).findViewById(R.id.store_grid_layout_overlay).getBackground());
		// the grid recycles a cell for another pack when it scrolls
		grid.getAdapter().getView(1, grid.getChildAt(0), grid);
		// Rebinding the cell to the unselected pack 2 clears the overlay, and rebinding it to pack
		// 0's position restores it, so the selection follows the pack position and not the view.
		assertNull(grid.getChildAt(0).findViewById(R.id.store_grid_layout_overlay).getBackground());
		grid.getAdapter().getView(0, grid.getChildAt(0), grid);
		assertNotNull(grid.getChildAt(0).findViewById(R.id.store_grid_layout_overlay).getBackground());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		host.key("O");
		assertEquals(GamePlay.class, host.top().getClass());
		// With packs 1 and 2 chosen, their ids are passed comma-joined in grid order, along with
		// one controller player and save slot 1.
		assertEquals("1,2", host.top().getIntent().getStringExtra(ServerConsts.GAME_SETUP_PACKS_TO_PLAY));
		assertEquals(1, host.top().getIntent().getIntExtra(ServerConsts.GAME_SETUP_NUM_CON_PLAYERS, 0));
		assertEquals(1, host.top().getIntent().getIntExtra(ServerConsts.GAME_SETUP_SPLAY_SLOT, 0));
		assertTrue(host.texts().contains("Get ready"));
	}

	@Test
	public void screensRecreatedFromSavedStateStillGoOn() {
		saveSlot("sp_slot_one", "{\"name\":\"Ann\",\"color\":5,\"level\":0,\"total_score\":0}");
		GF.getSavePref(ctx).edit().putBoolean("seen_tut", true).commit();
		final ConsoleHost host = new ConsoleHost(Main.class);
		host.key("O");
		// Each recreate rebuilds the top screen from its saved state; the following key must still
		// act as it did before.
		host.recreate();
		host.key("O");
		assertEquals(SPlayControllerSelect.class, host.top().getClass());
		host.recreate();
		host.key("O");
		assertEquals(CatSelection.class, host.top().getClass());
		// Only pack 1 is installed, so one cell means the grid has loaded, both at first and after
		// the recreate.
		BooleanSupplier loaded = () -> ((GridView) host.top().findViewById(R.id.game_setup_cat_selection_gridview)).getChildCount() == 1;
		assertTrue(host.waitUntil(loaded, 10000));
		host.recreate();
		assertTrue(host.waitUntil(loaded, 10000));
		host.key("U");
		host.key("O");
		assertEquals(GamePlay.class, host.top().getClass());
		assertEquals("1", host.top().getIntent().getStringExtra(ServerConsts.GAME_SETUP_PACKS_TO_PLAY));
		assertEquals(1, host.top().getIntent().getIntExtra(ServerConsts.GAME_SETUP_SPLAY_SLOT, 0));
	}
}
