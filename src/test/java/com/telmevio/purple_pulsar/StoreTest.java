package com.telmevio.purple_pulsar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telmevio.purple_pulsar.game_setup.MPlayGoal;
import com.telmevio.purple_pulsar.game_setup.SPlayNewGame;
import com.telmevio.purple_pulsar.store.StoreActivity;
import com.telmevio.purple_pulsar.store.StoreConfirmUninstallDialog;
import com.telmevio.purple_pulsar.store.StoreDetailedActivity;
import com.telmevio.purple_pulsar.store.StoreDownloadActivity;
import com.telmevio.purple_pulsar.store.StorePurchaseConfirmDialog;
import com.telmevio.purple_pulsar.store.StorePurchasePoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ConsoleHost host;
	// AsyncTask backgrounds held here, run when the test says
	private final List<Runnable> held = new ArrayList<Runnable>();

	@Before
	public void setUp() {
		StoreServer.start();
	}

	@After
	public void tearDown() {
		// Failure is switched off after each test, so a test that made the server fail does not
		// carry that into the next.
		StoreServer.start().setFailing(false);
	}

	/**
	 * Checks before each wait, so a condition that already holds returns at once; otherwise it
	 * polls 200 times at 50 ms, about 10 s, and then fails the test.
	 */
	private void until(BooleanSupplier done) {
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean())
				return;
			host.waitFor(50);
		}
		fail("waited 10 s");
	}

	/**
	 * The same path a player takes: two DOWN presses on Main, then O.
	 */
	private void storeFromMain() {
		host = new ConsoleHost(Main.class);
		host.key("DOWN");
		host.key("DOWN");
		host.key("O");
	}

	private void openStore() {
		host = new ConsoleHost(StoreActivity.class);
		// "Free" is a price label in the pack grid, so its presence means the pack list has
		// loaded.
		until(() -> host.texts().contains("Free"));
	}

	private void openPack(int position) {
		openStore();
		// Position 0 is World Capitals and position 1 is Space and Planets, in the order the store
		// lists them.
		host.click("store_gridview", position);
	}

	// a store index fetched a moment ago, naming these pack list script and icon path
	private void cacheIndex(String indexScript, String iconPath) {
		// Storing the current time as the last update makes the store take this index as fresh.
		// The pack download script points at port 1 on localhost.
		GF.getSavePref(app).edit().putLong("last_index_update", System.currentTimeMillis()).putString("local_index_copy",
				"{\"status\":0,\"purple-pulsar\":{\"scripts-v1\":{\"download-index-script\":\"" + indexScript + "\","
						+ "\"download-pack-script\":\"http://localhost:1/pack\"},\"pack_icons-v1\":{\"icon_path\":\"" + iconPath + "\"}}}").commit();
	}

	// a web server that answers every request with a short page of text; its address
	private static String textServer() throws IOException {
		// Port 0 lets the system choose a free port. The "/" context matches every path, and the
		// declared length of 4 matches "busy".
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write("busy".getBytes());
			ex.close();
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	private void holdTasks() {
		// From here on, AsyncTask hands its background work to held instead of running it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	private void runHeld() {
		// Taking index 0 runs the held tasks in the order they were submitted; follow() then lets
		// the host catch up with what they posted.
		held.remove(0).run();
		host.follow();
	}

	private void setPoints(int points) {
		GF.getSavePref(app).edit().putInt("q_points", points).commit();
	}

	private int points() {
		return GF.getSavePref(app).getInt("q_points", 0);
	}

	private dbHelper db() {
		dbHelper db = new dbHelper(app);
		db.open();
		return db;
	}

	private int pixel(int imageViewId) {
		// Samples the pixel at (8,8) of the view's bitmap, so a test can tell which icon was
		// loaded; the drawable must be a BitmapDrawable at least 9 pixels wide and high.
		return ((BitmapDrawable) ((ImageView) host.top().findViewById(imageViewId)).getDrawable()).getBitmap().getPixel(8, 8);
	}

	private boolean shown(int id) {
		return host.top().findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void browseFromMainMenuShowsPacksIconsAndBalance() {
		setPoints(4);
		storeFromMain();
		until(() -> host.texts().contains("Free"));
		assertTrue(host.texts().containsAll(Arrays.asList("4", "World Capitals", "Capital cities of the world", "Free",
				"Space and Planets", "The Solar System and beyond", "5 Q!")));
		// The fetched index is stored in the database, with its table names in grid order.
		assertArrayEquals(new String[] { "capitals", "space" }, db().getColumnFromIndexString("index_store_table", "index_table_name"));
		assertTrue(Arrays.asList(app.fileList()).containsAll(Arrays.asList("capitals.png", "space.png")));
		assertEquals(0xFF2E8B57, pixel(R.id.image));
	}

	@Test
	public void serverErrorOrNoServerClosesTheStore() {
		// A failing server makes the store close back to Main with one error toast.
		StoreServer.start().setFailing(true);
		storeFromMain();
		until(() -> host.top() instanceof Main);
		assertEquals(Arrays.asList(app.getString(R.string.store_error_toast)), host.newToasts());

		// a cached index naming a server that is not there; the retries wait no time
		cacheIndex("http://localhost:1/index", "http://localhost:1/");
		holdTasks();
		host.key("O");
		// The delay is set on the new store activity before its held tasks run, so the two held
		// attempts below run without waiting.
		ReflectionHelpers.setField(host.top(), "downloadStoreIndexRetryDelay", 0);
		runHeld();
		runHeld();
		assertTrue(host.top() instanceof Main);
		assertEquals(Arrays.asList(app.getString(R.string.store_error_toast)), host.newToasts());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images as Android does
	public void iconsOrPackListThatAreTextLeaveTheStoreWorking() throws IOException {
		String text = textServer();
		// icons that are text: the packs show without them, and none is saved
		cacheIndex("http://quiz-store.example/scripts/download_index", text);
		openStore();
		assertFalse(Arrays.asList(app.fileList()).contains("capitals.png"));

		// a pack list that is text: the store tells so, and the next visit fetches the list again
		GF.getSavePref(app).edit().remove("store_index_timestamp").commit();
		cacheIndex(text, text);
		host = new ConsoleHost(StoreActivity.class);
		until(() -> host.newToasts().contains(app.getString(R.string.store_error_toast)));
		cacheIndex("http://quiz-store.example/scripts/download_index", text);
		openStore();
	}

	@Test
	public void detailsShowThePack() {
		openPack(1);
		assertTrue(host.top() instanceof StoreDetailedActivity);
		assertTrue(host.texts().containsAll(Arrays.asList("Space and Planets", "5Q!",
				"Seven questions on the planets, the Sun and the Moon landings.\nCosts 5 points.", "Purchase")));
		assertEquals(0xFF483D8B, pixel(R.id.store_details_pack_imageview));
		// A pack that is not installed offers O to buy and hides the Y button.
		assertTrue(shown(R.id.nav_ouya_o_button) && !shown(R.id.nav_ouya_y_button));
	}

	@Test
	public void buyWithQPointsAsksThenSpendsOrSendsToPointsScreen() {
		setPoints(3);
		openPack(1);
		host.key("O");
		assertTrue(host.top() instanceof StorePurchaseConfirmDialog);
		// 3 points against a cost of 5: "No" returns to the details screen.
		assertTrue(host.texts().containsAll(Arrays.asList(app.getString(R.string.store_purchase_confirm_dialog_message2), "Cost: 5", "You have: 3")));
		host.click("store_purchase_confirm_dialog_no_button", 0);
		assertTrue(host.top() instanceof StoreDetailedActivity);

		host.key("O");
		// "Yes" without enough points leads to the points screen, spending nothing and recording
		// no purchase.
		host.click("store_purchase_confirm_dialog_yes_button", 0);
		assertTrue(host.top() instanceof StorePurchasePoints);
		assertEquals(3, points());
		assertNull(GF.getSavePref(app).getString("purchased_packs", null));

		host.key("A");
		// The balance is changed while the details screen is open; the dialog opened next shows 7,
		// so it reads the current value.
		setPoints(7);
		host.key("O");
		assertTrue(host.texts().containsAll(Arrays.asList("Buy this pack with Q points?", "You have: 7")));
		host.click("store_purchase_confirm_dialog_yes_button", 0);
		assertTrue(host.top() instanceof StoreDownloadActivity);
		// 7 − 5 leaves 2, and the pack id 2 is recorded as purchased.
		assertEquals(2, points());
		assertEquals("2", GF.getSavePref(app).getString("purchased_packs", null));
	}

	@Test
	public void buyQPointsAsksBillingWhichRefuses() {
		openStore();
		host.key("Y");
		assertTrue(host.texts().containsAll(Arrays.asList("3 Q points", "7 Q points", "20 Q points", "50 Q points")));
		host.key("O");
		assertEquals(0, points());
		assertEquals(Arrays.asList("The purchase was not made. Your Q points are unchanged."), host.newToasts());

		ReflectionHelpers.setField(ReflectionHelpers.getField(host.top(), "billing"), "paid", true);
		host.key("DOWN");
		host.key("O");
		assertEquals(7, points());
		assertEquals(Arrays.asList(app.getString(R.string.store_purchase_success_toast)), host.newToasts());
		host.key("A");
		assertTrue(host.texts().contains("7"));
	}

	@Test
	public void downloadFillsPackTablesAndLetsPlayStart() {
		storeFromMain();
		until(() -> host.texts().contains("Free"));
		host.click("store_gridview", 0);
		host.key("O");
		// Tasks are held only from here, so the store and its list load normally, and only the
		// download's background is held.
		holdTasks();
		host.key("O");
		// Run on the test thread; its progress updates are posted to the main looper, which is
		// stepped until the first one lands, showing 1 of 7 questions.
		held.remove(0).run();
		ProgressBar progress = (ProgressBar) host.top().findViewById(R.id.download_packs_progressbar_single);
		for (int i = 0; i < 50 && progress.getProgress() == 0; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(Arrays.asList(1, 7), Arrays.asList(progress.getProgress(), progress.getMax()));
		host.follow();
		assertEquals(Arrays.asList("World Capitals is ready to play."), host.newToasts());
		assertEquals(progress.getMax(), progress.getProgress());
		dbHelper db = db();
		// Both the pack table and its "_original" copy get all 7 questions, and pack 1 is owned.
		assertEquals(7, db.getRowCount("capitals"));
		assertEquals(7, db.getRowCount("capitals_original"));
		assertArrayEquals(new int[] { 1 }, db.getOwnedIndexPackIds());

		host.key("A");
		host.key("A");
		host.key("A");
		// Keys go straight to this Main instance and the started intents are read from its shadow,
		// so the host never moves to those screens. With a pack owned, UP and A start MPlayGoal,
		// and a second UP and A start SPlayNewGame.
		Activity main = host.top();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(MPlayGoal.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(SPlayNewGame.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloadStopsOnYAndTellsOfServerError() {
		openPack(0);
		host.key("O");
		holdTasks();
		host.key("O");
		// Y cancels the download before its held background runs; both cancel toasts appear, and
		// no pack is owned, which reads as {-1}.
		host.key("Y");
		runHeld();
		assertEquals(Arrays.asList(app.getString(R.string.store_download_cancel), app.getString(R.string.store_download_toast_download_cancelled)),
				host.newToasts());
		assertArrayEquals(new int[] { -1 }, db().getOwnedIndexPackIds());

		StoreServer.start().setFailing(true);
		// The retry meets a failing server; the failure toast ends with the pack title, and still
		// nothing is owned.
		host.key("O");
		runHeld();
		assertEquals(Arrays.asList(app.getString(R.string.store_download_toast_download_failed) + " World Capitals"), host.newToasts());
		assertArrayEquals(new int[] { -1 }, db().getOwnedIndexPackIds());
	}

	@Test
	public void uninstallDropsThePack() {
		openPack(0);
		host.key("O");
		host.key("O");
		// Tasks are not held here, so the download runs on its own until its toast.
		until(() -> host.newToasts().contains("World Capitals is ready to play."));
		host.key("A");
		assertTrue(host.texts().contains("Installed"));
		// An installed pack reads "Installed" and swaps the O button for Y.
		assertTrue(shown(R.id.nav_ouya_y_button) && !shown(R.id.nav_ouya_o_button));

		host.key("Y");
		assertTrue(host.top() instanceof StoreConfirmUninstallDialog);
		host.click("store_dialog_yes_button", 0);
		assertEquals(Arrays.asList(app.getString(R.string.store_detailed_uninstall_success)), host.newToasts());
		assertArrayEquals(new int[] { -1 }, db().getOwnedIndexPackIds());
		// Uninstalling removes pack 1 from the owned ids, leaves no question ids in its table and
		// brings the O button back.
		assertNull(db().getColumnFromIndexInt("capitals", "question_id"));
		assertTrue(shown(R.id.nav_ouya_o_button) && !shown(R.id.nav_ouya_y_button));
	}
}
