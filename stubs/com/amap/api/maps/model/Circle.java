// Stand-in for the AMap SDK's Circle: a filled circle on the stand-in map view.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public class Circle {
    private final List<Circle> owner;
    private final View view;
    private final CircleOptions options;

    public Circle(List<Circle> owner, View view, CircleOptions options) {
        this.owner = owner;
        this.view = view;
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
