package com.evralio.uniplugin.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

/**
 * Opens the app's details page in the system settings, where its permissions are changed.
 */
public class JumpPermissionManagement {

    public static void goToSetting(Activity activity) {
        goIntentSetting(activity);
    }

    // Without an activity (none on top) the page is opened from the app context as a new task.
    public static void goIntentSetting(Activity activity) {
        Context context = activity != null ? activity : Utils.getApp();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
