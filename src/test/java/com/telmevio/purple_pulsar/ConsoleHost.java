package com.telmevio.purple_pulsar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for tests and the start example: keeps the activity stack, starts what the
 * foreground activity starts, finishes what finishes (handing results back), sends controller keys
 * and lets real time pass on the main looper.
 */
public class ConsoleHost {
	private static class Entry {
		ActivityController<? extends Activity> controller;
		int requestCode = -1;
		Entry(ActivityController<? extends Activity> controller) {
			this.controller = controller;
		}
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	private int toastsSeen = 0;

	public ConsoleHost(Class<? extends Activity> launcher) {
		this(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), launcher));
	}

	/** Starts at the intent's activity, with its extras. A console has no touch mode. */
	public ConsoleHost(Intent intent) {
		new android.app.Instrumentation().setInTouchMode(false);
		stack.add(new Entry(Robolectric.buildActivity(activityClass(intent), intent).setup()));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Starts what the top activity started, and closes what finished, until nothing changes. */
	public void follow() {
		boolean changed = true;
		while (changed) {
			changed = false;
			shadowOf(Looper.getMainLooper()).idle();
			Activity top = top();
			if (top == null)
				return;
			ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
			if (started != null) {
				if ((started.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
					clearTop(started.intent.getComponent().getClassName());
				start(started.intent, started.requestCode);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().isFinishing()) {
					finish(i);
					changed = true;
				}
			}
		}
	}

	private void start(Intent intent, int requestCode) {
		Entry below = stack.get(stack.size() - 1);
		below.controller.pause();
		Entry e = new Entry(Robolectric.buildActivity(activityClass(intent), intent));
		e.requestCode = requestCode;
		stack.add(e);
		e.controller.setup();
		if (!floats(e.controller.get()))
			below.controller.stop();
	}

	/** FLAG_ACTIVITY_CLEAR_TOP: the last activity of that class and all above it finish. */
	private void clearTop(String className) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).controller.get().getClass().getName().equals(className)) {
				for (int j = i; j < stack.size(); j++)
					stack.get(j).controller.get().finish();
				return;
			}
		}
	}

	private static boolean floats(Activity activity) {
		return themeFlag(activity, android.R.attr.windowIsFloating) || themeFlag(activity, android.R.attr.windowIsTranslucent);
	}

	private static boolean themeFlag(Activity activity, int attr) {
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { attr });
		boolean flag = a.getBoolean(0, false);
		a.recycle();
		return flag;
	}

	private void finish(int index) {
		Entry e = stack.remove(index);
		Activity activity = e.controller.get();
		boolean wasTop = index == stack.size();
		e.controller.pause().stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			Entry below = stack.get(stack.size() - 1);
			if (e.requestCode >= 0) {
				ShadowActivity shadow = shadowOf(activity);
				shadowOf(below.controller.get()).receiveResult(e.controller.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			}
			if (!below.controller.get().isFinishing()) {
				if (!floats(activity))
					below.controller.restart();
				below.controller.resume();
			}
		}
	}

	/** The system recreates the top activity from its saved state, as after the app was ended in the background. */
	public void recreate() {
		stack.get(stack.size() - 1).controller.recreate();
		follow();
	}

	/** Controller key: O, A, U, Y, UP, DOWN, LEFT, RIGHT, MENU, BACK, L1, R1, L2, R2, or a KEYCODE_ name. */
	public void key(String name, int deviceId) {
		int code = keyCode(name);
		Activity top = top();
		long now = SystemClock.uptimeMillis();
		top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, deviceId, 0));
		top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, 0, deviceId, 0));
		follow();
	}

	public void key(String name) {
		key(name, 0);
	}

	public static int keyCode(String name) {
		switch (name.toUpperCase()) {
		case "O": return KeyEvent.KEYCODE_BUTTON_A;
		case "A": return KeyEvent.KEYCODE_BUTTON_B;
		case "U": return KeyEvent.KEYCODE_BUTTON_X;
		case "Y": return KeyEvent.KEYCODE_BUTTON_Y;
		case "UP": return KeyEvent.KEYCODE_DPAD_UP;
		case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
		case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
		case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
		case "MENU": return KeyEvent.KEYCODE_MENU;
		case "BACK": return KeyEvent.KEYCODE_BACK;
		default: return KeyEvent.keyCodeFromString(name.toUpperCase().startsWith("KEYCODE_") ? name : "KEYCODE_BUTTON_" + name.toUpperCase());
		}
	}

	/** A tap in the middle of the top activity's view with this id name, or of its root view when null. */
	public void touch(String idName) {
		Activity top = top();
		View v = idName == null ? ((ViewGroup) top.findViewById(android.R.id.content)).getChildAt(0)
				: top.findViewById(top.getResources().getIdentifier(idName, "id", top.getPackageName()));
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		top.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		follow();
	}

	/** Clicks the view with this id name in the top activity; in a list or grid, its item at position. */
	public void click(String idName, int position) {
		Activity top = top();
		View v = top.findViewById(top.getResources().getIdentifier(idName, "id", top.getPackageName()));
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		} else
			v.performClick();
		follow();
	}

	/** Types text into the focused field of the top activity. */
	public void type(String text) {
		View focused = top().getWindow().getDecorView().findFocus();
		if (focused instanceof EditText) {
			((EditText) focused).setText(text);
			((EditText) focused).setSelection(text.length());
		}
		follow();
	}

	/** Lets real time pass, running the main looper's messages as their time comes. */
	public void waitFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			runLooper(20);
			follow();
		}
	}

	/** Lets real time pass on the main looper alone, its clock moving with it. */
	public static void runLooper(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	/**
	 * Runs the main looper, its clock going five times as fast as real time (threads keep real
	 * time), until done holds or maxMillis of real time pass; tells whether it holds.
	 */
	public boolean waitUntil(java.util.function.BooleanSupplier done, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			follow();
		}
		return true;
	}

	/** Visible texts of the top activity, in view order. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		if (top() != null)
			collect(top().getWindow().getDecorView(), true, out);
		return out;
	}

	/** Texts of the view's tree; with shownOnly, of what is shown, and not empty. */
	private static void collect(View v, boolean shownOnly, List<String> out) {
		if (shownOnly && !v.isShown())
			return;
		if (v instanceof TextView && (!shownOnly || ((TextView) v).getText().length() > 0))
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), shownOnly, out);
	}

	/** Texts of the toasts shown since the last call. */
	public List<String> newToasts() {
		List<Toast> shown = shadowOf(android.app.Application.class.cast(org.robolectric.RuntimeEnvironment.getApplication())).getShownToasts();
		List<String> out = new ArrayList<String>();
		for (int i = toastsSeen; i < shown.size(); i++) {
			Toast t = shown.get(i);
			List<String> texts = new ArrayList<String>();
			if (t.getView() != null)
				collect(t.getView(), false, texts);
			else
				texts.add(ShadowToast.getTextOfLatestToast());
			out.add(String.join(" ", texts));
		}
		toastsSeen = shown.size();
		return out;
	}

	private static void collectUnstarted(View v, List<Animation> out) {
		if (v.getAnimation() != null && v.getAnimation().getStartTime() == Animation.START_ON_FIRST_FRAME)
			out.add(v.getAnimation());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectUnstarted(((ViewGroup) v).getChildAt(i), out);
	}

	/** Draws the visible activities (the top one and what shows under a floating one) to a PNG. */
	public void screenshot(File file) throws java.io.IOException {
		int first = stack.size() - 1;
		while (first > 0 && floats(stack.get(first).controller.get()))
			first--;
		Bitmap bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = Math.max(first, 0); i < stack.size(); i++) {
			View decor = stack.get(i).controller.get().getWindow().getDecorView();
			boolean full = i == first || !themeFlag(stack.get(i).controller.get(), android.R.attr.windowIsFloating);
			int mode = full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
			decor.measure(View.MeasureSpec.makeMeasureSpec(960, mode), View.MeasureSpec.makeMeasureSpec(540, mode));
			decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
			canvas.save();
			canvas.translate((960 - decor.getMeasuredWidth()) / 2f, (540 - decor.getMeasuredHeight()) / 2f);
			// drawing runs view animations at the drawing time: draw at the looper's time, and
			// leave those not yet started as they were, for the looper to run
			List<Animation> unstarted = new ArrayList<Animation>();
			collectUnstarted(decor, unstarted);
			ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			decor.draw(canvas);
			for (Animation a : unstarted)
				a.setStartTime(Animation.START_ON_FIRST_FRAME);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
