/*
 * Three independent static helpers: one writes a bitmap to a path as a JPEG, one names such files
 * from the clock, and one scales a bitmap to the screen width.
 */
package com.teltera.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saving and scaling of the images shown in the image viewer.
 */
public class ImageUtils {

	/**
	 * Writes the bitmap as a JPEG, making the folders on the way.
	 */
	public static void saveImageToSD(Context context, String path, Bitmap bitmap, int quality) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		// A folder that cannot be made stops the save with an IOException before any file is
		// opened.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			// The stream is closed even when compress throws.
			out.close();
		}
	}

	/**
	 * A name from the current time, e.g. 20240131_235959_123.
	 */
	public static String getTempFileName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}

	/**
	 * The bitmap scaled to the width of the screen, keeping its proportions.
	 */
	public static Bitmap reDrawBitMap(Activity activity, Bitmap bitmap) {
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// An unknown size, or a bitmap already as wide as the screen, returns the original bitmap,
		// not a copy.
		if (width <= 0 || bitmap.getWidth() <= 0 || bitmap.getWidth() == width) {
			return bitmap;
		}
		// e.g. 800×600 on a 1080 px screen gives 600 × 1080 / 800 = 810. The minimum of 1 keeps a
		// very flat image from reaching height 0.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
