/*
 * Adds no code; every behaviour is inherited from AbsWXCallbackActivity, under the application
 * id's wxapi package.
 */
package com.norvivel.www.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity{
}
