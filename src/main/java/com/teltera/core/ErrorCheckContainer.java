/*
 * Keeps process-wide counters of network errors and slow responses, which isErrorLimit and
 * isSlowLimit turn into limit checks. BaseObject's failure constructor feeds incNum, and reset
 * clears the error count and its start time.
 */
package com.teltera.core;

import com.teltera.activity.MyMainActivity2;
import com.teltera.util.KiteUtils;

public class ErrorCheckContainer {
	private static long startTime = System.currentTimeMillis();
	
	private static int errorNum = 0;
	
	private static long firstTime = 0;
	
	private static int slowNum = 0;

	/**
	 * @return the errorNum
	 */
	public static int getErrorNum() {
		return errorNum;
	}

	/**
	 * @param errorNum the errorNum to set
	 */
	public static void setErrorNum(int errorNum) {
		ErrorCheckContainer.errorNum = errorNum;
	}
	
	public static void incNum() {
		// 网络不可用时，错误次数为0
		if(!KiteUtils.hasNetwork()) {
			KiteUtils.info("no hasNetwork");
			errorNum = 0;
			return;
		}
		// wifi不打开时，不计错误
		if(MyMainActivity2.getMainActivity2() != null && !KiteUtils.isSimpleWifiEnabled(MyMainActivity2.getMainActivity2())) {
			return;
		}
		// The first error counted since a reset or a no-network drop starts the window that
		// isErrorLimit measures.
		if (errorNum == 0) {
			firstTime = System.currentTimeMillis();
		}
		errorNum++;
	}
	
	public static void incSlowNum() {
		slowNum++;
	}
	
	public static void decSlowNum() {
		if(slowNum > 0) {
			slowNum--;
		}
	}
	
	public static void reset() {
		errorNum = 0;
		firstTime = 0;
	}
	
	public static boolean isSlowLimit() { 
		return isErrorLimit() || slowNum > 5;
	}
	
	/**
	 * Returns true only with at least 4 counted errors, at least 30 seconds since class load, and
	 * at least 30 seconds since the first counted error. For example, 4 errors within 20 seconds
	 * of the first still return false.
	 */
	public static boolean isErrorLimit() {
		if(errorNum < 4) {
			return false;
		}
		long t = System.currentTimeMillis() - startTime;
		if(t < 30 * 1000) {
			return false;
		}
		t = System.currentTimeMillis() - firstTime;
		if(t < 30 * 1000) {
			return false;
		}
		return true;
	}
}
