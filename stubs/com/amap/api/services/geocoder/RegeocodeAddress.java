// Stand-in for the AMap services SDK's reverse-geocoded address: plain getters over one place of the
// stand-in's table (fastjson serialises it through them).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final Places.Place place;

    RegeocodeAddress(Places.Place place) {
        this.place = place;
    }

    public String getFormatAddress() { return place.format(); }
    /**
     * A fixed value here, unlike the SDK's service reply.
     */
    public String getCountry() { return "中国"; }
    public String getProvince() { return place.province; }
    public String getCity() { return place.city; }
    public String getCityCode() { return place.cityCode; }
    public String getDistrict() { return place.district; }
    public String getAdCode() { return place.districtCode; }
    public String getTownship() { return place.township; }
    public String getStreet() { return place.street; }
    public String getBuilding() { return place.name; }
}
