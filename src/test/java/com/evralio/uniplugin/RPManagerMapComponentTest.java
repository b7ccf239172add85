/*
 * Shows RPManagerMapComponent in UniHost for a token, gives it a location fix and checks what it
 * draws from the backend answer. That is one marker labelled with radius and people count, plus
 * one circle centred on the fix. The tests also cover the heat-map tile overlay on the other tab,
 * radius changes from the seek bar, tab and radius settings made before the first fix, and an
 * onRequestResult event when the request fails. Circles and tile overlays are read from the map's
 * private fields by reflection.
 */
package com.evralio.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.TileOverlay;
import com.evralio.uniplugin.example.UniHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RPManagerMapComponentTest {
    /**
     * This is LatLng.toString of the fix 30.66,104.06, compared against the camera target, the
     * circle centre and the heat data.
     */
    private static final String HERE = "lat/lng: (30.66,104.06)";
    private UniHost host;

    @After
    public void close() {
        host.close();
    }

    /** Shows the component for token, gives it a fix at u1's place and waits for its first answer. */
    private void open(String token, BooleanSupplier answered) throws Exception {
        host = new UniHost("stubs/backend/data.json");
        // Only fine location is granted, and it is granted before the component is created.
        step("{'grant':['android.permission.ACCESS_FINE_LOCATION']}");
        step("{'component':'RPManagerMapComponent','props':{'token':'" + token + "'}}");
        step("{'location':{'lat':30.66,'lng':104.06}}");
        until(answered);
    }

    private void step(String json) throws Exception {
        host.step(JSON.parseObject(json));
    }

    private void until(BooleanSupplier done) throws Exception {
        // Polls in 50 ms steps, at most 100 times (5 s). On timeout it returns quietly, and the
        // next assertion fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            step("{'wait':50}");
        }
    }

    /** The map's circles or heat-map overlays, as the stand-in draws them. */
    @SuppressWarnings("unchecked")
    private <T> List<T> layer(String name) {
        try {
            // The field is looked up on the AMap class by name. A wrong name becomes
            // IllegalStateException, and the unchecked cast trusts the caller's element type.
            Field f = AMap.class.getDeclaredField(name);
            f.setAccessible(true);
            return (List<T>) f.get(host.map());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The one marker carries the marker_rp label with these texts; the circle has this radius. */
    private void assertRadius(String km, String people, double radius) throws Exception {
        List<Marker> markers = host.map().getMapScreenMarkers();
        assertEquals(1, markers.size());
        // Builds the expected label from the marker_rp layout with the given texts and compares
        // bitmaps. The assertion message carries both texts.
        View v = LayoutInflater.from(host.page).inflate(R.layout.marker_rp, null);
        ((TextView) v.findViewById(R.id.text1)).setText(km);
        ((TextView) v.findViewById(R.id.text2)).setText(people);
        Bitmap label = BitmapDescriptorFactory.fromView(v).getBitmap();
        assertTrue(km + " " + people, markers.get(0).getOptions().getIcon().getBitmap().sameAs(label));
        List<Circle> circles = layer("circles");
        assertEquals(1, circles.size());
        // The radius is exact, in metres: 1 km gives 1000.
        assertEquals(radius, circles.get(0).getRadius(), 0);
        assertEquals(HERE, circles.get(0).getCenter().toString());
    }

    @Test
    public void firstFixShowsUsersWithinOneKilometre() throws Exception {
        open("u1", () -> !host.map().getMapScreenMarkers().isEmpty());
        assertEquals(HERE, host.map().getCameraPosition().target.toString());
        assertRadius("1.0km半径范围", "2人", 1000);
    }

    @Test
    public void seekBarChangesTheRadiusAskedFor() throws Exception {
        open("u1", () -> !host.map().getMapScreenMarkers().isEmpty());
        ((SeekBar) host.find("rangeSeekBar")).setProgress(3);
        // Waits until the circle's radius has left the first 1000 m before checking.
        until(() -> ((Circle) layer("circles").get(0)).getRadius() != 1000);
        assertRadius("3.0km半径范围", "3人", 3000);
    }

    @Test
    public void segmentedSwitchesToHeatMapAndBack() throws Exception {
        open("u1", () -> !host.map().getMapScreenMarkers().isEmpty());
        // The radioButton1 tab clears markers and circles and adds one tile overlay. Its data is
        // the fix plus one more point.
        step("{'tap':'radioButton1'}");
        assertTrue(host.map().getMapScreenMarkers().isEmpty());
        assertTrue(layer("circles").isEmpty());
        List<TileOverlay> tiles = layer("tiles");
        assertEquals(1, tiles.size());
        assertEquals("[" + HERE + ", lat/lng: (30.6645,104.0655)]", tiles.get(0).getProvider().getData().toString());
        // Going back to radioButton2 removes the tiles and redraws the same 1 km view.
        step("{'tap':'radioButton2'}");
        assertTrue(layer("tiles").isEmpty());
        assertRadius("1.0km半径范围", "2人", 1000);
    }

    @Test
    public void tabsAndRadiusBeforeTheFirstFixWaitForIt() throws Exception {
        host = new UniHost("stubs/backend/data.json");
        step("{'grant':['android.permission.ACCESS_FINE_LOCATION']}");
        step("{'component':'RPManagerMapComponent','props':{'token':'u1'}}");
        // The tab taps and the seek bar change all happen before any fix. The 500 ms wait shows
        // that nothing is drawn yet, and the first fix then uses the 3 km radius.
        step("{'tap':'radioButton1'}");
        step("{'tap':'radioButton2'}");
        ((SeekBar) host.find("rangeSeekBar")).setProgress(3);
        step("{'wait':500}");
        assertTrue(host.map().getMapScreenMarkers().isEmpty());
        step("{'location':{'lat':30.66,'lng':104.06}}");
        until(() -> !host.map().getMapScreenMarkers().isEmpty());
        assertRadius("3.0km半径范围", "3人", 3000);
    }

    @Test
    public void failedRequestFiresOnRequestResult() throws Exception {
        // The token "nobody" makes the request fail. Its first event carries the backend's code
        // 401 and message.
        open("nobody", () -> !host.linesOf("event").isEmpty());
        assertEquals(JSON.parseObject("{'event':'onRequestResult','data':{'detail':{'code':401,'msg':'用户不存在'}}}"),
                host.linesOf("event").get(0));
    }
}
