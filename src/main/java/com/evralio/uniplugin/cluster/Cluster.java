/*
 * Holds one group built by ClusterOverlay: the position and screen point of the item that started
 * it, the items added in order, and the marker drawn for it once grouping is done.
 */
package com.evralio.uniplugin.cluster;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Items grouped around the first one's position; its marker's object is the cluster itself.
 */
public class Cluster {
    private final LatLng mCenter;
    /**
     * Screen point of the first item at clustering time; package-private so the overlay can
     * measure distances to it.
     */
    final Point mPoint;
    private final List<ClusterItem> mClusterItems = new ArrayList<>();
    private Marker mMarker;

    Cluster(LatLng center, Point point) {
        mCenter = center;
        mPoint = point;
    }

    void addClusterItem(ClusterItem item) {
        mClusterItems.add(item);
    }

    public LatLng getCenterLatLng() {
        return mCenter;
    }

    /**
     * The live list, not a copy.
     */
    public List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }

    public Marker getMarker() {
        return mMarker;
    }

    void setMarker(Marker marker) {
        mMarker = marker;
    }
}
