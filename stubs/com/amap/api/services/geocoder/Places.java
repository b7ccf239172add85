// Stand-in internals (not in the AMap SDK): the small table of places that the GeocodeSearch and
// AMapLocationClient stand-ins answer from, in GCJ-02; the first row of each city is its centre.
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers every lookup from the seventeen fixed rows below, with no map service, so any point or
 * name outside them finds nothing.
 */
public final class Places {
    public static final class Place {
        public final String province, city, cityCode, district, districtCode, township, street, name;
        public final double lat, lng;
        final boolean centre;

        Place(String[] f, boolean centre) {
            province = f[0]; city = f[1]; cityCode = f[2]; district = f[3]; districtCode = f[4];
            township = f[5]; street = f[6]; name = f[7];
            lat = Double.parseDouble(f[8]); lng = Double.parseDouble(f[9]);
            this.centre = centre;
        }

        String region() {
            return province.equals(city) ? city : province + city;
        }

        public String format() {
            return region() + district + township + street + name;
        }
    }

    static final List<Place> ALL = new ArrayList<>();

    static {
        String[] rows = {
                "四川省,成都市,510100,锦江区,510104,春熙路街道,人民南路一段,天府广场,30.657420,104.065837",
                "四川省,成都市,510100,锦江区,510104,春熙路街道,春熙路,春熙路步行街,30.655830,104.080950",
                "四川省,成都市,510100,武侯区,510107,浆洗街街道,武侯祠大街,武侯祠,30.646240,104.047870",
                "北京市,北京市,110000,东城区,110101,东华门街道,东长安街,天安门,39.908720,116.397470",
                "北京市,北京市,110000,东城区,110101,东华门街道,王府井大街,王府井,39.914880,116.411000",
                "北京市,北京市,110000,丰台区,110106,太平桥街道,莲花池东路,北京西站,39.894900,116.321290",
                "上海市,上海市,310000,黄浦区,310101,南京东路街道,人民大道,人民广场,31.231706,121.472644",
                "上海市,上海市,310000,黄浦区,310101,外滩街道,中山东一路,外滩,31.240018,121.490317",
                "上海市,上海市,310000,浦东新区,310115,陆家嘴街道,世纪大道,东方明珠,31.239703,121.499718",
                "广东省,广州市,440100,越秀区,440104,洪桥街道,府前路,广州市人民政府,23.129163,113.264435",
                "广东省,广州市,440100,越秀区,440104,北京街道,北京路,北京路步行街,23.125600,113.269100",
                "广东省,广州市,440100,海珠区,440105,赤岗街道,阅江西路,广州塔,23.106414,113.324553",
                "广东省,深圳市,440300,福田区,440304,莲花街道,福中三路,深圳市民中心,22.543096,114.057865",
                "广东省,深圳市,440300,福田区,440304,华强北街道,华强北路,华强北商业街,22.546000,114.087000",
                "广东省,深圳市,440300,南山区,440305,粤海街道,滨海大道,深圳湾公园,22.510000,113.950000",
                "重庆市,重庆市,500000,渝中区,500103,解放碑街道,民族路,解放碑,29.557200,106.577000",
                "四川省,绵阳市,510700,涪城区,510703,城厢街道,临园路,绵阳市人民公园,31.467700,104.679100",
        };
        String city = "";
        for (String row : rows) {
            String[] f = row.split(",");
            // A row is marked as its city's centre only when its city differs from the row before,
            // so each city's rows must stay together.
            ALL.add(new Place(f, !f[1].equals(city)));
            city = f[1];
        }
    }

    /** The place nearest to a GCJ-02 point, or null when none lies within maxMetres. */
    public static Place nearest(double lat, double lng, double maxMetres) {
        Place best = null;
        double bestDistance = maxMetres;
        for (Place p : ALL) {
            double d = distance(lat, lng, p.lat, p.lng);
            // Because of <=, a place exactly maxMetres away still counts, and a later row at an
            // equal distance replaces an earlier one.
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180;
        double a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
        // This is the haversine formula on a sphere of radius 6378137 m; min(1, …) keeps rounding
        // from pushing asin past its domain.
        return 2 * 6378137 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** WGS-84 to GCJ-02 with the public offset formula; points outside China are unchanged. */
    static double[] wgsToGcj(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double a = 6378245.0, ee = 0.00669342162296594323, pi = Math.PI;
        double x = lng - 105.0, y = lat - 35.0;
        double common = (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * pi;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / (a * (1 - ee) / (magic * sqrtMagic) * pi);
        dLng = dLng * 180.0 / (a / sqrtMagic * Math.cos(radLat) * pi);
        return new double[]{lat + dLat, lng + dLng};
    }
}
