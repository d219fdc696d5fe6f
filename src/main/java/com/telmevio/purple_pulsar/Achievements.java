package com.telmevio.purple_pulsar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevio.purple_pulsar.store.StorePurchasePoints;

/**
 * Each nested class is one achievement with its own count key and unlocked key in the shared
 * "Achievements" preferences file. The count grows on each call until it reaches the class
 * threshold. Then the flag is set and the points are awarded once.
 */
public class Achievements {

	private static final String LOG_TAG = "Achievements: ";

	/**
	 * Every achievement and the achievements screen read this one file. Keys must stay unique
	 * across the nested classes. Renaming a key makes saved progress read back as the defaults:
	 * count 0, not unlocked.
	 */
	public static SharedPreferences getSavePref(Context c) {
		return c.getSharedPreferences("Achievements",
				Context.MODE_PRIVATE);
	}

	// shows the unlock message, then the points awarded
	public static void AchvToast(final Context context, final String text,
			final int qPoints) {
		// Both toasts share this one inflated view. The first shows the name and the unlocked text
		// at 0.5 s, the second the points at 4.5 s. The Handlers bind to the calling thread's
		// Looper, so this must run on a thread that has one, such as the UI thread. new Handler()
		// throws otherwise.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.achv_toast, null);

		// wait half a second before showing the message
		Handler toastHandler1 = new Handler();

		// The first toast shows from 0.5 s for LENGTH_LONG, roughly 3.5 s, so it is gone near 4.0
		// s, before the second posts at 4.5 s.
		toastHandler1.postDelayed(new Runnable() {
			@Override
			public void run() {
				TextView tv = (TextView) layout.findViewById(R.id.achv_toast_text);
				// The caller's text comes first and the unlocked string is appended after it.
				tv.setText(text + context.getString(R.string.achievement_unlocked));

				Toast toast = new Toast(context);
				toast.setGravity(Gravity.BOTTOM, 0, 175);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
			}
		}, 500);

		// show the points message after 4.5 seconds
		Handler toastHandler2 = new Handler();

		// This writes to the same view object the first toast used, so its text replaces the first
		// message. Only the gap between the two delays keeps the messages from showing at once.
		toastHandler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				TextView tv = (TextView) layout.findViewById(R.id.achv_toast_text);
				// achievement_unlocked_pt2 must hold one integer placeholder for qPoints, or
				// String.format throws.
				tv.setText(String.format(
						context.getString(R.string.achievement_unlocked_pt2), qPoints));

				Toast toast = new Toast(context);
				toast.setGravity(Gravity.BOTTOM, 0, 175);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
			}
		}, 4500);
	}

	/* >>>>>>>>>           LOGGING           <<<<<<<<< */
	private static void Log(Context context, String textToLog) {
		// Routine trace lines use DEBUG. The unlock message passes FMEO directly.
		Log(context, Debug.DEBUG, textToLog);
	}

	private static void Log(Context context, int type, String textToLog) {
		Debug.Log(context, type, LOG_TAG, textToLog);
	}

	/* >>>>>>>>>           LEVEL 1 achievement           <<<<<<<<< */
	public static class level1Achievement {
		// since this is a single count achievement, I only really need the
		// "isUnlocked" boolean, but having a count allows for progress
		// displays.
		public static final String saveCount = "level1_count";
		public static final String saveIsUnlocked = "level1_is_unlocked";
		public static final int threshold = 1;
		public static final int pointsAwarded = 1;

		/**
		 * Does nothing once unlocked, so repeated calls never award points twice. With threshold 1
		 * the first call unlocks: the count goes from 0 to 1, and 1 >= 1.
		 */
		public static void incrementCount(Context context) {
			Achievements.Log(context, "incrementCount_Level1");
			boolean isUnlocked = Achievements.getSavePref(context).getBoolean(
					saveIsUnlocked, false);
			if (isUnlocked) {
				Achievements.Log(context, "already unlocked");
			} else {

				// update the count
				int new_count = Achievements.getSavePref(context).getInt(
						saveCount, 0);
				// The count stops growing once unlocked, so it never climbs past the threshold and
				// cannot overflow.
				new_count = new_count + 1;

				SharedPreferences.Editor editor = Achievements
						.getSavePref(context).edit();
				editor.putInt(saveCount, new_count);
				// commit() writes synchronously, so the new count is stored before the threshold
				// check.
				editor.commit();
				Achievements.Log(context, "new count: "
						+ String.valueOf(new_count));

				// compare the count with the threshold
				if (new_count >= threshold) {
					Achievements.Log(context, Debug.FMEO, "Just unlocked!");

					// mark as unlocked
					editor.putBoolean(saveIsUnlocked, true);
					// The flag is committed before unlock() runs. If the toast or the point award
					// then fails, the achievement stays marked unlocked and is not retried.
					editor.commit();

					// Runs on the caller's thread, which needs a Looper for AchvToast.
					unlock(context);
				}
			}
		}

		private static void unlock(Context context) {
			AchvToast(context, context.getString(R.string.achv_name_level_1),
					pointsAwarded);
			// Points are added only on the call that reaches the threshold.
			StorePurchasePoints.addQpoints(context, pointsAwarded);
		}
	}

	/* >>>>>>>>>           LEVEL 5 achievement           <<<<<<<<< */
	public static class level5Achievement {
		// since this is a single count achievement, I only really need the
		// "isUnlocked" boolean, but having a count allows for progress
		// displays.
		public static final String saveCount = "level5_count";
		public static final String saveIsUnlocked = "level5_is_unlocked";
		public static final int threshold = 1;
		public static final int pointsAwarded = 1;

		/**
		 * Same flow as level1Achievement. Threshold 1, so the first call unlocks.
		 */
		public static void incrementCount(Context context) {
			Achievements.Log(context, "incrementCount_Level5");
			boolean isUnlocked = Achievements.getSavePref(context).getBoolean(
					saveIsUnlocked, false);
			if (isUnlocked) {
				Achievements.Log(context, "already unlocked");
			} else {

				// update the count
				int new_count = Achievements.getSavePref(context).getInt(
						saveCount, 0);
				new_count = new_count + 1;

				SharedPreferences.Editor editor = Achievements
						.getSavePref(context).edit();
				editor.putInt(saveCount, new_count);
				editor.commit();
				Achievements.Log(context, "new count: "
						+ String.valueOf(new_count));

				// compare the count with the threshold
				if (new_count >= threshold) {
					Achievements.Log(context, Debug.FMEO, "Just unlocked!");

					// mark as unlocked
					editor.putBoolean(saveIsUnlocked, true);
					editor.commit();

					unlock(context);
				}
			}
		}

		private static void unlock(Context context) {
			AchvToast(context, context.getString(R.string.achv_name_level_5),
					pointsAwarded);
			StorePurchasePoints.addQpoints(context, pointsAwarded);
		}
	}

	/* >>>>>>>>>           LEVEL 10 achievement           <<<<<<<<< */
	public static class level10Achievement {
		// since this is a single count achievement, I only really need the
		// "isUnlocked" boolean, but having a count allows for progress
		// displays.
		public static final String saveCount = "level10_count";
		public static final String saveIsUnlocked = "level10_is_unlocked";
		public static final int threshold = 1;
		public static final int pointsAwarded = 1;

		/**
		 * Same flow as level1Achievement. Threshold 1, so the first call unlocks.
		 */
		public static void incrementCount(Context context) {
			Achievements.Log(context, "incrementCount_Level10");
			boolean isUnlocked = Achievements.getSavePref(context).getBoolean(
					saveIsUnlocked, false);
			if (isUnlocked) {
				Achievements.Log(context, "already unlocked");
			} else {

				// update the count
				int new_count = Achievements.getSavePref(context).getInt(
						saveCount, 0);
				new_count = new_count + 1;

				SharedPreferences.Editor editor = Achievements
						.getSavePref(context).edit();
				editor.putInt(saveCount, new_count);
				editor.commit();
				Achievements.Log(context, "new count: "
						+ String.valueOf(new_count));

				// compare the count with the threshold
				if (new_count >= threshold) {
					Achievements.Log(context, Debug.FMEO, "Just unlocked!");

					// mark as unlocked
					editor.putBoolean(saveIsUnlocked, true);
					editor.commit();

					unlock(context);
				}
			}
		}

		private static void unlock(Context context) {
			AchvToast(context, context.getString(R.string.achv_name_level_10),
					pointsAwarded);
			StorePurchasePoints.addQpoints(context, pointsAwarded);
		}
	}

	/* >>>>>>>>>           LEVEL 20 achievement           <<<<<<<<< */
	public static class level20Achievement {
		// since this is a single count achievement, I only really need the
		// "isUnlocked" boolean, but having a count allows for progress
		// displays.
		public static final String saveCount = "level20_count";
		public static final String saveIsUnlocked = "level20_is_unlocked";
		public static final int threshold = 1;
		public static final int pointsAwarded = 1;

		/**
		 * Same flow as level1Achievement. Threshold 1, so the first call unlocks.
		 */
		public static void incrementCount(Context context) {
			Achievements.Log(context, "incrementCount_Level20");
			boolean isUnlocked = Achievements.getSavePref(context).getBoolean(
					saveIsUnlocked, false);
			if (isUnlocked) {
				Achievements.Log(context, "already unlocked");
			} else {

				// update the count
				int new_count = Achievements.getSavePref(context).getInt(
						saveCount, 0);
				new_count = new_count + 1;

				SharedPreferences.Editor editor = Achievements
						.getSavePref(context).edit();
				editor.putInt(saveCount, new_count);
				editor.commit();
				Achievements.Log(context, "new count: "
						+ String.valueOf(new_count));

				// compare the count with the threshold
				if (new_count >= threshold) {
					Achievements.Log(context, Debug.FMEO, "Just unlocked!");

					// mark as unlocked
					editor.putBoolean(saveIsUnlocked, true);
					editor.commit();

					unlock(context);
				}
			}
		}

		private static void unlock(Context context) {
			AchvToast(context, context.getString(R.string.achv_name_level_20),
					pointsAwarded);
			StorePurchasePoints.addQpoints(context, pointsAwarded);
		}
	}

	/* >>>>>>>>>           LEVEL 50 achievement           <<<<<<<<< */
	public static class level50Achievement {
		// since this is a single count achievement, I only really need the
		// "isUnlocked" boolean, but having a count allows for progress
		// displays.
		public static final String saveCount = "level50_count";
		public static final String saveIsUnlocked = "level50_is_unlocked";
		public static final int threshold = 1;
		/**
		 * Worth 2 points, and the second toast shows that same number.
		 */
		public static final int pointsAwarded = 2;

		public static void incrementCount(Context context) {
			Achievements.Log(context, "incrementCount_Level50");
			boolean isUnlocked = Achievements.getSavePref(context).getBoolean(
					saveIsUnlocked, false);
			if (isUnlocked) {
				Achievements.Log(context, "already unlocked");
			} else {

				// update the count
				int new_count = Achievements.getSavePref(context).getInt(
						saveCount, 0);
				new_count = new_count + 1;

				SharedPreferences.Editor editor = Achievements
						.getSavePref(context).edit();
				editor.putInt(saveCount, new_count);
				editor.commit();
				Achievements.Log(context, "new count: "
						+ String.valueOf(new_count));

				// compare the count with the threshold
				if (new_count >= threshold) {
					Achievements.Log(context, Debug.FMEO, "Just unlocked!");

					// mark as unlocked
					editor.putBoolean(saveIsUnlocked, true);
					editor.commit();

					unlock(context);
				}
			}
		}

		private static void unlock(Context context) {
			AchvToast(context, context.getString(R.string.achv_name_level_50),
					pointsAwarded);
			StorePurchasePoints.addQpoints(context, pointsAwarded);
		}
	}

	/* >>>>>>>>>           Party Time! achievement           <<<<<<<<< */
	public static class partyAchievement {
		// since this is a single count achievement, I only really need the
		// "isUnlocked" boolean, but having a count allows for progress
		// displays.
		public static final String saveCount = "party_count";
		public static final String saveIsUnlocked = "party_is_unlocked";
		public static final int threshold = 1;
		public static final int pointsAwarded = 1;

		/**
		 * Same flow as level1Achievement. Threshold 1, so the first call unlocks.
		 */
		public static void incrementCount(Context context) {
			Achievements.Log(context, "incrementCount_party");
			boolean isUnlocked = Achievements.getSavePref(context).getBoolean(
					saveIsUnlocked, false);
			if (isUnlocked) {
				Achievements.Log(context, "already unlocked");
			} else {

				// update the count
				int new_count = Achievements.getSavePref(context).getInt(
						saveCount, 0);
				new_count = new_count + 1;

				SharedPreferences.Editor editor = Achievements
						.getSavePref(context).edit();
				editor.putInt(saveCount, new_count);
				editor.commit();
				Achievements.Log(context, "new count: "
						+ String.valueOf(new_count));

				// compare the count with the threshold
				if (new_count >= threshold) {
					Achievements.Log(context, Debug.FMEO, "Just unlocked!");

					// mark as unlocked
					editor.putBoolean(saveIsUnlocked, true);
					editor.commit();

					unlock(context);
				}
			}
		}

		private static void unlock(Context context) {
			AchvToast(context, context.getString(R.string.achv_name_party),
					pointsAwarded);
			StorePurchasePoints.addQpoints(context, pointsAwarded);
		}
	}

	/* >>>>>>>>>           Dedication achievement           <<<<<<<<< */
	public static class dedicationAchievement {
		public static final String saveCount = "dedication_count";
		public static final String saveIsUnlocked = "dedication_is_unlocked";
		/**
		 * Needs 1024 calls: the 1024th takes the count from 1023 to 1024 and unlocks. The early
		 * return then freezes the count at 1024.
		 */
		public static final int threshold = 1024;
		public static final int pointsAwarded = 1;

		public static void incrementCount(Context context) {
			Achievements.Log(context, "incrementCount_Dedication");
			boolean isUnlocked = Achievements.getSavePref(context).getBoolean(
					saveIsUnlocked, false);
			if (isUnlocked) {
				Achievements.Log(context, "already unlocked");
			} else {

				// update the count
				int new_count = Achievements.getSavePref(context).getInt(
						saveCount, 0);
				new_count = new_count + 1;

				SharedPreferences.Editor editor = Achievements
						.getSavePref(context).edit();
				editor.putInt(saveCount, new_count);
				editor.commit();
				Achievements.Log(context, "new count: "
						+ String.valueOf(new_count));

				// compare the count with the threshold
				if (new_count >= threshold) {
					Achievements.Log(context, Debug.FMEO, "Just unlocked!");

					// mark as unlocked
					editor.putBoolean(saveIsUnlocked, true);
					editor.commit();

					unlock(context);
				}
			}
		}

		private static void unlock(Context context) {
			AchvToast(context, context.getString(R.string.achv_name_dedication),
					pointsAwarded);
			StorePurchasePoints.addQpoints(context, pointsAwarded);
		}
	}

	/* >>>>>>>>>           Smart Guy Achievement           <<<<<<<<< */
	public static class smartGuyAchievement {
		public static final String saveCount = "smart_guy_count";
		public static final String saveIsUnlocked = "smart_guy_is_unlocked";
		/**
		 * Unlocks on the 256th call. Until then the screen shows progress such as "40 of 256".
		 */
		public static final int threshold = 256;
		public static final int pointsAwarded = 1;

		public static void incrementCount(Context context) {
			Achievements.Log(context, "incrementCount_SmartGuy");
			boolean isUnlocked = Achievements.getSavePref(context).getBoolean(
					saveIsUnlocked, false);
			if (isUnlocked) {
				Achievements.Log(context, "already unlocked");
			} else {

				// update the count
				int new_count = Achievements.getSavePref(context).getInt(
						saveCount, 0);
				new_count = new_count + 1;

				SharedPreferences.Editor editor = Achievements
						.getSavePref(context).edit();
				editor.putInt(saveCount, new_count);
				editor.commit();
				Achievements.Log(context, "new count: "
						+ String.valueOf(new_count));

				// compare the count with the threshold
				if (new_count >= threshold) {
					Achievements.Log(context, Debug.FMEO, "Just unlocked!");

					// mark as unlocked
					editor.putBoolean(saveIsUnlocked, true);
					editor.commit();

					unlock(context);
				}
			}
		}

		private static void unlock(Context context) {
			AchvToast(context, context.getString(R.string.achv_name_smart_guy),
					pointsAwarded);
			StorePurchasePoints.addQpoints(context, pointsAwarded);
		}
	}

	/* >>>>>>>>>           Team Work Achievement           <<<<<<<<< */
	public static class teamWorkAchievement {
		public static final String saveCount = "team_work_count";
		public static final String saveIsUnlocked = "team_work_is_unlocked";
		/**
		 * Unlocks on the 32nd call. Until then the screen shows progress such as "5 of 32".
		 */
		public static final int threshold = 32;
		public static final int pointsAwarded = 1;

		public static void incrementCount(Context context) {
			Achievements.Log(context, "incrementCount_Team Work");
			boolean isUnlocked = Achievements.getSavePref(context).getBoolean(
					saveIsUnlocked, false);
			if (isUnlocked) {
				Achievements.Log(context, "already unlocked");
			} else {

				// update the count
				int new_count = Achievements.getSavePref(context).getInt(
						saveCount, 0);
				new_count = new_count + 1;

				SharedPreferences.Editor editor = Achievements
						.getSavePref(context).edit();
				editor.putInt(saveCount, new_count);
				editor.commit();
				Achievements.Log(context, "new count: "
						+ String.valueOf(new_count));

				// compare the count with the threshold
				if (new_count >= threshold) {
					Achievements.Log(context, Debug.FMEO, "Just unlocked!");

					// mark as unlocked
					editor.putBoolean(saveIsUnlocked, true);
					editor.commit();

					unlock(context);
				}
			}
		}

		private static void unlock(Context context) {
			AchvToast(context, context.getString(R.string.achv_name_team_work),
					pointsAwarded);
			StorePurchasePoints.addQpoints(context, pointsAwarded);
		}
	}

	/* >>>>>>>>>           WELCOME achievement           <<<<<<<<< */
	public static class welcomeAchievement {
		// since this is a single count achievement, I only really need the
		// "isUnlocked" boolean, but having a count allows for progress
		// displays.
		public static final String saveCount = "welcome_count";
		public static final String saveIsUnlocked = "welcome_is_unlocked";
		public static final int threshold = 1;
		public static final int pointsAwarded = 1;

		/**
		 * Same flow as level1Achievement. Threshold 1, so the first call unlocks.
		 */
		public static void incrementCount(Context context) {
			Achievements.Log(context, "incrementCount_Welcome");
			boolean isUnlocked = Achievements.getSavePref(context).getBoolean(
					saveIsUnlocked, false);
			if (isUnlocked) {
				Achievements.Log(context, "already unlocked");
			} else {

				// update the count
				int new_count = Achievements.getSavePref(context).getInt(
						saveCount, 0);
				new_count = new_count + 1;

				SharedPreferences.Editor editor = Achievements
						.getSavePref(context).edit();
				editor.putInt(saveCount, new_count);
				editor.commit();
				Achievements.Log(context, "new count: "
						+ String.valueOf(new_count));

				// compare the count with the threshold
				if (new_count >= threshold) {
					Achievements.Log(context, Debug.FMEO, "Just unlocked!");

					// mark as unlocked
					editor.putBoolean(saveIsUnlocked, true);
					editor.commit();

					unlock(context);
				}
			}
		}

		private static void unlock(Context context) {
			// The toast reads "Welcome to" plus the app name, followed by the unlocked suffix
			// AchvToast appends.
			AchvToast(context, "Welcome to " + context.getString(R.string.app_name),
					pointsAwarded);
			StorePurchasePoints.addQpoints(context, pointsAwarded);
		}
	}

	//
	// ////////////////// ^^^^^ ADD NEW ACHIEVEMENTS ABOVE THIS LINE ^^^^^
	// /////////////////
	// ////////////////// ^^^^^ ADD NEW ACHIEVEMENTS ABOVE THIS LINE ^^^^^
	// /////////////////
	// ////////////////// ^^^^^ ADD NEW ACHIEVEMENTS ABOVE THIS LINE ^^^^^
	// /////////////////
}
