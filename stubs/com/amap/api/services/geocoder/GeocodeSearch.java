// Stand-in for the AMap services SDK's geocoder: answers from the stand-in's place table (no AMap
// web service), asynchronously on the main looper with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Named spots whose name the query contains (or contains the query), then cities named in it; a
     * query that is a city's name (with or without 市) gives that city first.
     */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        String q = query.locationName;
        List<GeocodeAddress> spots = new ArrayList<>();
        List<GeocodeAddress> cities = new ArrayList<>();
        for (Places.Place p : Places.ALL) {
            String shortCity = p.city.replace("市", "");
            if (q.isEmpty() || !(query.city.isEmpty() || query.city.contains(shortCity))) continue;
            if (q.contains(p.name) || p.name.contains(q)) spots.add(new GeocodeAddress(p, false));
            if (p.centre && q.contains(shortCity)) cities.add(new GeocodeAddress(p, true));
        }
        boolean namesCity = !cities.isEmpty() && cities.get(0).getCity().replace("市", "").equals(q.replace("市", ""));
        spots.addAll(namesCity ? 0 : spots.size(), cities);
        GeocodeResult result = new GeocodeResult(spots);
        handler.post(() -> {
            if (listener != null) listener.onGeocodeSearched(result, 1000);
        });
    }

    /** The place nearest to the point within the radius (metres); "gps" points are shifted to GCJ-02 first. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        double lat = query.point.getLatitude(), lng = query.point.getLongitude();
        if (GPS.equals(query.latLonType)) {
            double[] gcj = Places.wgsToGcj(lat, lng);
            lat = gcj[0];
            lng = gcj[1];
        }
        Places.Place p = Places.nearest(lat, lng, query.radius);
        RegeocodeResult result = new RegeocodeResult(p == null ? null : new RegeocodeAddress(p));
        handler.post(() -> {
            if (listener != null) listener.onRegeocodeSearched(result, 1000);
        });
    }
}
