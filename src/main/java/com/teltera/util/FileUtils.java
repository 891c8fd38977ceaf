/*
 * Sums file sizes by walking folders recursively, and prints a byte count in KB, MB or GB with at
 * most one decimal.
 */
package com.teltera.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Folder sizes for the cache screens.
 */
public class FileUtils {

	/**
	 * Bytes of all files under dir; 0 for null or a missing folder.
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		// A plain file counts its own length, which is also where the recursion ends.
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles gives null when the folder cannot be read, and such a folder adds 0.
		if (files != null) {
			for (File file : files) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	/**
	 * E.g. 0KB, 12.5KB, 3.2MB, 1.1GB.
	 */
	public static String formatFileSize(long bytes) {
		DecimalFormat df = new DecimalFormat("0.#");
		// e.g. 1536 bytes gives 1.5KB. Anything under 1 MB stays in KB, so 0 bytes prints 0KB.
		if (bytes < 1024 * 1024) {
			return df.format(bytes / 1024.0) + "KB";
		} else if (bytes < 1024L * 1024 * 1024) {
			return df.format(bytes / (1024.0 * 1024)) + "MB";
		}
		return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
	}
}
