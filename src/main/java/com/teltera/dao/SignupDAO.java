/*
 * Contract for creating an account from an OAuth token or from UserInfo by email, checking or
 * resending confirmation, listing topic and site categories, submitting chosen topic ids or site
 * strings, and connecting by social token.
 */
package com.teltera.dao;

import com.teltera.core.BaseObject;
import com.teltera.core.OauthToken;
import com.teltera.core.UserInfo;
import com.teltera.core.topic.TopicListCategoryList;

import java.util.List;

public interface SignupDAO {

	BaseObject registerOauth(OauthToken token);

	BaseObject registerByEmail(UserInfo ui);

	UserInfo checkConfirm(String email, String password);

	BaseObject resendConfirm(String email);

	TopicListCategoryList getColdTopics();

	TopicListCategoryList getColdSites();

	BaseObject coldTopics(List<Integer> topicIds);

	BaseObject coldSites(List<String> sites);

	UserInfo connectBySocial(OauthToken token);

}
