// Stand-in for the AMap SDK's Projection: Web Mercator (world = 256 * 2^zoom px) with the
// camera target at the centre of the map view (of the display while the view is not laid out).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng p) {
        int[] s = map.size();
        double z = map.zoom;
        return new Point((int) Math.round(s[0] / 2.0 + x(p.longitude, z) - x(map.target.longitude, z)),
                (int) Math.round(s[1] / 2.0 + y(p.latitude, z) - y(map.target.latitude, z)));
    }

    public LatLng fromScreenLocation(Point p) {
        int[] s = map.size();
        double z = map.zoom;
        return latLng(x(map.target.longitude, z) + p.x - s[0] / 2.0, y(map.target.latitude, z) + p.y - s[1] / 2.0, z);
    }

    static double x(double lng, double zoom) {
        return (lng + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double y(double lat, double zoom) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    static LatLng latLng(double x, double y, double zoom) {
        double world = 256 * Math.pow(2, zoom);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
    }
}
