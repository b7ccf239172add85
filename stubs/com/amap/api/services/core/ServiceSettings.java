// Stand-in for the AMap services SDK's privacy settings: a plain stand-in; the host app's privacy
// consent is taken as given, so these calls only have to exist.
package com.amap.api.services.core;

import android.content.Context;

public class ServiceSettings {

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
