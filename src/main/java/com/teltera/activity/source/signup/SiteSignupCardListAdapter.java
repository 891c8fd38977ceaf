/*
 * Binds the sign-up grid to the global site set. Every getSignupIds call goes back to
 * ActivityGlobalUtils, so the adapter keeps no copy of the choice and taps edit that shared set.
 */
package com.teltera.activity.source.signup;

import android.content.Context;

import com.teltera.core.source.SourceList;
import com.teltera.util.ActivityGlobalUtils;

import java.util.Set;

/**
 * Site cards of the sign-up grid; the chosen ids go to ActivityGlobalUtils.getSignupSites().
 */
public class SiteSignupCardListAdapter extends SignupSourcePagerAdapter {

	public SiteSignupCardListAdapter(Context context, SourceList list, int layoutID) {
		super(context, list, layoutID);
	}

	@Override
	protected Set<String> getSignupIds() {
		return ActivityGlobalUtils.getSignupSites();
	}
}
