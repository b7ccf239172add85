// Stand-in for the AMap SDK's UiSettings: the settings are only kept (the stand-in map draws no
// controls or logo and has no gestures to turn off).
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControls = true, rotateGestures = true;
    private int logoBottomMargin;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }
}
