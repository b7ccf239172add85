// Stand-in for the uni-app host's WeChat sign-in callback activity: a plain activity, no WeChat SDK.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
