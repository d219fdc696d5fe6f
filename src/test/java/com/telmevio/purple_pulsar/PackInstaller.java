package com.telmevio.purple_pulsar;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;

/**
 * Test input: installs a question pack the way the store does, through dbHelper's own methods
 * (StoreDownloadActivity) and an icon file saved like StoreActivity saves a downloaded one.
 */
public class PackInstaller {
	/** Each question is {question, answerA, answerB, answerC, answerD, answer ("a".."d"), fact}. */
	public static void install(Context ctx, int packId, String title, String description, String table, Bitmap icon, String[]... questions) throws Exception {
		String iconFile = "null";
		if (icon != null) {
			iconFile = table + ".png";
			FileOutputStream out = ctx.openFileOutput(iconFile, Context.MODE_PRIVATE);
			icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		dbHelper db = new dbHelper(ctx);
		db.open();
		db.createOwnedIndexTable();
		db.createPackTable(table);
		for (int i = 0; i < questions.length; i++) {
			String[] q = questions[i];
			db.addQuestion(table + "_original", i + 1, q[0], q[1], q[2], q[3], q[4], q[5], 1, q[6]);
			db.addQuestion(table, i + 1, q[0], q[1], q[2], q[3], q[4], q[5], 1, q[6]);
		}
		db.addOwnedIndexEntry(packId, iconFile, title, description, description, table, 0, 1);
		db.close();
	}
}
