/*
 * Static helpers used across the app: file copying and database renaming, string joining and
 * emptiness checks, clipboard copy, mention lists and username validation. They share no state
 * apart from the username pattern and, for the clipboard, the application's static context.
 */
package net.galnorio.janetter.android.util;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.style.TextAppearanceSpan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnorio.janetter.android.JanetterApplication;
import net.galnorio.janetter.android.model.Account;

public class Utils2 {
	private static final String TAG = "l";

	/**
	 * Accepts one to twenty letters, digits or underscores and nothing else. The anchors keep that
	 * rule even if the pattern is used with find().
	 */
	public static final Pattern usernamePattern = Pattern.compile("^[0-9a-zA-Z_]{1,20}$");

	/**
	 * Opens streams on both files and copies the whole source through their channels with a single
	 * transferTo. An existing destination is truncated and overwritten. Returns false, after
	 * logging, when a file can't be opened or the copy throws.
	 */
	public static boolean copyFile(File src, File dest) {
		FileChannel srcChannel = null;
		FileChannel destChannel = null;
		try {
			srcChannel = (new FileInputStream(src)).getChannel();
			destChannel = (new FileOutputStream(dest)).getChannel();

			srcChannel.transferTo(0, srcChannel.size(), destChannel);

			srcChannel.close();
			destChannel.close();
			return true;

		} catch (FileNotFoundException e) {
			AppLog.error(TAG, "copyFile: failed. " + e.toString());
		} catch (IOException e) {
			AppLog.error(TAG, "copyFile: failed. " + e.toString());
		} finally {
			// Closing in finally covers the failure paths. On success the channels are already
			// closed, and closing a closed channel again has no effect.
			closeQuietly(srcChannel);
			closeQuietly(destChannel);
		}

		return false;

	}

	private static void closeQuietly(FileChannel channel) {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	public static TextAppearanceSpan createTextAppearanceSpan(Context context, int resId) {
		return new TextAppearanceSpan(context, resId);
	}

	/**
	 * The separator goes only between elements, so pieces a, b and c with separator - give a-b-c,
	 * and a single element comes back unchanged. Null or empty input gives an empty string.
	 */
	public static String join(String[] pieces, String separator) {
		if (pieces == null || pieces.length == 0) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		sb.append(pieces[0]);

		for (int i = 1, s = pieces.length; i < s; i++) {
			sb.append(separator).append(pieces[i]);
		}
		return sb.toString();
	}

	public static void copyToClipboard(String str) {
		// Uses the application context held in a static field, so it works without an activity but
		// needs that field set first.
		ClipboardManager cb = (ClipboardManager) JanetterApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
		cb.setText(str);
	}

	/**
	 * Prefixes each account's screen name with @, keeping list order and duplicates. Null or empty
	 * input yields an empty array.
	 */
	public static String[] toMentionArray(List<Account> accounts) {
		if (accounts == null || accounts.size() == 0) {
			return new String[0];
		}

		List<String> list = new ArrayList<String>();
		for (Account a : accounts) {
			list.add("@" + a.screenName);
		}

		return list.toArray(new String[0]);
	}

	/**
	 * Only null and the exact empty string count as empty; a string of spaces does not.
	 */
	public static boolean isEmpty(String text) {
		if (text == null) {
			return true;
		}
		return text.equals("");
	}
    /**
     * Both names resolve to files in the app's database directory, and nothing happens when the
     * old file is missing.
     */
    public static void renameDatabase(Context context, String oldName, String newName) {
        File oldFile = context.getDatabasePath(oldName);
        File newFile = context.getDatabasePath(newName);
        if (oldFile.exists()) {
            oldFile.renameTo(newFile);
        }

    }
	/**
	 * Unboxes a List<Long> into a long[]; null gives an empty array.
	 */
	public static long[] toLongArray(List<Long> list) {
		if (list == null) {
			return new long[0];
		}
		int size = list.size();
		long[] res = new long[size];
		for (int i = 0; i < size; i++) {
			// A null element throws NullPointerException when it is unboxed.
			res[i] = list.get(i);
		}
		return res;
	}

	/**
	 * Check if the username is valid.
	 */
	public static boolean isValidUsername(String username) {
		// For example, user_01 passes, while an empty name, a name containing a hyphen or a
		// 21-character name fails.
		if (username == null) {
			return false;
		}

		Matcher m = usernamePattern.matcher(username);
		return m.matches();
	}
}
