/*
 * Shows a placeholder page for recommended articles to a user who is not logged in; tapping its
 * layout opens SocialLoginActivity. It holds no data, so loadData is empty and the empty-layout
 * listener is null.
 */
package com.teltera.activity.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseFragment;
import com.teltera.activity.user.SocialLoginActivity;
import com.teltera.util.KiteUtils;

/**
 * 推荐文章
 */
public class NotLoginRecArticleFragment extends BaseFragment {

	private View mView;

	@Override
	public void loadData(boolean must) {

	}

	public static NotLoginRecArticleFragment newInstance(Activity context) {
		NotLoginRecArticleFragment f = new NotLoginRecArticleFragment(context);

		Bundle b = new Bundle();
		// Empty arguments: the page carries no state that needs restoring.
		f.setArguments(b);

		return f;
	}

	public NotLoginRecArticleFragment(Activity context) {
		this.activity = context;
	}

	public NotLoginRecArticleFragment() {
	}

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflates a new view on every call, unlike HotArticleFragment, which caches its view.
		mView = inflater.inflate(R.layout.article_rec_not_login, container, false);

		View layout = mView.findViewById(R.id.layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the activity given to the constructor as the Intent's context.
				Intent intent = new Intent(activity, SocialLoginActivity.class);
				KiteUtils.startActivity(intent, activity);
			}
		});
		return mView;
	}
}
