package com.evralio.uniplugin.point;

import android.graphics.drawable.Drawable;

public interface PointRender {
    Drawable getPointDrawAble(int type);
}
