// Stand-in for the AMap services SDK's geocoded address: a city (city adcode, its centre) or a named
// spot (district adcode) from the stand-in's place table.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
    private final Places.Place place;
    private final boolean cityLevel;

    GeocodeAddress(Places.Place place, boolean cityLevel) {
        this.place = place;
        this.cityLevel = cityLevel;
    }

    public LatLonPoint getLatLonPoint() { return new LatLonPoint(place.lat, place.lng); }
    public String getAdcode() { return cityLevel ? place.cityCode : place.districtCode; }
    public String getCity() { return place.city; }
}
