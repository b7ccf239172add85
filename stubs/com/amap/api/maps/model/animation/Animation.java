// Stand-in for the AMap SDK's marker Animation: duration and interpolator are taken; the stand-in
// map does not play it.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {
    public void setDuration(long duration) {
    }

    public void setInterpolator(Interpolator interpolator) {
    }
}
