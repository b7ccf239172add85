// Stand-in for the AMap SDK's map object: keeps markers, circles, heat overlays and the camera in
// memory, draws them on its plain view through the Web Mercator projection, takes taps and drags
// on that view, and follows the device's location from Android's LocationManager.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Circle> circles = new CopyOnWriteArrayList<>();
    private final List<TileOverlay> tiles = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10;
    private boolean loaded;
    private OnMapLoadedListener loadedListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener dragListener;
    private OnMyLocationChangeListener myLocationListener;
    private OnCameraChangeListener cameraListener;
    private MyLocationStyle style = new MyLocationStyle();
    private LocationListener locationListener;
    private Location myLocation;
    private Marker touched;
    private float downX, downY;
    private boolean moved, dragging;

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /** Metres per pixel at the camera target. */
    public float getScalePerPixel() {
        return (float) (40075016.686 * Math.cos(Math.toRadians(target.latitude)) / (256 * Math.pow(2, zoom)));
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
        if (loaded && listener != null) {
            listener.onMapLoaded();
        }
    }

    void loaded() {
        loaded = true;
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, view, options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    /** moveToCenter is not supported: the camera stays where it is. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        for (MarkerOptions o : options) {
            added.add(addMarker(o));
        }
        return added;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, view, options);
        circles.add(circle);
        view.postInvalidate();
        return circle;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tiles, view, options.getTileProvider());
        tiles.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        tiles.clear();
        view.postInvalidate();
    }

    /** The markers now on the map, bottom first. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            int[] s = size();
            double x1 = Projection.x(update.bounds.southwest.longitude, 0);
            double x2 = Projection.x(update.bounds.northeast.longitude, 0);
            double y1 = Projection.y(update.bounds.northeast.latitude, 0);
            double y2 = Projection.y(update.bounds.southwest.latitude, 0);
            double zx = Math.log(Math.max(1, s[0] - 2 * update.padding) / (x2 - x1)) / Math.log(2);
            double zy = Math.log(Math.max(1, s[1] - 2 * update.padding) / (y2 - y1)) / Math.log(2);
            zoom = (float) Math.max(3, Math.min(20, Math.min(zx, zy)));
            target = Projection.latLng((x1 + x2) / 2, (y1 + y2) / 2, 0);
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = Math.max(3, Math.min(20, update.zoom));
        }
        view.postInvalidate();
        if (cameraListener != null) {
            CameraPosition position = getCameraPosition();
            cameraListener.onCameraChange(position);
            cameraListener.onCameraChangeFinish(position);
        }
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.style = style;
    }

    /** On: follows the gps and network providers (and posts their last known fix). */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            lm.removeUpdates(locationListener);
            locationListener = null;
        }
        if (!enabled) {
            return;
        }
        locationListener = this::onLocation;
        try {
            Location last = null;
            for (String provider : PROVIDERS) {
                lm.requestLocationUpdates(provider, style.getInterval(), 0, locationListener, Looper.getMainLooper());
                if (last == null) {
                    last = lm.getLastKnownLocation(provider);
                }
            }
            if (last != null) {
                Location fix = last;
                main.post(() -> onLocation(fix));
            }
        } catch (SecurityException e) {
            locationListener = null;
        }
    }

    private void onLocation(Location location) {
        // Only LOCATION_TYPE_LOCATE moves the camera, and only on the first fix. In AMap, the
        // follow types keep re-centring the camera on each new fix.
        if (myLocation == null && style.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_LOCATE) {
            moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
        myLocation = location;
        view.postInvalidate();
        if (myLocationListener != null) {
            myLocationListener.onMyLocationChange(location);
        }
    }

    /** Draws the map view into a bitmap of its size (the display's while not laid out). */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        main.post(() -> {
            int[] s = size();
            Bitmap bitmap = Bitmap.createBitmap(s[0], s[1], Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            listener.onMapScreenShot(bitmap);
            listener.onMapScreenShot(bitmap, 1);
        });
    }

    int[] size() {
        int w = view.getWidth(), h = view.getHeight();
        if (w == 0 || h == 0) {
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        return new int[]{w, h};
    }

    void draw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (TileOverlay t : tiles) {
            paint.setColor(t.getProvider().getColor() & 0x00FFFFFF | 0x80000000);
            for (LatLng p : t.getProvider().getData()) {
                Point s = projection.toScreenLocation(p);
                canvas.drawCircle(s.x, s.y, 12, paint);
            }
        }
        for (Circle c : circles) {
            if (c.getCenter() == null) {
                continue;
            }
            paint.setColor(c.getFillColor());
            Point s = projection.toScreenLocation(c.getCenter());
            canvas.drawCircle(s.x, s.y, (float) (c.getRadius() / getScalePerPixel()), paint);
        }
        if (myLocation != null && style.isMyLocationShowing()) {
            Point s = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            BitmapDescriptor icon = style.getMyLocationIcon();
            if (icon != null) {
                canvas.drawBitmap(icon.getBitmap(), s.x - icon.getWidth() / 2f, s.y - icon.getHeight() / 2f, null);
            } else {
                paint.setColor(0xFF3B8CFF);
                canvas.drawCircle(s.x, s.y, 10, paint);
            }
        }
        for (Marker m : markers) {
            int[] r = iconRect(m);
            if (r != null) {
                canvas.drawBitmap(m.getOptions().getIcon().getBitmap(), r[0], r[1], null);
            }
        }
    }

    /** left, top, right, bottom of the marker's icon on the view; null without icon or position. */
    private int[] iconRect(Marker m) {
        BitmapDescriptor icon = m.getOptions().getIcon();
        if (icon == null || icon.getBitmap() == null || m.getPosition() == null) {
            return null;
        }
        Point s = projection.toScreenLocation(m.getPosition());
        int left = s.x - Math.round(m.getOptions().getAnchorU() * icon.getWidth());
        int top = s.y - Math.round(m.getOptions().getAnchorV() * icon.getHeight());
        return new int[]{left, top, left + icon.getWidth(), top + icon.getHeight()};
    }

    boolean touch(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = dragging = false;
                touched = null;
                List<Marker> all = getMapScreenMarkers();
                for (int i = all.size() - 1; i >= 0 && touched == null; i--) {
                    int[] r = iconRect(all.get(i));
                    if (r != null && x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) {
                        touched = all.get(i);
                    }
                }
                break;
            // Dragging on empty map area only stops the touch from counting as a click, and the
            // camera stays put. In AMap, a one-finger drag pans the map and a pinch zooms it.
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(x - downX, y - downY) > 10;
                // A draggable marker starts dragging as soon as the finger has moved more than 10
                // px from where it went down. In AMap, a marker drag starts only after a long
                // press on the marker.
                if (moved && touched != null && touched.getOptions().isDraggable()) {
                    if (!dragging) {
                        dragging = true;
                        if (dragListener != null) {
                            dragListener.onMarkerDragStart(touched);
                        }
                    }
                    touched.setPosition(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
                    if (dragListener != null) {
                        dragListener.onMarkerDrag(touched);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (dragListener != null) {
                        dragListener.onMarkerDragEnd(touched);
                    }
                } else if (!moved && touched != null) {
                    if (markerClickListener != null) {
                        // The boolean the listener returns is ignored here. In AMap, returning
                        // false lets the SDK's default marker handling run.
                        markerClickListener.onMarkerClick(touched);
                    }
                } else if (!moved && mapClickListener != null) {
                    mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
                }
                touched = null;
                break;
        }
        return true;
    }
}
