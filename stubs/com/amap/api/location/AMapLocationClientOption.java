// Stand-in for the AMap location SDK's options: once/interval/need-address steer the stand-in client;
// purpose, mode, cache, GPS-first, timeouts and sensor are accepted and have no effect here.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationPurpose { SignIn, Sport, Transport }

    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private boolean onceLocation;
    private boolean needAddress = true;
    private long interval = 2000;

    public void setOnceLocation(boolean once) { onceLocation = once; }
    public boolean isOnceLocation() { return onceLocation; }
    public void setNeedAddress(boolean need) { needAddress = need; }
    public boolean isNeedAddress() { return needAddress; }
    public void setInterval(long millis) { interval = millis; }
    public long getInterval() { return interval; }

    public void setLocationPurpose(AMapLocationPurpose purpose) { }
    public void setLocationMode(AMapLocationMode mode) { }
    public void setLocationCacheEnable(boolean enable) { }
    public void setGpsFirst(boolean gpsFirst) { }
    public void setGpsFirstTimeout(long millis) { }
    public void setCacheTimeOut(long millis) { }
    public void setHttpTimeOut(long millis) { }
    public void setSensorEnable(boolean enable) { }
}
