/*
 * Logs in by posting email and password, and fetches the current user's profile, turning each JSON
 * reply into a UserInfo. Failures come back as a UserInfo built from the exception and any raw
 * text.
 */
package com.teltera.dao.http;

import com.teltera.core.UserInfo;
import com.teltera.dao.AuthDAO;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpAuthDAOImpl extends HttpBaseDAO implements  AuthDAO {

    @Override
    public UserInfo login(String email, String password) {
        UserInfo user_info ;
        // Same URL as getRealUrl would give. Post still attaches an Authorization header from the
        // stored user info.
        String url = BASE_URL + "/api/login.json";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));
        String result = null;
        try {
            result = Post(url, params);

            JSONObject jsobj = new JSONObject(result);// 生成返回值的json对象
            user_info = new UserInfo(jsobj);
            KiteUtils.info("weibo:" + user_info.getWeiboName());
        } catch (Throwable e) {
            // result is null if the request failed; otherwise it is the text that failed to parse.
            user_info = new UserInfo(e, result);

        }
        return user_info;
    }

    @Override
    public UserInfo getUserInfo() {
        String url = getRealUrl("/api/users/my_info.json");
        String result = null;
        UserInfo userInfo;
        try {
            result = get(url);
            JSONObject jsobj = new JSONObject(result);
            userInfo = new UserInfo(jsobj);
        } catch (Throwable e) {
            userInfo = new UserInfo(e, result);
        }
        return userInfo;
    }

}
