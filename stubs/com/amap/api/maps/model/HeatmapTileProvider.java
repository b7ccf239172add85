// Stand-in for the AMap SDK's heat-map tile provider: keeps its points and colours; the stand-in
// map draws each point as a translucent dot.
package com.amap.api.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HeatmapTileProvider {
    public static final int[] DEFAULT_GRADIENT = {Color.rgb(102, 225, 0), Color.rgb(255, 0, 0)};
    private final List<LatLng> data;
    private final int[] gradient;

    private HeatmapTileProvider(List<LatLng> data, int[] gradient) {
        this.data = data;
        this.gradient = gradient;
    }

    public List<LatLng> getData() {
        return data;
    }

    /** The colour of the hottest points. */
    public int getColor() {
        return gradient[gradient.length - 1];
    }

    public static class Builder {
        private List<LatLng> data = new ArrayList<>();
        private int[] gradient = DEFAULT_GRADIENT;

        public Builder data(Collection<LatLng> data) {
            this.data = new ArrayList<>(data);
            return this;
        }

        public Builder gradient(int[] gradient) {
            this.gradient = gradient;
            return this;
        }

        public HeatmapTileProvider build() {
            return new HeatmapTileProvider(data, gradient);
        }
    }
}
