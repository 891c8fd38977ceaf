/*
 * Shared HTTP plumbing for the DAO classes: the base URL, Basic credentials taken from the
 * injected UserInfoDao, and GET and POST helpers. Every helper funnels into request, which sets
 * headers, executes on the client from HttpClientManager, reads the body as a string and updates
 * the slow-request counters in ErrorCheckContainer. userInfoDao must be set before any request,
 * since getAuthInfo dereferences it. returnErrorMsg maps a failure exception to a user-facing
 * message in a result map.
 */
package com.teltera.dao.http;

import android.content.Context;

import com.teltera.core.ErrorCheckContainer;
import com.teltera.core.UserInfo;
import com.teltera.dao.UserInfoDao;
import com.teltera.util.KiteUtils;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public abstract class HttpBaseDAO {

    final public static String BASE_URL = "http://api.reader.example";

    /**
     * Set through setUserInfoDao and must be non-null before get, Post or post, since every one
     * calls getAuthInfo.
     */
    protected UserInfoDao userInfoDao;

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public void setUserInfoDao(UserInfoDao userInfoDao) {
        this.userInfoDao = userInfoDao;
    }

    /**
     * Credentials take one of three forms. A logged-out user sends UNLOGIN_EMAIL with the stored
     * password, and a user with both uid and token sends uid:token. Anyone else sends
     * email:password. For example, uid "42" with token "t" gives "42:t".
     */
    protected String getAuthInfo() {
        UserInfo userInfo = userInfoDao.getUserInfo();
        String key = userInfo.getPassword();
        String value;
        if (userInfo.isUnlogin()) {// 之前注销过，所以使用unlogin账号
            value = UserInfo.UNLOGIN_EMAIL;
        } else if (userInfo.getUid() != null && userInfo.getToken() != null) {// 使用新的登录方式
            value = userInfo.getUid();
            key = userInfo.getToken();
        }

        else {
            value = userInfo.getEmail();
        }

        return value + ":" + key;
    }

    protected String getPadUrl(String url, boolean must, Context context) {
        // Adds is_pad=1 when forced, on a large screen, or when big article images are enabled.
        // "/a.json" becomes "/a.json?is_pad=1", and "/a.json?pn=2" becomes
        // "/a.json?pn=2&is_pad=1".
        if (must || KiteUtils.isLargeScreen() || KiteUtils.isLoadBigImageArticle(context)) {
            if (url.contains("?"))
                url += "&is_pad=1";
            else
                url += "?is_pad=1";
        }
        return url;
    }

    protected String getRealUrl(String url) {
        return BASE_URL + url;
    }

    protected String get(String url) throws Throwable {
        // A null param leaves the URL unchanged.
        return get(url, null);
    }

    /**
     * Get the specific url
     * 
     * @param url the url you want to get
     * @return the result
     * @throws Throwable network failed, server error
     */
    protected String get(String url, String param,Object auth) throws Throwable {
        // param is appended with no separator added, so it must already carry its own '?' or '&'.
        if (param != null)
            url = url + param;
        KiteUtils.info("http_request: " + url);
        HttpGet request = new HttpGet(url);
        return request(request, auth);
    }

    protected String get(String url, String param) throws Throwable {
        String auth = getAuthInfo(); 
        return get(url, param, auth);
    }

    protected String Post(String url, List<NameValuePair> params) throws Throwable {
        return Post(url, params, true);
    }

    /**
     * Post data to server
     * 
     * @param url url
     * @param params parameters
     * @return server returns
     * @throws Throwable
     */
    protected String Post(String url, List<NameValuePair> params,
            boolean isLogin) throws Throwable {
        String auth = getAuthInfo(); 
        return Post(url, params, auth);
    }

    protected String Post(String url, List<NameValuePair> params, Object auth) throws Throwable {
        KiteUtils.info("http_post: " + url);
        HttpPost request = new HttpPost(url);
        // Parameters are sent as a UTF-8 form-urlencoded body.
        HttpEntity formEntity = new UrlEncodedFormEntity(params, "utf-8");
        request.setEntity(formEntity);
        return request(request, auth);
    }

    protected String request(HttpUriRequest request, Object auth) throws Throwable {
        final long start = System.currentTimeMillis();
        try {
            // Asks the server to close the connection after the reply. The finally block still
            // tidies idle connections.
            request.setHeader("Connection", "close");
            request.setHeader("User-Agent", KiteUtils.getUserAgent());
            String userForBasicAuth = (String)auth;
            // The "value:key" string is Base64-encoded and trimmed of surrounding whitespace
            // before going into the Basic header.
            userForBasicAuth = Base64.encode(userForBasicAuth).trim();
            request.addHeader("Authorization", "Basic " + userForBasicAuth);
            HttpClient client = HttpClientManager.getHttpClient();
            HttpResponse response = client.execute(request);
            // The body is read whatever the status code, so an error page reaches callers as text
            // that then fails JSON parsing.
            String result = EntityUtils.toString(response.getEntity());
            final long end = System.currentTimeMillis();
            final long cost = end - start;
            // A request over 7000 ms increments the slow count and a faster one decrements it;
            // reset runs after either case.
            if (cost > 1000 * 7) {
                ErrorCheckContainer.incSlowNum();
            } else {
                ErrorCheckContainer.decSlowNum();
            }
            ErrorCheckContainer.reset();
            return result;
        } finally {
            // Runs on both success and exception, so idle connections are released even when
            // execute fails.
            HttpClientManager.closeUnuseConnection();
        }

    }

    /**
     * Multipart upload path using the same auth and request flow as the form POST.
     */
    protected String post(String url, MultipartEntity reqEntity) throws Throwable {
        String auth = getAuthInfo(); 
        KiteUtils.info("http_post: " + url);
        HttpPost request = new HttpPost(url);
        request.setEntity(reqEntity);
        return request(request, auth);
    }

    /**
     * Sets both success flags to false and picks a message by exception type. A JSONException
     * means the body was not JSON, and a body starting with the access-denied text means the login
     * expired. result must be non-null in that branch because startsWith is called on it.
     */
    protected void returnErrorMsg(String result, Map<String, Object> h, Throwable e) {
        h.put("isSuccess", false);
        h.put("success", false);
        KiteUtils.info("Dao:" + e);
        if (e instanceof JSONException) {

            if (result.startsWith("HTTP Basic: Access denied.")) {
                h.put("errorMsg", "登录已过期，请注销后重新登录");
            } else {
                h.put("errorMsg", "加载失败，请重试刷新");
            }
        } else if ((e instanceof HttpHostConnectException)
                || (e instanceof UnknownHostException)) {
            h.put("errorMsg", "网络链接错误，请检查网络");
        } else if (e instanceof IllegalStateException) {
            h.put("errorMsg", "网站维护中，请稍后重试");
        } else {
            h.put("errorMsg", "加载失败，请重试刷新新");
        }
    }

}
