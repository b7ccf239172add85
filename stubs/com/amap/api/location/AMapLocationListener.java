// Stand-in for the AMap location SDK's listener: receives each AMapLocation on the main looper.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
