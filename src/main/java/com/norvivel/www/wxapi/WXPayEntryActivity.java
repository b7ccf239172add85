/*
 * Adds no code; every behaviour is inherited from AbsWXPayCallbackActivity, under the application
 * id's wxapi package.
 */
package com.norvivel.www.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity{
}
