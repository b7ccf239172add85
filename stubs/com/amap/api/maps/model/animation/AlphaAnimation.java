// Stand-in for the AMap SDK's AlphaAnimation: a marker fade; the stand-in map does not play it.
package com.amap.api.maps.model.animation;

public class AlphaAnimation extends Animation {
    public AlphaAnimation(float fromAlpha, float toAlpha) {
    }
}
