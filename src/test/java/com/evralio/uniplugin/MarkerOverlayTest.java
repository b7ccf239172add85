/*
 * Checks MarkerOverlay on an AMap MapView inside a Robolectric activity with native graphics, so
 * marker icons hold real pixels. A point render callback picks an icon by point type, and types it
 * returns null for get the cluster_marker image. A tap at a marker's screen position reaches the
 * click listener with that marker's point. A second test checks that the two entry activities are
 * exported and stay open after setup.
 */
package com.evralio.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.evralio.uniplugin.point.Point;
import com.norvivel.www.wxapi.WXEntryActivity;
import com.norvivel.www.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkerOverlayTest {
    @Test
    public void pointsGetTheIconOfTheirTypeAndReportTaps() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(page);
        page.setContentView(mapView);
        AMap map = mapView.getMap();
        // The camera is centred on the first point at zoom 15, so both points fall on screen.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.66, 104.06), 15));
        MarkerOverlay overlay = new MarkerOverlay(map, page);
        GradientDrawable red = new GradientDrawable();
        red.setColor(Color.RED);
        red.setSize(30, 30);
        // Type 1 gets a 30×30 red drawable. For other types the callback returns null, which is
        // checked below to give the cluster image.
        overlay.setPointRender(type -> type == 1 ? red : null);
        List<Point> tapped = new ArrayList<>();
        overlay.setPointClickListener((marker, point) -> tapped.add(point));
        Point shop = new Point(new LatLng(30.66, 104.06), 1);
        Point other = new Point(new LatLng(30.665, 104.065), 2);
        overlay.addPoint(shop);
        overlay.addPoint(other);
        // Markers are attached away from the test thread. This polls up to 2 s (100 × 20 ms) for
        // the second point's marker, then runs queued main-looper work so both markers are on the
        // map.
        for (int i = 0; i < 100 && other.getMarker() == null; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, map.getMapScreenMarkers().size());
        Bitmap icon = shop.getMarker().getOptions().getIcon().getBitmap();
        // (15, 15) is the centre pixel of the 30×30 icon.
        assertEquals(Color.RED, icon.getPixel(15, 15));
        Bitmap cluster = BitmapFactory.decodeResource(page.getResources(), R.mipmap.cluster_marker);
        assertTrue(other.getMarker().getOptions().getIcon().getBitmap().sameAs(cluster));

        // Projects the point to screen pixels so the down/up pair lands on its marker. The two
        // events are 50 ms apart at the same spot, which forms a tap.
        android.graphics.Point p = map.getProjection().toScreenLocation(other.getLatLng());
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Only the tapped point is reported, not the other one.
        assertEquals(List.of(other), tapped);
    }

    @Test
    public void weChatEntriesAreExportedAndOpen() throws Exception {
        for (Class<? extends Activity> c : List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            // The exported flag comes from the manifest entry. isFinishing staying false shows
            // that setup didn't finish the activity.
            assertTrue(a.getPackageManager().getActivityInfo(new ComponentName(a, c), 0).exported);
            assertFalse(a.isFinishing());
        }
    }
}
