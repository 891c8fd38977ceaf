/*
 * Handles the cold-start site subscription step, supplying the hooks that
 * SignupBaseSourceActivity2 calls. It sets the title, a minimum of one follow, the site source
 * type, the data loaded from getColdSites, and the follow request through coldSites. The next
 * screen is the main activity. After posting, a QQ Weibo or Sina OAuth login first shows
 * SingupShareHandler's dialog, and the base post-execute step is deferred until redirectToIndex is
 * called when that dialog closes.
 */
package com.teltera.activity.user;

import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.teltera.activity.R;
import com.teltera.activity.source.signup.SiteSignupCardListAdapter;
import com.teltera.core.BaseObject;
import com.teltera.core.OauthToken;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.ActivityGlobalUtils;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SignupSiteActivity extends SignupBaseSourceActivity2 {
	@Override
	protected int getLayoutResource() {
		// Shares its layout with SignupTopicActivity.
		return R.layout.user_signup_topic;
	}

	@Override
	protected String getTopTitle() {
		return "订阅站点（最少1个）";
	}

	@Override
	protected void handleFollowSources() {
		this.handleFollowSources(ActivityGlobalUtils.getSignupSites(),"请至少订阅1个站点！");
	}

	@Override
	protected BaseAdapter buildAdapter(Context context, SourceList dataList,
			int layoutResource) {
		return new SiteSignupCardListAdapter(context, dataList,
				layoutResource);
	}
	
	@Override
	protected Intent buildIntent() {
		Intent intent = new Intent();
		// Marks the user as new with the string "1" on the intent handed back to the base class.
		intent.putExtra("new_user", "1");
		return intent;
	}

	@Override
	protected int getMinFollowNum() {
		return 1;
	}

	@Override
	protected int getSourceType() {
		return Source.TYPE_SITE;
	}

	@Override
	protected void onPostExecute0(long time) {
		// A null token takes the base path at once. So does any token type other than QQ Weibo or
		// Sina.
		if(oauthToken == null) {
			super.onPostExecute0(time);
		} else {
			if(oauthToken.getType() == OauthToken.TYPE_QQ_WEIBO || oauthToken.getType() == OauthToken.TYPE_SINA) {
				// Records the time the dialog was shown, which redirectToIndex passes on in place
				// of the original time argument.
				this.startTime = System.currentTimeMillis();
				SingupShareHandler.show(this, oauthToken.getType());
			} else {
				super.onPostExecute0(time);
			}
		}
	}
	
	/**
	 * Set only in the QQ Weibo or Sina branch of onPostExecute0. Until then it holds 0.
	 */
	private long startTime;
	
	/**
	 * Called from the share dialog's dismiss listener to finish the deferred base step.
	 */
	public void redirectToIndex() {
		super.onPostExecute0(startTime);
	}
	
	@Override
	protected int getSubmitMinInterval() {
		// Minimum submit interval in milliseconds. This is 5000 here, against 3000 on the topic
		// step.
		return 5000;
	}

	@Override
	protected Class getNextActivity() {
		return KiteUtils.getMainActivityClass();
	}

	@Override
	protected Object getSourceData() {
		return DAOFactory.getSignupDAO().getColdSites();
	}

	@Override
	protected BaseObject doFollow(Set<String> siteIDs) {
		// Copies the selected IDs into a list in the set's iteration order, because coldSites
		// takes a List.
		List<String> sites = new ArrayList<String>(siteIDs);
		return DAOFactory.getSignupDAO().coldSites(sites);
	}
}
