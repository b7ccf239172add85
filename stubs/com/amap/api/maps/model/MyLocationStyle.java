// Stand-in for the AMap SDK's MyLocationStyle: the my-location settings the stand-in map reads
// (stroke and accuracy fill are taken and not drawn).
package com.amap.api.maps.model;

public class MyLocationStyle {
    /** Centre the camera on the first fix. */
    public static final int LOCATION_TYPE_LOCATE = 1;
    private long interval = 1000;
    private boolean show = true;
    private int type = LOCATION_TYPE_LOCATE;
    private BitmapDescriptor icon;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.show = show;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isMyLocationShowing() {
        return show;
    }

    public int getMyLocationType() {
        return type;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return icon;
    }
}
