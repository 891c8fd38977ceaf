/*
 * Keeps a running average of reported durations and judges the network good while that average is
 * under 2000.
 */
package com.teltera.util;

@Deprecated
public class NetworkChecker {

	private static long avgTime;
	private static long lastTime;

	private static int num;

	public static int getNum() {
		return num;
	}

	public static void setNum(int num) {
		NetworkChecker.num = num;
	}

	public static long getAvgTime() {
		return avgTime;
	}

	public static void setAvgTime(long avgTime) {
		NetworkChecker.avgTime = avgTime;
	}

	public static long getLastTime() {
		return lastTime;
	}

	public static void setLastTime(long lastTime) {
		NetworkChecker.lastTime = lastTime;
	}

	public static void add(long diff) {

		// The count stops at 20, so later samples weigh 1/21: average 1000 with diff 3100 gives
		// (20000+3100)/21 = 1100.
		avgTime = (avgTime * 1L * num + diff) / (num + 1);
		if (num < 20)
			num++;

		lastTime = System.currentTimeMillis();

	}

	public static boolean isGoodNetwork() {
		return avgTime < 2000;
	}

}
