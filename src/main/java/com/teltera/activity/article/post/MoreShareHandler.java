/*
 * Builds plain-text share intents for installed apps that accept ACTION_SEND with text/plain.
 * getShareIntent targets one app's exact activity and fills EXTRA_TEXT with either the full
 * article text or the title plus a link, depending on which of two package lists the app matches.
 * Apps in neither list get no intent. handle collects one intent per package and offers them
 * through a system chooser, while sendShare sends directly to a single given app.
 */
package com.teltera.activity.article.post;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.teltera.activity.article.details.BaseArticleDetailActivity;
import com.teltera.core.article.Article;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoreShareHandler extends BaseArticleHandler {

	private Article article;
	/**
	 * ShareArticleListAdapter looks up this package name to decide whether to show a QQ cell and
	 * to fetch its ResolveInfo.
	 */
	public static String SHARE_QQ_PACKAGE_NAME = "com.tencent.mobileqq";

	public MoreShareHandler(BaseArticleDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * The full-text check runs first, so a package matching both lists gets the full text. For
	 * example, "com.android.email" contains "mail" and gets the full text, while
	 * "com.tencent.mobileqq" gets title and link. For packages matching neither list this returns
	 * null and adds nothing. A null list means the intent is only built, not collected.
	 */
	public static Intent getShareIntent(Article article, ResolveInfo info, List<Intent> targetedShareIntents) {
		String packageName = info.activityInfo.packageName;
		Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
		targetedShare.setType("text/plain");
		targetedShare.putExtra(android.content.Intent.EXTRA_SUBJECT,
				article.getTitle());
		targetedShare.setPackage(packageName);
		// Setting the exact package and class from the ResolveInfo makes the intent go straight to
		// that app's activity.
		targetedShare.setClassName(packageName, info.activityInfo.name);

		if (isFullTextPackage(packageName)) {
			targetedShare.putExtra(android.content.Intent.EXTRA_TEXT,
					getFullText(article));
			if (targetedShareIntents != null) {
				targetedShareIntents.add(targetedShare);
			}
		} else if(isNormalPackage(packageName)) {
			targetedShare.putExtra(android.content.Intent.EXTRA_TEXT,
					getTitleText(article));
			if (targetedShareIntents != null) {
				targetedShareIntents.add(targetedShare);
			}
		}else {
			targetedShare = null;
		}
		
		return targetedShare;
	}
	
	/**
	 * No chooser is shown. The intent is started at once for the one app described by info, as
	 * ShareArticleHandler does for QQ.
	 */
	public static void sendShare(Article article, ResolveInfo info, Activity activity) {
		Intent targetedShare = getShareIntent(article, info, null);
		activity.startActivity(targetedShare);
	}

	public void handle() {
		// The field holds the article for the loop below, which builds every intent from it.
		this.article = activity.getArticle();
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
		Set<String> packageNameSet = new HashSet<String>();

		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				String packageName = info.activityInfo.packageName;
				// One package can expose several send activities, but only its first ResolveInfo
				// is used, so each app appears at most once. The package is marked as seen even
				// when getShareIntent returned null for it.
				if (packageNameSet.contains(packageName)) {
					continue;
				} 
				KiteUtils.info("packageName=" + packageName);
				getShareIntent(article, info, targetedShareIntents);
				packageNameSet.add(packageName);
			}
		}

		// The first intent is removed and becomes the chooser's main target, so it is not listed
		// twice. The rest go in EXTRA_INITIAL_INTENTS. With three intents, one becomes the main
		// target and two are passed as extras.
		if (targetedShareIntents.size() > 0) {
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "分享到");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			activity.startActivity(chooserIntent);
		} else {
			// Reached when no installed app matched either package list.
			KiteUtils.showShortToast(activity, "没有可用的分享应用！");
		}

	}

	private static String getTitleText(Article article) {
		// The result is the title, a space, then the fixed article URL ending in the article id.
		return article.getTitle() + " http://www.reader.example/articles/" + article.getId();
	}

	/**
	 * These are substring tests, so any package whose name contains "note" or "mail" matches, not
	 * just the named apps.
	 */
	private static boolean isFullTextPackage(String packageName) {
		return packageName.contains("evernot") || packageName.contains("note") || packageName.contains("mail") || packageName.contains("cn.wiz.")
				|| packageName.contains("readitlater") || packageName.equals("com.readability");
	}

	/**
	 * Most entries are exact package names; the few contains() tests match whole package families.
	 */
	private static boolean isNormalPackage(String packageName) {
		return packageName.equals("com.android.mms") || packageName.equals("com.sina.weibo") || packageName.equals("im.yixin") || packageName.equals("com.tencent.mm") || packageName.equals("com.tencent.mobileqq")
				|| packageName.equals("com.douban.shuo") || packageName.contains("com.tencent.WBlog") || packageName.equals("com.alibaba.android.babylon") || packageName.contains("com.renren.")
				|| packageName.contains("com.qzone") || packageName.contains("com.twitter.") || packageName.contains("com.facebook.") || packageName.contains("fuubo") ;
	}

	private static String getFullText(Article article) {
		return KiteUtils.getFullShareText(article.getTitle(), article.getContent(), article.getId());
	}

}
