package com.evralio.uniplugin.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * A point the ClusterOverlay groups; the type picks its icon when it stands alone.
 */
public interface ClusterItem {
    LatLng getPosition();

    int getType();
}
