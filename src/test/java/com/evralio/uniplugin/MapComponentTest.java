package com.evralio.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.CameraPosition;
import com.evralio.uniplugin.example.UniHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

@RunWith(RobolectricTestRunner.class)
public class MapComponentTest {
    private UniHost host;

    @After
    public void close() {
        host.close();
    }

    private void step(String json) throws Exception {
        host.step(JSON.parseObject(json));
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            step("{wait:50}");
        }
        assertTrue(done.call());
    }

    private String text(String id) {
        return UniHost.textOf(host.find(id));
    }

    private JSONObject detail(String event) {
        JSONObject last = null;
        for (JSONObject o : host.linesOf("event")) {
            if (event.equals(o.getString("event"))) {
                last = o;
            }
        }
        return last == null ? null : last.getJSONObject("data").getJSONObject("detail");
    }

    /** The cluster sizes of the markers now on the map, in marker order. */
    private List<Integer> counts() throws Exception {
        step("{markers:true}");
        List<JSONObject> lines = host.linesOf("markers");
        List<Integer> counts = new ArrayList<>();
        for (Object m : lines.get(lines.size() - 1).getJSONArray("markers")) {
            counts.add(((JSONObject) m).getIntValue("count"));
        }
        return counts;
    }

    private CameraPosition camera() {
        return host.map().getCameraPosition();
    }

    /** The page shows the component for token and calls refreshData; waits for the count or a failure. */
    private void refresh(String token) throws Exception {
        host = new UniHost("stubs/backend/data.json");
        step("{component:'MapComponent',props:{token:'" + token + "'},call:'refreshData',args:[]}");
        waitFor(() -> !text("numberText1").equals("0") || detail("onRequestResult") != null);
    }

    @Test
    public void refreshDataShowsCountTipAndTrailMarkers() throws Exception {
        refresh("u1");
        assertEquals("10", text("numberText1"));
        assertEquals("个碳足迹", text("numberText2"));
        assertEquals("已累计10个碳足迹", text("detailText1"));
        assertEquals(10, counts().stream().mapToInt(Integer::intValue).sum());
        step("{tap:'footView'}");
        assertEquals("onClickReport", host.linesOf("event").get(0).getString("event"));
    }

    @Test
    public void nearTrailsShareAClusterAndTappingItZoomsInAndSplitsIt() throws Exception {
        refresh("u1");
        // 成都's seven trails share a marker, 重庆's two another, 绵阳's one stands alone.
        assertEquals(Arrays.asList(7, 2, 1), counts());
        step("{tapMarker:0}");
        // The camera fits 成都's trails, and at that zoom they no longer fit in one cluster.
        assertTrue(camera().zoom > 12);
        assertEquals(30.66, camera().target.latitude, 0.02);
        assertEquals(104.06, camera().target.longitude, 0.02);
        List<Integer> counts = counts();
        assertTrue(counts.toString(), counts.size() > 3 && !counts.contains(7));
        assertEquals(10, counts.stream().mapToInt(Integer::intValue).sum());
    }

    @Test
    public void tripTabShowsKilometresAndItsTrails() throws Exception {
        refresh("u1");
        step("{tap:'titleView2'}");
        waitFor(() -> text("numberText1").equals("22.5"));
        assertEquals("km", text("numberText2"));
        assertEquals("已累计出行22.5km", text("detailText1"));
        assertEquals(Arrays.asList(3, 1), counts());
        step("{tap:'detailView'}");
        assertEquals(2, detail("onClickDetail").getIntValue("type"));
    }

    @Test
    public void failedRequestFiresOnRequestResult() throws Exception {
        refresh("nobody");
        JSONObject detail = detail("onRequestResult");
        assertEquals(401, detail.getIntValue("code"));
        assertEquals("用户不存在", detail.getString("msg"));
        assertEquals("0", text("numberText1"));
    }

    @Test
    public void addItemPutsAPointOnTheLoadedMapAndEarlierCallsDoNotCrash() throws Exception {
        host = new UniHost("stubs/backend/data.json");
        // Created and called in one step: the map has not reported loaded yet.
        step("{component:'MapComponent',call:'addItem',args:[{latitude:30.6,longitude:104.0}]}");
        step("{component:'MapComponent',call:'addItem',args:[{latitude:30.65,longitude:104.05}]}");
        assertEquals(Arrays.asList(1), counts());
        // A page closed before its map loaded.
        MapComponent closed = new MapComponent(host.instance, new AbsVContainer(), new AbsComponentData());
        closed.getHostView();
        closed.onActivityDestroy();
    }

    @Test
    public void pickingACityMovesTheCamera() throws Exception {
        refresh("u3");
        // The first city of the list (上海) is geocoded and the camera moves to its centre.
        waitFor(() -> camera().target.latitude < 32);
        assertEquals(31.2317, camera().target.latitude, 0.0001);
        step("{tap:'addressView'}");
        // 北京 is also part of spot names (北京西站, 北京路步行街): the city's centre still wins.
        step("{tapText:'北京'}");
        assertEquals("北京", text("addressText"));
        assertEquals(39.90872, camera().target.latitude, 0.00001);
        assertEquals(116.39747, camera().target.longitude, 0.00001);
    }
}
