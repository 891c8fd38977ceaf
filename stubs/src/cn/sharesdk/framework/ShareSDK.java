// Stand-in for the ShareSDK framework (cn.sharesdk.framework.ShareSDK), which Maven Central does not serve.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.evernote.Evernote;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

/**
 * The social platforms. None is reachable here: a platform signs in only to the account that a
 * test or a run sets through setAccount (none by default). The signed-in accounts live while the
 * process runs.
 */
public class ShareSDK {
	private static final Map<String, PlatformDb> accounts = new HashMap<String, PlatformDb>();
	/**
	 * Signed-in accounts are kept only in memory here, unlike ShareSDK, which stores a platform's
	 * authorisation on the device so that it outlasts a restart.
	 */
	private static final Map<String, PlatformDb> signedIn = new HashMap<String, PlatformDb>();

	public static void initSDK(Context context) {
	}

	public static void initSDK(Context context, String appKey) {
	}

	/**
	 * Returns null for a platform name it does not know.
	 */
	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(context);
		if (TencentWeibo.NAME.equals(name)) return new TencentWeibo(context);
		if (QZone.NAME.equals(name)) return new QZone(context);
		if (QQ.NAME.equals(name)) return new QQ(context);
		if (Wechat.NAME.equals(name)) return new Wechat(context);
		if (Evernote.NAME.equals(name)) return new Evernote(context);
		if (Douban.NAME.equals(name)) return new Douban(context);
		return null;
	}

	/**
	 * Sets (or, with null, removes) the account that the named platform signs in to.
	 */
	public static synchronized void setAccount(String platformName, PlatformDb account) {
		if (account == null) {
			accounts.remove(platformName);
		} else {
			accounts.put(platformName, account);
		}
	}

	static synchronized PlatformDb getAccount(String platformName) {
		return accounts.get(platformName);
	}

	static synchronized PlatformDb getSignedIn(String platformName) {
		return signedIn.get(platformName);
	}

	static synchronized void setSignedIn(String platformName, PlatformDb db) {
		if (db == null) {
			signedIn.remove(platformName);
		} else {
			signedIn.put(platformName, db);
		}
	}
}
