/*
 * Robolectric tests that drive the main menu with key presses and clicks on its navigation button.
 * They read the selected entry from the identity of the background bitmap, and sounds from the
 * shadow of the activity's sound pool. Toast text is read from the toast's custom view, and
 * started activities from the activity's shadow. setUp builds a fresh, resumed activity for each
 * test, and some tests build a second one to check a path from an untouched start.
 */
package com.telmevio.purple_pulsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.telmevio.purple_pulsar.store.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private Main main;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so its views exist and key
		// events reach it.
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	/**
	 * Sends a key down followed by its up, so the menu sees a whole press whichever edge it acts
	 * on.
	 */
	private void press(int keyCode) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * The tests compare this Bitmap by identity, so each entry must yield the same Bitmap object
	 * every time it is shown.
	 */
	private Bitmap background() {
		return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.main_background_image)).getDrawable()).getBitmap();
	}

	private ShadowSoundPool sounds() {
		// Reads the private mSoundPool field by reflection, so renaming that field breaks these
		// tests.
		return shadowOf((SoundPool) ReflectionHelpers.getField(main, "mSoundPool"));
	}

	@Test
	public void dpadMovesBetweenEntriesWithImageAndSound() {
		Bitmap single = background();
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		Bitmap multi = background();
		assertNotSame(single, multi);
		assertTrue(sounds().wasResourcePlayed(R.raw.menu_change));

		// Entries run Single player, Multiplayer, Store, Settings: two more DOWNs reach Settings,
		// and a further DOWN leaves it selected.
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		Bitmap settings = background();
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertSame("down stops at Settings", settings, background());

		press(KeyEvent.KEYCODE_DPAD_UP);
		assertNotSame(settings, background());
	}

	@Test
	public void changeSelectionButtonWrapsFromSettingsToSinglePlayer() {
		Bitmap single = background();
		View change = main.findViewById(R.id.nav_change_selection_button);
		// Three clicks walk down to Settings, and a fourth wraps round to the first entry, where
		// DOWN would stop.
		for (int i = 0; i < 3; i++)
			change.performClick();
		assertNotSame(single, background());
		change.performClick();
		assertSame(single, background());
	}

	@Test
	public void navButtonsShowAfterDelayOrFirstKey() {
		View nav = main.findViewById(R.id.nav_button_layout);
		assertEquals(View.INVISIBLE, nav.getVisibility());
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(View.VISIBLE, nav.getVisibility());

		// A second, untouched activity covers the timed path: 3000 ms of looper time alone makes
		// its buttons visible.
		Main other = Robolectric.buildActivity(Main.class).setup().get();
		View otherNav = other.findViewById(R.id.nav_button_layout);
		ConsoleHost.runLooper(3000);
		assertEquals(View.VISIBLE, otherNav.getVisibility());
	}

	@Test
	public void selectOnSettingsTellsThereAreNoSettings() {
		for (int i = 0; i < 3; i++)
			press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_BUTTON_A);
		assertTrue(sounds().wasResourcePlayed(R.raw.menu_select));
		assertEquals("There are no settings yet.", toastText());
	}

	@Test
	public void playWithoutPacksAsksForAPack() {
		press(KeyEvent.KEYCODE_BUTTON_A);
		assertEquals(main.getString(R.string.main_no_packs_toast), toastText());
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		// Clears the first toast so the check below sees the one raised from Multiplayer.
		ShadowToast.reset();
		press(KeyEvent.KEYCODE_BUTTON_A);
		assertEquals(main.getString(R.string.main_no_packs_toast), toastText());
		// Neither refused press may start an activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void storeAndAchievementsOpenTheirScreens() {
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_BUTTON_A);
		assertEquals(StoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Y opens achievements while Store is still the selected entry.
		press(KeyEvent.KEYCODE_BUTTON_Y);
		assertEquals(AchievementsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOrAClosesTheMenu() {
		press(KeyEvent.KEYCODE_BUTTON_B);
		assertTrue(main.isFinishing());

		Activity other = Robolectric.buildActivity(Main.class).setup().get();
		// Only the BACK down event is sent, so the activity must finish on key down.
		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}

	/**
	 * The message sits in R.id.toast_text inside the toast's custom view, so the latest toast must
	 * have a view set.
	 */
	private static String toastText() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		return ((android.widget.TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}
}
