/*
 * Draws points as map markers from a background HandlerThread. addPoint posts a message to
 * MarkerHandler, which builds a marker whose icon comes from an LRU cache keyed by point type,
 * tags the marker with its Point and records it in mAddMarkers. Marker clicks go through
 * onMarkerClick to an optional PointClickListener. The constructor registers the click listener
 * and starts the thread, so onDestroy must be called to stop the thread, remove the markers and
 * empty the icon cache.
 */
package com.evralio.uniplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.evralio.uniplugin.point.Point;
import com.evralio.uniplugin.point.PointClickListener;
import com.evralio.uniplugin.point.PointRender;

import java.util.ArrayList;
import java.util.List;

public class MarkerOverlay implements AMap.OnMarkerClickListener {

    /**
     * Started in the constructor. Adds and updates run on this thread, and onDestroy touches
     * mAddMarkers only after joining it.
     */
    private HandlerThread mMarkerHandlerThread = new HandlerThread("addMarkerPoint");
    private Handler mMarkerHandler;
    private List<Marker> mAddMarkers = new ArrayList<Marker>();
    private List<Point> mPoints;
    private Context mContext;
    private AMap mAMap;
    private PointRender mPointRender;
    private PointClickListener mPointClickListener;
    /**
     * A single 0→1 fade-in animation is shared by every added marker.
     */
    private AlphaAnimation mADDAnimation = new AlphaAnimation(0, 1);

    /**
     * Holds at most 80 icons, one per point type, because the default size of each entry is 1.
     */
    private LruCache<Integer, BitmapDescriptor> mLruCache = new LruCache<Integer, BitmapDescriptor>(80) {
        @Override
        protected void entryRemoved(boolean evicted, Integer key, BitmapDescriptor oldValue,
                                    BitmapDescriptor newValue) {
            // Runs on eviction, on replacement and for each entry during evictAll, so every cached
            // icon's bitmap passes through recycleBitmap.
            recycleBitmap(oldValue.getBitmap());
        }
    };

    public MarkerOverlay(AMap aMap, Context context) {
        this(aMap, null, context);
    }

    public MarkerOverlay(AMap aMap, List<Point> points, Context context) {
        // A null list is replaced with an empty one, so mPoints is never null.
        if (null != points) {
            mPoints = points;
        } else {
            mPoints = new ArrayList<Point>();
        }
        mAMap = aMap;
        mContext = context;
        // Registering this overlay replaces any marker-click listener already set on the map.
        mAMap.setOnMarkerClickListener(this);
        initThreadHandler();
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }
        // Bitmaps are recycled explicitly only on API 10 and below; on newer versions they are
        // left to garbage collection.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void initThreadHandler() {
        mMarkerHandlerThread.start();
        mMarkerHandler = new MarkerHandler(mMarkerHandlerThread.getLooper());
    }

    /**
     * Queued messages are removed before the thread quits, so pending adds are dropped and not
     * drawn after cleanup; an add already running is finished before the markers are removed.
     */
    public void onDestroy() {
        mMarkerHandler.removeCallbacksAndMessages(null);
        mMarkerHandlerThread.quit();
        try {
            mMarkerHandlerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        for (Marker marker : mAddMarkers) {
            marker.remove();
        }
        mAddMarkers.clear();
        // evictAll triggers entryRemoved for each cached icon.
        mLruCache.evictAll();
    }

    public void setPointRender(PointRender pointRender) {
        mPointRender = pointRender;
    }

    public void setPointClickListener(PointClickListener pointClickListener) {
        mPointClickListener = pointClickListener;
    }

    public void addPoint(Point point) {
        // The point is only queued here; it is drawn later on the handler thread, in the order the
        // calls were made.
        Message message = Message.obtain();
        message.what = MarkerHandler.ADD_SINGLE_POINT;
        message.obj = point;
        mMarkerHandler.sendMessage(message);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // With no listener, the click is consumed by returning true. A marker without a Point
        // returns false, so the map applies its default click handling.
        if (null == mPointClickListener) {
            return true;
        }
        Point markerPoint = (Point) marker.getObject();
        if (null != markerPoint) {
            mPointClickListener.onClickPoint(marker, markerPoint);
            return true;
        }
        return false;
    }

    private BitmapDescriptor getBitmapDes(int num) {
        // On a cache miss, a TextView is given the renderer's drawable for this type, or the
        // cluster_marker resource when there is no renderer or it returns null, and is then
        // converted to a descriptor. For example, the first type-3 marker builds and caches the
        // icon, and later type-3 markers reuse it.
        BitmapDescriptor bitmapDescriptor = mLruCache.get(num);
        if (null == bitmapDescriptor) {
            TextView view = new TextView(mContext);
            if (null != mPointRender && mPointRender.getPointDrawAble(num) != null) {
                view.setBackgroundDrawable(mPointRender.getPointDrawAble(num));
            } else {
                view.setBackgroundResource(R.mipmap.cluster_marker);
            }
            bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
            mLruCache.put(num, bitmapDescriptor);
        }
        return bitmapDescriptor;
    }

    @SuppressLint("HandlerLeak")
    class MarkerHandler extends Handler {
        final static int ADD_POINT_LIST = 7;
        final static int ADD_SINGLE_POINT = 8;
        final static int UPDATE_SINGLE_POINT = 9;

        MarkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages whose what code is not handled by a case here are ignored.
            switch (msg.what) {
                case UPDATE_SINGLE_POINT:
                    updatePoint((Point) msg.obj);
                    break;
                case ADD_SINGLE_POINT:
                    addSingleToMap((Point) msg.obj);
                    break;
            }
        }
    }

    private void addSingleToMap(Point point) {

        LatLng position = point.getLatLng();
        MarkerOptions markerOptions = new MarkerOptions();
        // The center anchor puts the middle of the icon on the point's position.
        markerOptions.anchor(0.5f, 0.5f).icon(getBitmapDes(point.getType())).position(position);
        Marker marker = mAMap.addMarker(markerOptions);
        marker.setAnimation(mADDAnimation);
        // The Point is attached so onMarkerClick can recover it, and point.setMarker lets
        // updatePoint find the marker later.
        marker.setObject(point);
        marker.startAnimation();
        point.setMarker(marker);
        mAddMarkers.add(marker);
    }

    private void updatePoint(Point point) {
        // The point must already have been added, because getMarker is set only by addSingleToMap;
        // the icon is re-read from the cache for the point's current type.
        point.getMarker().setIcon(getBitmapDes(point.getType()));
    }
}
