// Stand-in for the AMap services SDK's reverse-geocode query: point, radius in metres and coordinate
// type ("autonavi", or GeocodeSearch.GPS for WGS84).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;
    final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }
}
