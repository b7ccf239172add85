package com.evralio.uniplugin.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the app's details page in the system settings, where its permissions are changed.
 */
public class JumpPermissionManagement {

    public static void goToSetting(Activity activity) {
        goIntentSetting(activity);
    }

    public static void goIntentSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
