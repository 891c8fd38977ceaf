// Stand-in for the ShareSDK platform cn.sharesdk.evernote.Evernote, which Maven Central does not serve.
package cn.sharesdk.evernote;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Evernote.
 */
public class Evernote extends Platform {
	public static final String NAME = "Evernote";

	public Evernote(Context context) {
		super(context, NAME);
	}
}
