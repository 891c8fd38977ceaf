// Stand-in for the ShareSDK framework (cn.sharesdk.framework.PlatformActionListener), which Maven Central does not serve.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Receives the outcome of a platform action.
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
