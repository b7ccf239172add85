// Stand-in for the AMap SDK's Marker: a copy of its options (kept current) on the stand-in map
// view; animations are only remembered, never played.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.model.animation.Animation;

import java.util.List;

public class Marker {
    private final List<Marker> owner;
    private final View view;
    private final MarkerOptions options;
    private Object object;
    private Animation animation;
    private boolean animationStarted;

    public Marker(List<Marker> owner, View view, MarkerOptions o) {
        this.owner = owner;
        this.view = view;
        options = new MarkerOptions().position(o.getPosition()).icon(o.getIcon())
                .anchor(o.getAnchorU(), o.getAnchorV()).draggable(o.isDraggable());
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setPosition(LatLng position) {
        options.position(position);
        view.postInvalidate();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        view.postInvalidate();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public boolean startAnimation() {
        animationStarted = animation != null;
        return animationStarted;
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
