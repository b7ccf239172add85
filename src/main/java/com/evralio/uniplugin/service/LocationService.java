package com.evralio.uniplugin.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.LogUtils;
import com.evralio.uniplugin.event.MyEventManager;
import com.evralio.uniplugin.tool.LocationUtil;

/**
 * Foreground service for continuous location. Extras (see MapModule.startLocationService):
 * intervalTime (ms, 0 keeps the client default), spacing (m), title, text, purpose, locationMode.
 * Each fix at least `spacing` metres from the last one sent is posted on MyEventManager as
 * "formLocationService"; errors are always posted. A new start restarts with the new options.
 */
public class LocationService extends Service {
    private static final String CHANNEL_ID = "location_service";
    private static final int NOTIFICATION_ID = 1001;
    private AMapLocationClient locationClient;
    private AMapLocation lastSent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification(intent.getStringExtra("title"), intent.getStringExtra("text"));
        startClient(intent.getIntExtra("intervalTime", 0), intent.getIntExtra("spacing", 0),
                intent.getIntExtra("purpose", 2), intent.getIntExtra("locationMode", 2));
        return START_REDELIVER_INTENT;
    }

    private void showNotification(String title, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "持续定位", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void startClient(int intervalTime, final int spacing, int purpose, int locationMode) {
        stopClient();
        lastSent = null;
        try {
            locationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            LogUtils.e(e);
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        if (purpose == 0) {
            option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        } else if (purpose == 1) {
            option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        } else {
            option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
        }
        if (locationMode == 0) {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        } else if (locationMode == 1) {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        } else {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        option.setNeedAddress(true);
        if (intervalTime > 0) {
            option.setInterval(intervalTime);
        }
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location.getErrorCode() == 0) {
                    if (lastSent != null && LocationUtil.calcDistance(lastSent.getLongitude(), lastSent.getLatitude(),
                            location.getLongitude(), location.getLatitude()) < spacing) {
                        return;
                    }
                    lastSent = location;
                }
                MyEventManager.postMsg(LocationUtil.handleLocation(location), "formLocationService");
            }
        });
        locationClient.startLocation();
    }

    private void stopClient() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onDestroy() {
        stopClient();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
