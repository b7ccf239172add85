// Stand-in for the AMap SDK's TileOverlay: a heat-map layer on the stand-in map view.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public class TileOverlay {
    private final List<TileOverlay> owner;
    private final View view;
    private final HeatmapTileProvider provider;

    public TileOverlay(List<TileOverlay> owner, View view, HeatmapTileProvider provider) {
        this.owner = owner;
        this.view = view;
        this.provider = provider;
    }

    public HeatmapTileProvider getProvider() {
        return provider;
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
