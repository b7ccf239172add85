// Stand-in for the AMap SDK's ScaleAnimation: a marker scale; the stand-in map does not play it.
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {
    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }
}
