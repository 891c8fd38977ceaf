/*
 * Empty activity whose behaviour comes entirely from the inherited WXCallbackActivity.
 */
package com.teltera.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
