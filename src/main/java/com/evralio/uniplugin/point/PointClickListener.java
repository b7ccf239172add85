package com.evralio.uniplugin.point;

import com.amap.api.maps.model.Marker;

public interface PointClickListener {
    void onClickPoint(Marker marker, Point point);
}
