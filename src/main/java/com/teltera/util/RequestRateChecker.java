/*
 * Spaces calls to check() at least the interval apart by sleeping for the remainder; e.g. with 550
 * and 200 elapsed, it sleeps 350.
 */
package com.teltera.util;

public class RequestRateChecker {

	private long interval;

	private long lastTime;

	private static RequestRateChecker instance = new RequestRateChecker(550);

	public static RequestRateChecker getInstance() {
		return instance;
	}

	public RequestRateChecker(long millisecond) {
		this.interval = millisecond;
	}

	synchronized public void check() {
		long diff = interval - (System.currentTimeMillis() - lastTime);
		if (diff > 0) {
			KiteUtils.info("sleep rate diff=" + diff);
			KiteUtils.sleep(diff);
		}
		this.lastTime = System.currentTimeMillis();
	}

}
