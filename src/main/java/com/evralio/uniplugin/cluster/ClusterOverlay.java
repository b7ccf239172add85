/*
 * Item changes take a lock only on the item list and then call reload, which rebuilds at once on
 * the main thread or posts one shared Runnable from any other thread. Each rebuild removes every
 * marker, groups a snapshot of the items greedily and adds one marker per group, tagged with its
 * Cluster. Icons are cached per type and count until the renderer changes. Taps on cluster markers
 * go to the click listener with the group's items.
 */
package com.evralio.uniplugin.cluster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups items whose screen points lie within clusterSize px of a cluster's first item, at the
 * current zoom, and shows one marker per cluster: a group's icon carries its count. It re-clusters
 * when the zoom changes and after every change to the items. Items may be added from any thread;
 * marker work always runs on the main looper.
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
    private final AMap mAMap;
    private final int mClusterSize;
    private final Context mContext;
    /**
     * Guarded by its own lock; rebuilds read it only through the copy getClusterItems returns.
     */
    private final List<ClusterItem> mClusterItems = new ArrayList<>();
    /**
     * Touched by assignClusters and getMarkers; each cluster's marker stays on the map until the
     * next rebuild.
     */
    private final List<Cluster> mClusters = new ArrayList<>();
    /**
     * Keyed "type/count": "1/1" for a lone type-1 item, "2/5" for a group of five. Emptied
     * whenever the renderer changes.
     */
    private final Map<String, BitmapDescriptor> mIcons = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable, so removeCallbacks can drop a pending rebuild before another is
     * posted; several off-thread changes then collapse into one rebuild.
     */
    private final Runnable mAssign = new Runnable() {
        @Override
        public void run() {
            assignClusters();
        }
    };
    private ClusterRender mClusterRender;
    private ClusterClickListener mClusterClickListener;
    /**
     * Zoom of the last clustering; camera moves that end at the same zoom keep the current groups.
     */
    private float mZoom;

    public ClusterOverlay(AMap amap, int clusterSize, Context context) {
        mAMap = amap;
        mClusterSize = clusterSize;
        mContext = context;
        // Starting from the current zoom means the first camera stop at that zoom does not
        // rebuild.
        mZoom = amap.getCameraPosition().zoom;
        amap.setOnCameraChangeListener(this);
        amap.setOnMarkerClickListener(this);
    }

    public void setClusterRenderer(ClusterRender render) {
        mClusterRender = render;
        // Cached icons were drawn by the old renderer, so they are dropped and every marker is
        // rebuilt.
        mIcons.clear();
        reload();
    }

    public void setOnClusterClickListener(ClusterClickListener listener) {
        mClusterClickListener = listener;
    }

    public void addClusterItem(ClusterItem item) {
        synchronized (mClusterItems) {
            mClusterItems.add(item);
        }
        // The lock covers only the list edit; the rebuild runs after it is released.
        reload();
    }

    public void addClusterItems(List<ClusterItem> items) {
        synchronized (mClusterItems) {
            mClusterItems.addAll(items);
        }
        reload();
    }

    public void setClusterItems(List<ClusterItem> items) {
        synchronized (mClusterItems) {
            mClusterItems.clear();
            mClusterItems.addAll(items);
        }
        reload();
    }

    public void deleteClusterItem(ClusterItem item) {
        synchronized (mClusterItems) {
            // Removes only the first entry equal to item by equals.
            mClusterItems.remove(item);
        }
        reload();
    }

    public void clear() {
        synchronized (mClusterItems) {
            mClusterItems.clear();
        }
        reload();
    }

    /** Re-clusters now on the main thread; from another thread, soon on the main looper. */
    public void reload() {
        // On the main thread the rebuild is immediate, so markers are current when the call
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            assignClusters();
        } else {
            mHandler.removeCallbacks(mAssign);
            mHandler.post(mAssign);
        }
    }

    /** A copy of the items, safe to walk while other threads add more. */
    public List<ClusterItem> getClusterItems() {
        synchronized (mClusterItems) {
            return new ArrayList<>(mClusterItems);
        }
    }

    /** The cluster markers on the map; call on the main thread. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Cluster cluster : mClusters) {
            markers.add(cluster.getMarker());
        }
        return markers;
    }

    public void onDestroy() {
        // Drops any pending rebuild and empties the items; the rebuild that follows removes every
        // marker and leaves no clusters.
        mHandler.removeCallbacks(mAssign);
        synchronized (mClusterItems) {
            mClusterItems.clear();
        }
        assignClusters();
    }

    /**
     * Greedy grouping in item order: each item joins the first cluster whose anchor, the screen
     * point of that cluster's first item, is closer than mClusterSize px. Otherwise it starts a
     * new cluster. A group's position is its first item's, not an average. Results depend on the
     * order items were added.
     */
    private void assignClusters() {
        for (Cluster cluster : mClusters) {
            cluster.getMarker().remove();
        }
        mClusters.clear();
        Projection projection = mAMap.getProjection();
        // Works on a snapshot, so items added meanwhile wait for the rebuild that their own reload
        // triggers.
        for (ClusterItem item : getClusterItems()) {
            Point point = projection.toScreenLocation(item.getPosition());
            Cluster near = null;
            for (Cluster cluster : mClusters) {
                // With mClusterSize 100 and an anchor at (0,0), an item at (30,40) is 50 px away
                // and joins; one at (60,80) is exactly 100 px away and starts its own cluster.
                if (Math.hypot(point.x - cluster.mPoint.x, point.y - cluster.mPoint.y) < mClusterSize) {
                    near = cluster;
                    break;
                }
            }
            if (near == null) {
                near = new Cluster(item.getPosition(), point);
                mClusters.add(near);
            }
            near.addClusterItem(item);
        }
        for (Cluster cluster : mClusters) {
            // Anchored at the icon's centre, so the icon sits over the first item's position.
            Marker marker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(cluster.getCenterLatLng()).icon(getIcon(cluster.getClusterItems())));
            // Tagging the marker with its Cluster lets onMarkerClick, and callers reading markers,
            // get the group back.
            marker.setObject(cluster);
            cluster.setMarker(marker);
        }
    }

    /**
     * A group of several items always uses type 2 and shows its count as white centred text. A
     * lone item uses its own type and shows no text. The renderer's drawable becomes the
     * background, or none when no renderer is set.
     */
    private BitmapDescriptor getIcon(List<ClusterItem> items) {
        int num = items.size();
        int type = num > 1 ? 2 : items.get(0).getType();
        String key = type + "/" + num;
        BitmapDescriptor icon = mIcons.get(key);
        if (icon == null) {
            TextView view = new TextView(mContext);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            if (num > 1) {
                view.setText(String.valueOf(num));
            }
            Drawable drawable = mClusterRender == null ? null : mClusterRender.getDrawAble(type, num);
            view.setBackground(drawable);
            icon = BitmapDescriptorFactory.fromView(view);
            mIcons.put(key, icon);
        }
        return icon;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Compared exactly; any change in zoom, however small, rebuilds the clusters.
        if (position.zoom != mZoom) {
            mZoom = position.zoom;
            assignClusters();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the tap to the map's default handling; returning true after the
        // listener runs consumes it.
        if (mClusterClickListener == null || !(marker.getObject() instanceof Cluster)) {
            return false;
        }
        mClusterClickListener.onClick(marker, ((Cluster) marker.getObject()).getClusterItems());
        return true;
    }
}
