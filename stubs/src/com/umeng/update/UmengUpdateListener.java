// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateListener), which Maven Central does not serve.
package com.umeng.update;

/**
 * Receives the answer of an update check. Status 0 means an update, 1 no update, 2 no Wi-Fi and
 * 3 a timeout.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
