package com.evralio.uniplugin.cluster;

import android.graphics.drawable.Drawable;

/**
 * Gives the background of a cluster marker: type 2 for a group, else the single item's type.
 */
public interface ClusterRender {
    Drawable getDrawAble(int type, int clusterNum);
}
