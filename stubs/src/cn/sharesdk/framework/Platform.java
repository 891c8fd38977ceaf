// Stand-in for the ShareSDK framework (cn.sharesdk.framework.Platform), which Maven Central does not serve.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * A social platform. showUser signs in to the account set through ShareSDK.setAccount and
 * reports an error when there is none; customerProtocol needs a signed-in account.
 */
public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The signed-in account, or null.
	 */
	public PlatformDb getDb() {
		// Returns null when no account is signed in, unlike ShareSDK, whose getDb always gives an
		// account record that stays empty until the platform is authorised.
		return ShareSDK.getSignedIn(name);
	}

	public boolean isValid() {
		PlatformDb db = getDb();
		return db != null && db.getToken() != null;
	}

	public void removeAccount() {
		ShareSDK.setSignedIn(name, null);
	}

	/**
	 * Signs in and reports the user's info. The account argument is not used.
	 */
	public void showUser(String account) {
		PlatformDb db = ShareSDK.getAccount(name);
		// Where ShareSDK would start its own sign-in flow for an unauthorised platform, this stub
		// fails at once through onError.
		if (db == null) {
			error(ACTION_USER_INFOR, "no " + name + " account");
			return;
		}
		ShareSDK.setSignedIn(name, db);
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("id", db.getUserId());
			res.put("nickname", db.getUserName());
			res.put("icon", db.getUserIcon());
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	/**
	 * Calls a platform API on behalf of the signed-in account. The platform's servers are not
	 * reachable here, so the request is answered with its own values.
	 */
	public void customerProtocol(String url, String method, short action, HashMap<String, Object> values,
			HashMap<String, String> files) {
		if (!isValid()) {
			error(action, "not signed in to " + name);
			return;
		}
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			if (values != null) {
				res.putAll(values);
			}
			listener.onComplete(this, action, res);
		}
	}

	private void error(int action, String message) {
		if (listener != null) {
			listener.onError(this, action, new Throwable(message));
		}
	}
}
