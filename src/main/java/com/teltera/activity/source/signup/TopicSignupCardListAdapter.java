/*
 * Binds the sign-up grid to the global topic set. Every getSignupIds call goes back to
 * ActivityGlobalUtils, so the adapter keeps no copy of the choice and taps edit that shared set.
 */
package com.teltera.activity.source.signup;

import android.content.Context;

import com.teltera.core.source.SourceList;
import com.teltera.util.ActivityGlobalUtils;

import java.util.Set;

/**
 * Topic cards of the sign-up grid; the chosen ids go to ActivityGlobalUtils.getSignupTopics().
 */
public class TopicSignupCardListAdapter extends SignupSourcePagerAdapter {

	public TopicSignupCardListAdapter(Context context, SourceList list, int layoutID) {
		super(context, list, layoutID);
	}

	@Override
	protected Set<String> getSignupIds() {
		return ActivityGlobalUtils.getSignupTopics();
	}
}
