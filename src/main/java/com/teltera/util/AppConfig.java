/*
 * Every operation goes through load and, for changes, through save as well. set merges the given
 * properties over those on disk and writes the whole file back; remove does the same after
 * deleting keys. A missing or unreadable file reads as empty, and a failed write is only logged,
 * so callers never get an exception.
 */
package com.teltera.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Key-value settings of the account, kept as a properties file in the app's private "config"
 * folder. Every call reads the file again, so all instances agree.
 */
public class AppConfig {

	private final File file;

	private AppConfig(Context context) {
		// getDir creates the private config folder if needed. The file itself only appears on the
		// first save.
		this.file = new File(context.getDir("config", Context.MODE_PRIVATE), "config");
	}

	public static AppConfig getAppConfig(Context context) {
		return new AppConfig(context);
	}

	public synchronized String get(String key) {
		return load().getProperty(key);
	}

	public synchronized void set(Properties ps) {
		Properties props = load();
		// Given keys replace stored ones of the same name, and all other stored keys are kept.
		props.putAll(ps);
		save(props);
	}

	public synchronized void remove(String... keys) {
		Properties props = load();
		for (String key : keys) {
			// Keys that are not present are ignored, but the file is still rewritten.
			props.remove(key);
		}
		save(props);
	}

	private Properties load() {
		Properties props = new Properties();
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				KiteUtils.error("AppConfig load", e);
			}
		}
		return props;
	}

	private void save(Properties props) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// A null comment writes no comment line of its own, though Properties.store still
				// writes its timestamp line.
				props.store(out, null);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			KiteUtils.error("AppConfig save", e);
		}
	}
}
