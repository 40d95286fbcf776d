// Stand-in for the image resizer library's ImageResize: decodes an image file scaled to fit inside a box.
package com.svenkapudija.imageresizer.operations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageResize {

    /**
     * Returns the image of the file scaled, up or down and keeping its proportions, to the
     * largest size that fits inside width x height; null when the file can't be decoded or the
     * box is empty. AUTOMATIC is the only mode.
     */
    public static Bitmap resize(File file, int width, int height, ResizeMode mode) {
        if (file == null || width <= 0 || height <= 0) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(file, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

        float scale = Math.min(width / (float) bounds.outWidth, height / (float) bounds.outHeight);
        int w = Math.max(1, Math.round(bounds.outWidth * scale));
        int h = Math.max(1, Math.round(bounds.outHeight * scale));

        // Decode at the largest power-of-two reduction that is still at least the target size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= w
                && bounds.outHeight / (options.inSampleSize * 2) >= h) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decode(file, options);
        if (decoded == null) return null;
        if (w == decoded.getWidth() && h == decoded.getHeight()) return decoded;
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
        if (scaled != decoded) decoded.recycle();
        return scaled;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
