/*
 * Represents a user account. It is built either by parsing a server "user" JSON object, by copying
 * another instance, or through setters. Besides core identity it tracks social-login data: the
 * per-network display names, an OauthToken, a social id and type, and a login type. isUnlogin and
 * isLogin derive login state from the id and token. UNLOGIN_EMAIL and UNLOGIN_PASSWORD are static
 * values for the unlogged state. UNLOGIN_EMAIL is computed once when the class initializes, and
 * isFakeEmail compares the email against it.
 */
package com.teltera.core;

import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;

import org.json.JSONObject;

public class UserInfo extends BaseObject{
    private static final long serialVersionUID = 7569303171745792424L;
    
    
    /**
     * Evaluated once, at class initialization, from KiteUtils.getLocalIpAddress(); it is a mutable
     * static, so later assignments change what isFakeEmail compares against.
     */
    public static String UNLOGIN_EMAIL = KiteUtils.getLocalIpAddress();
    public static String UNLOGIN_PASSWORD = "tuicool";
    
    private long id;
    private String email;
    private String password;
    private String name;
    private String profile; //头像
    private String socialId;
    private OauthToken oauthToken;
    private String uid;
    private String token;
    /**
     * -1 marks that no login_type was received; parseData overwrites it only when the key is
     * present.
     */
    private int loginType = -1;
    private String weiboName;
    private String qqName;
    private String weixinName;
    
    private boolean isNew;
    
    private int socialType = OauthToken.TYPE_SINA;
    
    public static UserInfo getDefaultErrorList() {
        return new UserInfo(BaseObject.ERROR_SHIT, Constants.ERROR_MESSAGE_SHIT);
    }
    
    public static UserInfo getBadNetWorkList() {
        return new UserInfo(BaseObject.ERROR_BAD_NETWORK, Constants.ERROR_MESSAGE_BAD_NETWORK);
    }
    
    public UserInfo() {
        super();
    }
    
    public UserInfo(int code, String errorMessage) {
        super(code, errorMessage);
    }
    
    /**
     * The copy shares the same OauthToken instance instead of duplicating it, so changes made
     * through one object's token show in the other.
     */
    public UserInfo(UserInfo userInfo) {
        this.id = userInfo.id;
        this.name = userInfo.name;
        this.email = userInfo.email;
        this.password = userInfo.password;
        this.profile= userInfo.profile;
        this.socialId = userInfo.socialId;
        this.socialType = userInfo.socialType;
        this.oauthToken = userInfo.oauthToken;
        this.uid = userInfo.uid;
        this.token = userInfo.token;
        this.loginType = userInfo.loginType;
        this.weiboName = userInfo.weiboName;
        this.qqName = userInfo.qqName;
        this.isNew  = userInfo.isNew;
        this.weixinName = userInfo.weixinName;
        
    }
    public UserInfo(Throwable e, String result) {
        super(e, result);
    }
    
    public UserInfo(JSONObject result) throws Exception {
        super(result);
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getWeixinName() {
        return weixinName;
    }
    
    /**
     * Requires this.name to be non-null, since it calls name.equals. A null profile here matches
     * another user's null or empty profile. For example, null against "" is true, but "" against
     * null goes through the else branch and gives false.
     */
    public boolean isSameWith(UserInfo userInfo) {
         boolean result = false;
         result = name.equals(userInfo.getName());
         if (result) {
             if (profile == null) {
                 result = userInfo.getProfile() == null || userInfo.getProfile().length() <= 0;
             } else {
                 result = userInfo.getProfile() != null && userInfo.getProfile().equals(profile);
             }
         }
         
         return result;
    }

    public void setWeixinName(String weixinName) {
        this.weixinName = weixinName;
    }

    public String getWeiboName() {
        return weiboName;
    }

    public void setWeiboName(String weiboName) {
        this.weiboName = weiboName;
    }
    
    
    public boolean hasWeiboName() {
        return  weiboName != null && weiboName.length() > 0;
    }
    
    public boolean hasQqName() {
        return  qqName != null && qqName.length() > 0;
    }
    
    public boolean hasWeixinName() {
        return  weixinName != null && weixinName.length() > 0;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public String getProfile() {
        return profile;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getSocialType() {
        return socialType;
    }
    
    public void setSocialType(int socialType) {
        this.socialType = socialType;
    }

    public String getSocialId() {
        // Prefers the explicit socialId. Otherwise it converts the token's uid to a string, for
        // example uid 123 becomes "123". It returns null only when both socialId and the token are
        // null.
        return socialId != null ? socialId :  oauthToken != null ? oauthToken.getUid() + "" : null;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public OauthToken getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(OauthToken oauthToken) {
        this.oauthToken = oauthToken;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    protected void parseData(JSONObject result) throws Exception{
        // A missing "user" object, or a missing id, email or name inside it, throws and aborts
        // construction. The other keys are optional.
        JSONObject userObject = result.getJSONObject("user");
        this.id = userObject.getLong("id");
        this.email = userObject.getString("email");
        this.name = userObject.getString("name");
        if (userObject.has("profile")) {
            this.profile = userObject.getString("profile");
        }
        
        if (userObject.has("uid")) {
            this.uid = userObject.getString("uid");
        }
        
        if (userObject.has("token")) {
            this.token = userObject.getString("token");
        }
        
        if (userObject.has("login_type")) {
            this.loginType = userObject.getInt("login_type");
        }
        
        // Absent social names become "" rather than null. In both cases the matching has*Name
        // check returns false.
        if (userObject.has("weibo_name")) {
            weiboName = userObject.getString("weibo_name");
        } else {
            weiboName = "";
        }
        
        if (userObject.has("qq_name")) {
            qqName = userObject.getString("qq_name");
        } else {
            qqName = "";
        }
        
        if (userObject.has("weixin_name")) {
            weixinName = userObject.getString("weixin_name");
        } else {
            weixinName = "";
        }
        
        // When "is_new" is absent the field keeps its existing value, false on a fresh object.
        if (userObject.has("is_new")) {
            isNew = userObject.getBoolean("is_new");
        }
        
    }

    public String getProfilePic() {
        return profile != null ? profile : null;
    }

    @Override
    public String getId() {
        // Exposes the numeric id as a string, so id 42 gives "42" and an unset id gives "0".
        return id + "";
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public String getEmail() {
        return email;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }

    public boolean hasPassword() {
        return password != null && password.length() > 0;
    }
    
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public boolean isUnlogin() {
        // Both conditions must hold. An id of 0 with token "abc" counts as logged in, and so does
        // id 5 with no token.
        return ( id <= 0 ) && ( token == null || token.isEmpty());
    }
    
    public boolean isLogin() {
        return !isUnlogin();
    }
    
    public boolean isFakeEmail() {
        boolean result = false;
        // If UNLOGIN_EMAIL is null, equals throws a NullPointerException, which is caught, and the
        // result stays false.
        try {
            result = UNLOGIN_EMAIL.equals(email);
        } catch(Exception e) { }
        
        return  result;
    }
    
    public boolean isValidEmail() {
        // Only checks that an '@' is present, so "a@" passes and a null email returns false.
        return email != null && email.contains("@");
    }
    
    

    @Override
    public String toString() {
        return "UserInfo [id=" + id + ", email=" + email + ", password=" + password + ", name=" + name
                + ", profile=" + profile + ", socialId=" + socialId + ", oauthToken=" + oauthToken + ", uid=" + uid
                + ", token=" + token + ", loginType=" + loginType + ", weiboName=" + weiboName + ", qqName=" + qqName
                + ", isNew=" + isNew + ", socialType=" + socialType + "]";
    }

    

    
}
