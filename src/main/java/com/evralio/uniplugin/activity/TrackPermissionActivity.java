/*
 * Settings screen whose four switches mirror what location tracking depends on: notifications,
 * exemption from battery optimization, location permission and the device location service. A tap
 * does not change any state itself; it hands off to LocationUtil or, for switch3, requests
 * permissions. onResume then reads each state again, so returning from a settings screen updates
 * the switches. switch2 and switch3 are disabled once their state is on, so they cannot be
 * switched back from here.
 */
package com.evralio.uniplugin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.evralio.uniplugin.R;
import com.evralio.uniplugin.tool.JumpPermissionManagement;
import com.evralio.uniplugin.tool.LocationUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class TrackPermissionActivity extends Activity {
    private Switch switch1;
    private Switch switch2;
    private Switch switch3;
    private Switch switchService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_permission);

        switch1 = findViewById(R.id.switch1);
        switch2 = findViewById(R.id.switch2);
        switch3 = findViewById(R.id.switch3);
        switchService = findViewById(R.id.switchService);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A tap flips the switch's look at once even though nothing has changed yet; onResume
        // resets it to the real value.
        switch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationUtil.openNotificationSetting();
            }
        });

        // 省电模式
        switch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationUtil.powerStrategy();
            }
        });

        switch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                location();
            }
        });

        switchService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationUtil.locationService();
            }
        });


        // Also set here so the switch shows the right value before the delayed refresh in onResume
        // runs.
        boolean isIgnore = LocationUtil.isIgnoringBatteryOptimizations();
        switch2.setChecked(isIgnore);
        switch2.setEnabled(!isIgnore);
    }


    @Override
    protected void onResume() {
        super.onResume();

        switchService.setChecked(LocationUtil.isLocationEnabled());
        switch1.setChecked(NotificationUtils.areNotificationsEnabled());
        // The same permission set is checked here and requested in location(), so switch3 reflects
        // exactly that request.
        boolean isLocation = XXPermissions.isGranted(this, LocationUtil.locationPermissions(true));
        switch3.setChecked(isLocation);
        switch3.setEnabled(!isLocation);

        // 省电模式
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isIgnore = LocationUtil.isIgnoringBatteryOptimizations();
                switch2.setChecked(isIgnore);
                switch2.setEnabled(!isIgnore);
            }
        },1000);

    }

    //位置信息
    private void location(){
        String[] permissions = LocationUtil.locationPermissions(true);
        XXPermissions.with(this)
                .permission(permissions)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        LogUtils.d( "获取权限: " + permissions +"  "+allGranted);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        LogUtils.e( "拒绝的权限: " + permissions +"  "+doNotAskAgain);
                        ToastUtils.showLong("定位->始终允许");
                        // On denial, a toast asks the user to allow location at all times, and the
                        // settings page opens over the top activity.
                        JumpPermissionManagement.goToSetting(ActivityUtils.getTopActivity());
                    }
                });
    }
}
