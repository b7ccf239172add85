/*
 * Drives RedPacketMapComponent in UniHost with token u1 and a share QR URL, with the first-use
 * flag preset in SPUtil, and checks what it shows after a fix. That covers the packet clusters
 * with each packet's type, the top and bottom totals, and robbing a packet, including one taken by
 * another user. It also covers the first-use guide with its demo packet, the shared image's QR
 * code, and the danmaku that depends on a backend setting. Packets are read from the Cluster
 * objects on the map's markers, and popups are counted among the content view's children.
 */
package com.evralio.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.Marker;
import com.evralio.uniplugin.cluster.Cluster;
import com.evralio.uniplugin.cluster.ClusterItem;
import com.evralio.uniplugin.cluster.PacketItem;
import com.evralio.uniplugin.example.UniHost;
import com.evralio.uniplugin.tool.SPUtil;
import com.evralio.uniplugin.view.RedPacketGuide;
import com.evralio.uniplugin.view.RedPacketShare;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

@RunWith(RobolectricTestRunner.class)
public class RedPacketMapComponentTest {
    private static final String DATA = "stubs/backend/data.json";
    private UniHost host;

    @After
    public void close() {
        host.close();
    }

    private void step(String json) throws Exception {
        host.step(JSON.parseObject(json));
    }

    /** Opens the component for u1 (guide already seen unless firstUse) and gives the first fix. */
    private void open(String data, boolean firstUse, double lat, double lng) throws Exception {
        // The default wait of 1500 ms gives the component time to load packets after the fix.
        open(data, firstUse, lat, lng, 1500);
    }

    private void open(String data, boolean firstUse, double lat, double lng, int wait) throws Exception {
        host = new UniHost(data);
        // The flag must be set before the component is created. true makes it show the guide.
        SPUtil.getInstance().put("firstUseRedPacket", firstUse);
        step("{grant:['android.permission.ACCESS_FINE_LOCATION']}");
        step("{component:'RedPacketMapComponent',props:{token:'u1',shareQR:'https://share.example/u1'}}");
        step("{location:{lat:" + lat + ",lng:" + lng + "}}");
        step("{wait:" + wait + "}");
    }

    private String read(String id) {
        return UniHost.textOf(host.find(id));
    }

    /** Packet id -> shown type of every packet in the map's cluster markers. */
    private Map<String, Integer> packets() {
        // TreeMap sorts entries by packet id, so toString has a stable order whatever order the
        // markers are in. Every packet inside a cluster is listed.
        Map<String, Integer> m = new TreeMap<>();
        for (Marker marker : host.map().getMapScreenMarkers()) {
            if (marker.getObject() instanceof Cluster) {
                for (ClusterItem item : ((Cluster) marker.getObject()).getClusterItems()) {
                    m.put(((PacketItem) item).getId(), item.getType());
                }
            }
        }
        return m;
    }

    /** Taps the marker holding the packet; while it is a group, that zooms in first. */
    private void tapPacket(String id) throws Exception {
        // Tries at most 4 rounds. Tapping a multi-packet cluster zooms in, so the break rescans
        // markers from the new layout. A single-packet cluster is tapped and the method returns.
        // If neither happens, AssertionError is thrown.
        for (int n = 0; n < 4; n++) {
            List<Marker> markers = host.map().getMapScreenMarkers();
            for (int i = 0; i < markers.size(); i++) {
                Object o = markers.get(i).getObject();
                if (o instanceof Cluster && packetIn((Cluster) o, id)) {
                    step("{tapMarker:" + i + "}");
                    if (((Cluster) o).getClusterItems().size() == 1) {
                        return;
                    }
                    break;
                }
            }
        }
        throw new AssertionError("no marker for " + id);
    }

    private static boolean packetIn(Cluster c, String id) {
        for (ClusterItem item : c.getClusterItems()) {
            if (((PacketItem) item).getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject lastEvent() {
        List<JSONObject> events = host.linesOf("event");
        // This throws if no event has been recorded.
        return events.get(events.size() - 1);
    }

    @Test
    public void fixShowsPacketsWithStatusesAndTotals() throws Exception {
        open(DATA, false, 30.66, 104.06);
        assertEquals(30.66, host.map().getCameraPosition().target.latitude, 1e-9);
        // The camera moves to the fix at zoom 15.
        assertEquals(15f, host.map().getCameraPosition().zoom, 0);
        assertEquals("已抢红包0个，0.00元", read("topTextView"));
        assertEquals("当前共计320g碳值，可抢5.0元以内红包", read("bottomText1"));
        Spanned text = (Spanned) ((TextView) host.find("bottomText1")).getText();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            String part = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            // "320g" must be 0xFF3CC88E and "5.0元" must be 0xFFFF6813. Any other coloured span
            // expects 0 and fails, and the next line requires exactly two spans.
            assertEquals(part.equals("320g") ? 0xFF3CC88E : part.equals("5.0元") ? 0xFFFF6813 : 0, span.getForegroundColor());
        }
        assertEquals(2, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
        assertEquals("{p11=-100, p12=-100, p13=-100, p21=-102, p22=-102, p23=-102, p31=-103, p32=-103}", packets().toString());
        // 8 is the number of packets listed in the line above.
        assertEquals("8", read("topNumberText"));
        assertEquals("15.5", read("topMoneyText"));
    }

    @Test
    public void failedFixLeavesTheMapAndAsksNothing() throws Exception {
        host = new UniHost(DATA);
        SPUtil.getInstance().put("firstUseRedPacket", false);
        // No location permission: the component's fix fails.
        step("{component:'RedPacketMapComponent',props:{token:'u1'}}");
        step("{wait:500}");
        // Without permission the camera keeps its starting latitude 39.90923, and no packets load.
        assertEquals(39.90923, host.map().getCameraPosition().target.latitude, 1e-9);
        assertEquals(0, packets().size());
        // A page closed before its map loaded.
        RedPacketMapComponent closed = new RedPacketMapComponent(host.instance, new AbsVContainer(), new AbsComponentData());
        // The host view is built and then destroyed before any map load. The test only requires
        // that neither call throws.
        closed.getHostView();
        closed.onActivityDestroy();
    }

    @Test
    public void moneyLimitWinsOverDistance() throws Exception {
        // At u3's place every shop is farther than receive_dist; shop 2 (8.00) is above u1's limit of 5.
        open(DATA, false, 30.675, 104.08);
        // Compared with the first test's map, p11 to p13 change from -100 to -103, and the other
        // packets stay the same.
        assertEquals("{p11=-103, p12=-103, p13=-103, p21=-102, p22=-102, p23=-102, p31=-103, p32=-103}", packets().toString());
    }

    @Test
    public void robShowsTheMoneyAndAFailureToastsTheServerMsg() throws Exception {
        open(DATA, false, 30.66, 104.06);
        // p13 ends up as a single-packet marker, so its panel shows 1 packet and its shop.
        tapPacket("p13");
        assertEquals("可抢红包", read("bottomTitle"));
        assertEquals("1个", read("bottomTitleNum"));
        assertEquals("绿野咖啡（春熙路店）", read("bottomNameText"));
        step("{tap:'buttonRob'}");
        // 400 ms lets the rob answer arrive before the amount is read.
        step("{wait:400}");
        assertEquals("2.00", read("redTextView"));
        step("{tap:'closeImageView'}");
        step("{wait:1500}");
        assertFalse(packets().containsKey("p13"));
        // The count drops from 8 to 7, and the total reads 1 packet for 2.00.
        assertEquals("7", read("topNumberText"));
        assertEquals("已抢红包1个，2.00元", read("topTextView"));
        assertEquals(View.GONE, host.find("bottomView").getVisibility());

        tapPacket("p12");
        // Someone else takes it while its panel is open.
        new URL(host.server.baseUrl() + "/api/activity/RedPacket/receive?token=u2&id=p12").openStream().close();
        step("{tap:'buttonRob'}");
        step("{wait:1500}");
        List<JSONObject> toasts = host.linesOf("toast");
        // The failure toast shows the server's message, p12 leaves the map and the count drops to
        // 6.
        assertEquals("红包已被抢完", toasts.get(toasts.size() - 1).getString("toast"));
        assertFalse(packets().containsKey("p12"));
        assertEquals("6", read("topNumberText"));
    }

    @Test
    public void guideShowsOnceWithItsDemoPacket() throws Exception {
        // Far from the shops, so the demo packet stands alone on the map.
        open(DATA, true, 30.675, 104.08);
        // The guide popup is added exactly once to the content view.
        assertEquals(1, popups(RedPacketGuide.class));
        assertEquals(View.VISIBLE, host.find("guide1").getVisibility());
        assertEquals((Integer) (-100), packets().get("mock"));
        // The guide's buttons lead through its steps: btn1 opens the demo packet's panel, btn2
        // shows guide3 and button1 ends the guide.
        step("{tap:'btn1'}");
        assertEquals("商家名", read("bottomNameText"));
        assertEquals(View.VISIBLE, host.find("buttonRob").getVisibility());
        step("{tap:'btn2'}");
        assertEquals(View.VISIBLE, host.find("guide3").getVisibility());
        step("{tap:'button1'}");
        assertEquals(0, popups(RedPacketGuide.class));
        assertEquals("onClickItem", lastEvent().getString("event"));
        // Ending the guide fires onClickItem with detail type 1 and removes the demo packet and
        // its panel.
        assertEquals(1, lastEvent().getJSONObject("data").getJSONObject("detail").getIntValue("type"));
        assertFalse(packets().containsKey("mock"));
        assertEquals(View.GONE, host.find("bottomView").getVisibility());

        // refreshData reloads from the backend: all 8 packets are back and the demo packet is not.
        step("{component:'RedPacketMapComponent',call:'refreshData',args:[]}");
        step("{wait:1000}");
        assertFalse(packets().containsKey("mock"));
        assertEquals(8, packets().size());
        // The page opened again: no guide.
        new RedPacketMapComponent(host.instance, new AbsVContainer(), new AbsComponentData()).getHostView();
        step("{wait:100}");
        assertEquals(0, popups(RedPacketGuide.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSavesTheImageWithTheQrAndFiresItsPath() throws Exception {
        open(DATA, false, 30.66, 104.06);
        // itemImageView2 opens the share popup. button2 saves the image and fires an event with
        // type 23 and the file path.
        step("{tap:'itemImageView2'}");
        step("{tap:'button2'}");
        JSONObject detail = lastEvent().getJSONObject("data").getJSONObject("detail");
        assertEquals(23, detail.getIntValue("type"));
        byte[] jpeg = Files.readAllBytes(Paths.get(detail.getString("path")));
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The QR code decoded from the saved JPEG must equal the shareQR prop.
        assertEquals("https://share.example/u1", qr(saved));
        assertEquals(0, popups(RedPacketShare.class));
        step("{tap:'itemImageView2'}");
        // Saving through button4 ends with a success toast.
        step("{tap:'button4'}");
        List<JSONObject> toasts = host.linesOf("toast");
        assertEquals("保存成功", toasts.get(toasts.size() - 1).getString("toast"));
    }

    private static String qr(Bitmap b) throws Exception {
        // Copies the ARGB pixels into ZXing's luminance source. decode throws when no QR code is
        // found.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void danmakuRunsOneASecondOnlyWithTheSwitchOn() throws Exception {
        // A wait of 0 lets the first danmaku be caught as it appears, by polling up to 3 s (60 ×
        // 50 ms).
        open(DATA, false, 30.66, 104.06, 0);
        View danmu = host.find("danMuContainer");
        for (int i = 0; i < 60 && UniHost.textOf(danmu).isEmpty(); i++) {
            step("{wait:50}");
        }
        assertEquals("阿杰抢到了4.88元", UniHost.textOf(danmu));
        // After 1.2 s one more item has been added next to the first.
        step("{wait:1200}");
        assertEquals("阿杰抢到了4.88元 小红抢到了2.20元", UniHost.textOf(danmu));
        // Closes this host before a new one is opened on changed data.
        host.close();

        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        // Only barrage_status changes, set to 0 in a copy of the data written to a temp file.
        data.getJSONObject("settings").put("barrage_status", 0);
        File off = File.createTempFile("data", ".json");
        Files.write(off.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        open(off.getPath(), false, 30.66, 104.06);
        assertEquals(8, packets().size());
        // Packets still load, but the danmaku container stays empty.
        assertEquals(0, ((ViewGroup) host.find("danMuContainer")).getChildCount());
    }

    private int popups(Class<?> type) {
        // Counts only direct children of android.R.id.content that are of the given type.
        ViewGroup content = host.page.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            n += type.isInstance(content.getChildAt(i)) ? 1 : 0;
        }
        return n;
    }
}
