/*
 * Callback that ClusterOverlay invokes with a tapped cluster's marker and its items.
 */
package com.evralio.uniplugin.cluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

public interface ClusterClickListener {
    void onClick(Marker marker, List<ClusterItem> clusterItems);
}
