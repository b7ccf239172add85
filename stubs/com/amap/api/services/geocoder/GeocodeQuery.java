// Stand-in for the AMap services SDK's geocode query: a place name and an optional city.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    final String locationName;
    final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName == null ? "" : locationName.trim();
        this.city = city == null ? "" : city.trim();
    }
}
