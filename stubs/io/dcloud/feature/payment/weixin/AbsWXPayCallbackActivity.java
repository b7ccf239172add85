// Stand-in for the uni-app host's WeChat Pay callback activity: a plain activity that never reports
// anything as paid.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;

public class AbsWXPayCallbackActivity extends Activity {
}
