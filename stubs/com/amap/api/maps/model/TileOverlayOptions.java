// Stand-in for the AMap SDK's TileOverlayOptions: names the heat-map provider to show.
package com.amap.api.maps.model;

public class TileOverlayOptions {
    private HeatmapTileProvider provider;

    public TileOverlayOptions tileProvider(HeatmapTileProvider provider) {
        this.provider = provider;
        return this;
    }

    public HeatmapTileProvider getTileProvider() {
        return provider;
    }
}
