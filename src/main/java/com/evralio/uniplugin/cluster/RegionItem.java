package com.evralio.uniplugin.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * A footprint point, always of type 1.
 */
public class RegionItem implements ClusterItem {
    private final LatLng mLatLng;

    public RegionItem(LatLng latLng) {
        mLatLng = latLng;
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    @Override
    public int getType() {
        return 1;
    }
}
