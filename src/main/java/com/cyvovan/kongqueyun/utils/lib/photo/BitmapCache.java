/*
 * Loads a photo file at thumbnail size by reading it twice: first for its dimensions only, then
 * decoding it with a power-of-two sample size.
 */
package com.cyvovan.kongqueyun.utils.lib.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapCache {

	/**
	 * 按 2 的倍数缩小，直到宽高都不超过 256，用于九宫格预览
	 */
	public static Bitmap revitionImageBigSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(path);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int scale = 1;
		// e.g. 1000x600 tries 2 (500x300), then stops at 4 (250x150).
		while (options.outWidth / scale > 256 || options.outHeight / scale > 256) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		in = new FileInputStream(path);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
