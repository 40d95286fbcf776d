/*
 * Stateless static helpers used across screens for feedback, hashing, image saving and time
 * labels; each call stands alone.
 */
package com.cyvovan.kongqueyun.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
	private static final String TAG = "CommonUtil";

	public static void displayToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 32 lowercase hex digits. */
	public static String getMD5String(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0..255, so e.g. -1 prints as "ff"
				// rather than "ffffffff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			// UnsupportedEncodingException from getBytes is an IOException; both it and a missing
			// MD5 algorithm are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** Returns the dialog already shown; the caller dismisses it. */
	public static ProgressDialog getprogress(Context context, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/** Saves bitmap as a JPEG at quality; a null bitmap writes nothing. */
	public static boolean saveBitMap(Bitmap bitmap, File file, int quality) {
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// quality runs from 0 to 100; the file is created or overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "save " + file, e);
			return false;
		}
	}

	/** 刚刚, N分钟前, N小时前, 昨天, else the day; "" for null. */
	public static String getFriDate(Date date) {
		if (date == null) {
			return "";
		}
		// Whole minutes since date; a date in the future gives a negative count and so reads as
		// 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// Integer division rounds down, e.g. 150 minutes gives "2小时前".
			return minutes / 60 + "小时前";
		} else if (minutes < 48 * 60) {
			// 昨天 means 24 to 48 hours ago, not the previous calendar day; e.g. 30 hours back at
			// 01:00 falls two dates earlier yet still reads 昨天.
			return "昨天";
		}
		// Older dates are formatted in the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
