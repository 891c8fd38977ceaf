// Stand-in for the ShareSDK framework (cn.sharesdk.framework.PlatformDb), which Maven Central does not serve.
package cn.sharesdk.framework;

/**
 * A signed-in account of a platform: user id, name, token, icon and token expiry time.
 */
public class PlatformDb {
	private final String userId;
	private final String userName;
	private final String token;
	private final String userIcon;
	private final long expiresTime;

	public PlatformDb(String userId, String userName, String token, String userIcon, long expiresTime) {
		this.userId = userId;
		this.userName = userName;
		this.token = token;
		this.userIcon = userIcon;
		this.expiresTime = expiresTime;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
