// Stand-in for the AMap location SDK's client: fixes come from Android's LocationManager (gps and
// network providers), addresses from the stand-in's place table; no AMap positioning servers.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.amap.api.services.geocoder.Places;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private LocationListener updates;

    public AMapLocationClient(Context context) throws Exception {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    /** Once mode: the newest last-known fix, else the next update, then stops; otherwise an update every interval. */
    public void startLocation() {
        stopLocation();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(12, "缺少定位权限");
            return;
        }
        if (!LocationManagerCompat.isLocationEnabled(manager)) {
            fail(13, "定位服务未开启");
            return;
        }
        try {
            if (option.isOnceLocation()) {
                Location last = null;
                for (String p : PROVIDERS) {
                    Location l = manager.getLastKnownLocation(p);
                    if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                }
                if (last != null) {
                    AMapLocation fix = fix(last);
                    handler.post(() -> deliver(fix));
                    return;
                }
            }
            updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (updates != this) return;
                    if (option.isOnceLocation()) stopLocation();
                    deliver(fix(location));
                }
            };
            for (String p : PROVIDERS) {
                if (manager.getAllProviders().contains(p)) {
                    manager.requestLocationUpdates(p, option.getInterval(), 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            stopLocation();
            fail(12, "缺少定位权限");
        }
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
        if (updates != null) {
            manager.removeUpdates(updates);
            updates = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation fix(Location location) {
        AMapLocation fix = new AMapLocation(location);
        Places.Place p = option.isNeedAddress() ? Places.nearest(location.getLatitude(), location.getLongitude(), 30000) : null;
        if (p != null) {
            // The country is a fixed value whenever a place is found within 30 km, unlike the AMap
            // SDK, which fills it from its own address lookup; when no place is that close, every
            // address part stays an empty string.
            fix.country = "中国";
            fix.province = p.province;
            fix.city = p.city;
            fix.district = p.district;
            fix.street = p.street;
            fix.adCode = p.districtCode;
            fix.poiName = p.name;
            fix.address = p.format();
        }
        return fix;
    }

    private void fail(int code, String info) {
        AMapLocation error = new AMapLocation("lbs");
        error.errorCode = code;
        error.errorInfo = info;
        handler.post(() -> deliver(error));
    }

    private void deliver(AMapLocation location) {
        if (listener != null) listener.onLocationChanged(location);
    }
}
