package com.evralio.uniplugin.point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * A point for MarkerOverlay; its marker is set once the overlay has added it.
 */
public class Point {
    private final LatLng mLatLng;
    private final int mType;
    private Marker mMarker;

    public Point(LatLng latLng, int type) {
        mLatLng = latLng;
        mType = type;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public int getType() {
        return mType;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }
}
