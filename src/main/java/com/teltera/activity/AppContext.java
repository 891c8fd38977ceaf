/*
 * Application object that offers a connectivity check, the public pictures directory and a small
 * object cache. saveObject serializes a value with Java serialization into a private file named by
 * the key. readObject first checks that the file exists and then deserializes it back. Both
 * methods close their streams through the same close helper in a finally block, whether the write
 * or read failed or not. Keys are used directly as file names, so a later save under the same key
 * overwrites the earlier entry.
 */
package com.teltera.activity;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.teltera.util.KiteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The application. It keeps cached objects as serialized files in the app's private files dir,
 * one file per key, so deleteFile(key) removes an entry.
 */
public class AppContext extends Application {

	/**
	 * True when the running platform is at least the given SDK level.
	 */
	public static boolean isMethodsCompat(int versionCode) {
		return android.os.Build.VERSION.SDK_INT >= versionCode;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and the absence of an active network both count as
		// disconnected; a network that is still connecting counts as connected.
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * Directory for saved images, ending with "/". It is created when missing.
	 */
	public String getSaveImagePath() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// mkdirs only runs when the directory is missing. A failure is only logged, and the path
		// is still returned.
		if (!dir.exists() && !dir.mkdirs()) {
			KiteUtils.error("create path " + dir + " failed");
		}
		return dir.getAbsolutePath() + File.separator;
	}

	private boolean isExistDataCache(String key) {
		return getFileStreamPath(key).exists();
	}

	/**
	 * Writes the object to the file named key. Returns false when it could not be written.
	 */
	public boolean saveObject(Serializable ser, String key) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = openFileOutput(key, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			// Flushing inside the try means a write error is thrown here and reported as false,
			// instead of surfacing only in the close, where exceptions are ignored.
			oos.flush();
			return true;
		} catch (Exception e) {
			KiteUtils.error("saveObject " + key, e);
			return false;
		} finally {
			// The object stream is closed before the file stream it wraps; a null from an early
			// failure is skipped by the helper.
			close(oos);
			close(fos);
		}
	}

	/**
	 * Reads the object saved under key. Null when there is none or it can't be read; a file written
	 * by an incompatible class version is deleted.
	 */
	public Serializable readObject(String key) {
		// Checking first returns null for keys that were never saved without logging an error.
		if (!isExistDataCache(key)) {
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(key);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			KiteUtils.error("readObject " + key, e);
			// Only a class-version mismatch deletes the file, because such data cannot be read
			// back by the current classes; other failures keep the file.
			if (e instanceof InvalidClassException) {
				deleteFile(key);
			}
			return null;
		} finally {
			close(ois);
			close(fis);
		}
	}

	private static void close(java.io.Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
		}
	}
}
