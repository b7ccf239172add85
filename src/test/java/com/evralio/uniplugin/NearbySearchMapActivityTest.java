/*
 * Runs NearbySearchMapActivity through UniHost, started with a params extra that holds a token,
 * and checks what it builds from the backend shops. That covers the shop list and markers nearest
 * first, marker label icons, keyword search, how the bottom sheet reacts to touches, an empty list
 * on an error answer, the post for a tapped row and the result set on back. Each test starts with
 * the four shops already loaded by open. Steps are written as single-quoted JSON, which fastjson
 * parses.
 */
package com.evralio.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.evralio.uniplugin.example.UniHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearbySearchMapActivityTest {
    /**
     * CAFE is one row's text exactly as UniHost.textOf joins it, reused by two tests.
     */
    private static final String CAFE = "绿野咖啡（春熙路店） 4.8分 人均¥38 440m 低碳补贴5元 自带杯优惠 WiFi";
    private UniHost host;

    /** Starts the activity as the host does and waits for its shops. */
    @Before
    public void open() throws Exception {
        host = new UniHost("stubs/backend/data.json");
        // params is itself JSON text inside the extras, hence the escaped double quotes within
        // single quotes.
        step("{'start':'NearbySearchMapActivity','extras':{'params':'{\"token\":\"u1\"}'}}");
        until(4);
    }

    @After
    public void close() {
        host.close();
    }

    private void step(String json) throws Exception {
        host.step(JSON.parseObject(json));
    }

    private RecyclerView list() {
        return (RecyclerView) host.find("recyclerView");
    }

    /**
     * Polls in 50 ms steps, at most 100 times (5 s), until the adapter holds the given number of
     * rows. One more 50 ms step then lets work queued after the list update run.
     */
    private void until(int rows) throws Exception {
        for (int i = 0; i < 100 && list().getAdapter().getItemCount() != rows; i++) {
            step("{'wait':50}");
        }
        step("{'wait':50}");
    }

    private List<String> markers() {
        // Each position is written as "lat,lng" with Double.toString, e.g. "30.663,104.063", in
        // the map's marker order.
        List<String> at = new ArrayList<>();
        for (Marker m : host.map().getMapScreenMarkers()) {
            at.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        return at;
    }

    @Test
    public void listsAndMarksTheShopsNearestFirst() throws Exception {
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals(CAFE + " 骑行者单车驿站 4.6分 人均¥15 726m 骑行补贴3元 共享单车 充电", UniHost.textOf(list()));
        // The four markers follow the same nearest-first order as the list rows.
        assertEquals(List.of("30.663,104.063", "30.656,104.054", "30.645,104.07", "30.74,104.15"), markers());
        // Builds the expected label from the marker layout, with the name broken before its
        // bracket, and compares the icon bitmaps pixel by pixel.
        TextView label = (TextView) host.front().getLayoutInflater().inflate(R.layout.marker, null);
        label.setText("绿野咖啡\n（春熙路店）");
        assertTrue(host.map().getMapScreenMarkers().get(0).getOptions().getIcon().getBitmap()
                .sameAs(BitmapDescriptorFactory.fromView(label).getBitmap()));
    }

    @Test
    public void searchShowsOnlyMatchingShops() throws Exception {
        // The keyword is typed first, and the search only runs on the button tap.
        step("{'type':{'searchInput':'咖啡'}}");
        step("{'tap':'searchButton'}");
        until(1);
        assertEquals(CAFE, UniHost.textOf(list()));
        assertEquals(List.of("30.663,104.063"), markers());
    }

    @Test
    public void sheetKeepsItsHeightOnATapAndAnErrorAnswerListsNothing() throws Exception {
        // The sheet is the grandparent view of backButton.
        View sheet = (View) host.find("backButton").getParent().getParent();
        int height = sheet.getLayoutParams().height;
        // A down and up at the same y is a tap, so the sheet keeps its height.
        touch(sheet, MotionEvent.ACTION_DOWN, 400);
        touch(sheet, MotionEvent.ACTION_UP, 400);
        assertEquals(height, sheet.getLayoutParams().height);
        // Dragged up, it snaps to half the screen.
        touch(sheet, MotionEvent.ACTION_DOWN, 400);
        // This moves the touch 100 px upward between down and up.
        touch(sheet, MotionEvent.ACTION_MOVE, 300);
        touch(sheet, MotionEvent.ACTION_UP, 300);
        assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels / 2, sheet.getLayoutParams().height);

        // The token "nobody" gets an error answer from the backend, and after 500 ms the list
        // holds no rows.
        step("{'start':'NearbySearchMapActivity','extras':{'params':'{\"token\":\"nobody\"}'}}");
        step("{'wait':500}");
        assertEquals(0, list().getAdapter().getItemCount());
    }

    private static void touch(View v, int action, float y) {
        // Calls onTouchEvent directly at x 100, so only the sheet's own touch handling sees the
        // event.
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    @Test
    public void rowTapPostsTheShopAndBackSetsTheResult() throws Exception {
        list().getChildAt(1).performClick();
        step("{'back':true}");
        JSONObject post = host.linesOf("post").get(0);
        // Tapping the second row posts "formAndroid" with that shop's fields.
        assertEquals("formAndroid", post.getString("post"));
        // Both sides are parsed, so key order in the posted JSON string doesn't matter.
        assertEquals(JSON.parseObject("{avg_cost:'人均¥15',distance:'726m',id:'2',latitude:'30.656',longitude:'104.054',"
                + "name:'骑行者单车驿站',pic:'/uploads/shop/2.png',score_desc:'4.6分',services:['共享单车','充电'],"
                + "subsidy:'骑行补贴3元'}"), JSON.parseObject(post.getString("data")));
        assertEquals(MapModule.REQUEST_CODE, host.linesOf("finished").get(0).getIntValue("resultCode"));
    }
}
