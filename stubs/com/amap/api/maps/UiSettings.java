// Stand-in for the AMap SDK's UiSettings: the settings are taken and have no effect (the stand-in
// map draws no controls or logo and has no gestures to turn off).
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setLogoBottomMargin(int margin) {
    }
}
