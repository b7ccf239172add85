/*
 * Drives MapModule through UniHost, which loads a backend data file, by sending it JSON steps such
 * as permission grants, location fixes, module calls and waits. Each test then reads back the
 * lines the host recorded, filtered by kind: callback, return, intent, toast or service. A new
 * host is built in setUp and closed in tearDown, so recorded lines, grants and system-service
 * settings don't carry over between tests. The private helpers only build steps or collect
 * recorded values, and they keep the order in which the host recorded them.
 */
package com.evralio.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.PowerManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.evralio.uniplugin.activity.TrackPermissionActivity;
import com.evralio.uniplugin.example.UniHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapModuleTest {
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String BACK = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private UniHost host;

    @Before
    public void setUp() {
        // Every test starts from the same backend data file, so addresses, places and upload
        // endpoints are the same for each of them.
        host = new UniHost("stubs/backend/data.json");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Parses the text with fastjson and passes the host one step. A malformed string fails here,
     * before anything reaches the host.
     */
    private void step(String json) throws Exception {
        host.step(JSON.parseObject(json));
    }

    /**
     * args is spliced in raw, so it must already be JSON array text such as "[]" or "[{...}]".
     * name is placed between quotes without escaping.
     */
    private void call(String name, String args) throws Exception {
        step("{\"module\":\"MapModule\",\"call\":\"" + name + "\",\"args\":" + args + "}");
    }

    /**
     * The doubles are written with Double.toString, so 30.6574 becomes the literal 30.6574 in the
     * step's JSON.
     */
    private void fix(double lat, double lng) throws Exception {
        step("{\"location\":{\"lat\":" + lat + ",\"lng\":" + lng + "}}");
    }

    /**
     * Keeps only callback lines whose callback name matches, returning their data objects in
     * recorded order.
     */
    private List<JSONObject> data(String callback) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : host.linesOf("callback")) {
            if (o.getString("callback").equals(callback)) {
                found.add(o.getJSONObject("data"));
            }
        }
        return found;
    }

    /**
     * Reads one string field from every recorded line of the given kind. A line that lacks the key
     * adds null.
     */
    private List<String> seen(String kind, String key) {
        List<String> found = new ArrayList<>();
        for (JSONObject o : host.linesOf(kind)) {
            found.add(o.getString(key));
        }
        return found;
    }

    /**
     * Values are kept as fastjson parsed them, so callers cast them to Number before comparing.
     */
    private List<Object> returns() {
        List<Object> found = new ArrayList<>();
        for (JSONObject o : host.linesOf("return")) {
            found.add(o.get("value"));
        }
        return found;
    }

    @Test
    public void getLocationGivesOneFixWithAddress() throws Exception {
        // Both location permissions are granted before the call, so getLocation can answer without
        // a permission dialog.
        step("{\"grant\":[\"" + FINE + "\",\"" + COARSE + "\"]}");
        // This fix arrives before the call, and it is the one reported. The later fix at 30.67
        // must not add a second callback.
        fix(30.6574, 104.0658);
        call("getLocation", "[{\"purpose\":1,\"locationMode\":0}]");
        fix(30.67, 104.07);
        List<JSONObject> fixes = data("getLocation");
        assertEquals(1, fixes.size());
        JSONObject d = fixes.get(0);
        assertEquals(0, d.getIntValue("errorCode"));
        assertEquals(30.6574, d.getDoubleValue("latitude"), 1e-9);
        assertEquals(104.0658, d.getDoubleValue("longitude"), 1e-9);
        assertEquals("四川省成都市锦江区春熙路街道人民南路一段天府广场", d.getString("address"));
        // formatTime must have the yyyy-MM-dd HH:mm:ss shape; only the shape is checked, not the
        // time itself.
        assertTrue(d.getString("formatTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void getLocationDeniedOrLocationOff() throws Exception {
        // Nothing is granted and the rationale flag is set for both permissions. With that setup
        // the first call answers 1002.
        shadowOf(host.page.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        shadowOf(host.page.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
        call("getLocation", "[{}]");
        // With the rationale flag cleared for FINE only, the second call answers 1001. Both calls
        // also open the app-details settings page.
        shadowOf(host.page.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, false);
        call("getLocation", "[{}]");
        List<JSONObject> errors = data("getLocation");
        assertEquals("1002", errors.get(0).getString("errorCode"));
        assertEquals("1001", errors.get(1).getString("errorCode"));
        assertEquals(List.of("android.settings.APPLICATION_DETAILS_SETTINGS", "android.settings.APPLICATION_DETAILS_SETTINGS"),
                seen("intent", "intent"));

        step("{\"grant\":[\"" + FINE + "\",\"" + COARSE + "\"]}");
        // The permissions are now granted, but location is off. The call adds no callback: the
        // count stays at 2, and a toast plus the location-source settings intent appear as the
        // third entries.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(false);
        call("getLocation", "[{}]");
        assertEquals(2, data("getLocation").size());
        assertEquals("位置服务不可用，请开启位置服务", seen("toast", "toast").get(2));
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", seen("intent", "intent").get(2));
    }

    @Test
    public void trackLocationSendsFixesBeyondSpacingUntilStopped() throws Exception {
        // The background permission is granted as well, which tracking needs in addition to fine
        // and coarse.
        step("{\"grant\":[\"" + FINE + "\",\"" + COARSE + "\",\"" + BACK + "\"]}");
        call("trackLocation", "[{\"intervalTime\":2000,\"spacing\":100,\"notificationTitle\":\"轨迹\",\"notificationContent\":\"记录中\"}]");
        // Starting tracking posts a notification whose title comes from notificationTitle.
        assertEquals("轨迹", notificationTitle());
        fix(30.6574, 104.0658);
        fix(30.6578, 104.0658); // 44 m: under spacing
        // Worked numbers: 30.6578 is 0.0004° north of the last sent fix (about 44 m, under 100),
        // so it is dropped. 30.6624 is 0.005° from 30.6574 (about 556 m), so it is sent.
        fix(30.6624, 104.0658); // 556 m
        // A second call restarts with the new options: spacing 0 passes the 44 m step.
        call("trackLocation", "[{\"spacing\":0,\"notificationTitle\":\"新轨迹\"}]");
        assertEquals("新轨迹", notificationTitle());
        // This is the same point as the last sent fix, 0 m away, and spacing 0 still lets it
        // through.
        fix(30.6624, 104.0658);
        fix(30.6628, 104.0658);
        call("stopLocation", "[]");
        // This fix comes after stopLocation and must produce no callback.
        fix(30.70, 104.10);
        List<Double> lats = new ArrayList<>();
        for (JSONObject o : host.linesOf("callback")) {
            // Every tracking callback line must carry keepAlive true.
            assertTrue(o.getBooleanValue("keepAlive"));
            lats.add(o.getJSONObject("data").getDouble("latitude"));
        }
        assertEquals(List.of(30.6574, 30.6624, 30.6624, 30.6628), lats);
        // The second trackLocation stops the running service before starting it again. The last
        // stop comes from stopLocation.
        assertEquals(List.of("start", "stop", "start", "stop"), seen("service", "action"));
    }

    private String notificationTitle() {
        // Reads the android.title extra of the first posted notification. It throws if nothing has
        // been posted.
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title");
    }

    @Test
    public void calcDistanceReadsWholeNumbersAndGivesZeroForBadInput() throws Exception {
        // Worked numbers: 1.5° of longitude at latitude 30 is about 1.5 × 111.32 km × cos 30°,
        // roughly 144.6 km, matching 144607.2 m within 0.1.
        call("calcDistance", "[{\"lngLat1\":[104,30],\"lngLat2\":[105.5,30]}]");
        // A missing lngLat2, or a lngLat2 holding only one number, makes calcDistance return 0
        // rather than fail.
        call("calcDistance", "[{\"lngLat1\":[104.06,30.66]}]");
        call("calcDistance", "[{\"lngLat1\":[104.06,30.66],\"lngLat2\":[104.07]}]");
        List<Object> r = returns();
        assertEquals(144607.2, ((Number) r.get(0)).doubleValue(), 0.1);
        assertEquals(0.0, ((Number) r.get(1)).doubleValue(), 0);
        assertEquals(0.0, ((Number) r.get(2)).doubleValue(), 0);
    }

    @Test
    public void reGeoQueryGivesAddressWithinRadius() throws Exception {
        // This query sits exactly on the nearest known place, so it gets that place's full
        // address.
        call("reGeoQuery", "[{\"lng\":104.0658,\"lat\":30.6574}]");
        // 500 m north of the nearest place: beyond the default 200 m, within a 1000 m radius.
        call("reGeoQuery", "[{\"lng\":104.0658,\"lat\":30.6619}]");
        call("reGeoQuery", "[{\"lng\":104.0658,\"lat\":30.6619,\"radius\":1000}]");
        // Without lng the query is answered with errorCode 1001.
        call("reGeoQuery", "[{\"lat\":30.6574}]");
        List<JSONObject> r = data("reGeoQuery");
        assertEquals(0, r.get(0).getIntValue("errorCode"));
        assertEquals("四川省成都市锦江区春熙路街道人民南路一段天府广场", r.get(0).getJSONObject("result").getString("formatAddress"));
        assertEquals("未查到相关地址", r.get(1).getString("msg"));
        assertEquals("天府广场", r.get(2).getJSONObject("result").getString("building"));
        assertEquals(1001, r.get(3).getIntValue("errorCode"));
    }

    @Test
    public void routePlanOpensInstalledMapAppOrAsksToInstall() throws Exception {
        String route = "[{\"slat\":30.66,\"slng\":104.06,\"sname\":\"家\",\"dlat\":30.67,\"dlng\":104.07,\"dname\":\"店\",\"mode\":2}]";
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Only the first map app's package is installed, so routePlan must open its route URI.
        apps.addPackage("com.autonavi.minimap");
        call("routePlan", route);
        apps.removePackage("com.autonavi.minimap");
        apps.addPackage("com.baidu.BaiduMap");
        call("routePlan", route);
        apps.removePackage("com.baidu.BaiduMap");
        call("routePlan", route);
        List<String> uris = seen("intent", "data");
        // mode 2 becomes t=2 in the URI, and the names are percent-encoded as UTF-8.
        assertEquals("amapuri://route/plan/?sname=%E5%AE%B6&slat=30.66&slon=104.06&dlat=30.67&dlon=104.07&dname=%E5%BA%97&dev=0&t=2", uris.get(0));
        // Baidu gets both points in BD-09.
        Uri baidu = Uri.parse(uris.get(1));
        assertEquals("walking", baidu.getQueryParameter("mode"));
        // The origin splits on ':', ',' and '|'. For example "latlng:30.666156,104.066454|name:家"
        // gives the fields latlng, 30.666156, 104.066454, name, 家, so indexes 1, 2 and 4 hold lat,
        // lng and name.
        String[] from = baidu.getQueryParameter("origin").split("[:,|]");
        String[] to = baidu.getQueryParameter("destination").split("[:,|]");
        assertEquals(List.of("家", "店"), List.of(from[4], to[4]));
        // After conversion the start point moves from 30.66,104.06 by about +0.0062 in latitude
        // and +0.0065 in longitude.
        assertEquals(30.666156, Double.parseDouble(from[1]), 1e-6);
        assertEquals(104.066454, Double.parseDouble(from[2]), 1e-6);
        assertEquals(30.675997, Double.parseDouble(to[1]), 1e-6);
        assertEquals(104.076490, Double.parseDouble(to[2]), 1e-6);
        // Only the third call, with no map app installed, shows a toast.
        assertEquals(List.of("请安装高德或百度地图"), seen("toast", "toast"));
    }

    @Test
    public void trackPermissionPageShowsStatesAndOpensSettings() throws Exception {
        // openSettingPage records the app-details settings intent, which is checked at index 0
        // below.
        call("openSettingPage", "[]");
        step("{\"grant\":[\"" + FINE + "\",\"" + COARSE + "\"]}");
        // Fine and coarse are granted but background is not, so switch3 reads off.
        call("trackPermissionPreGet", "[]");
        // trackPermissionPreGet brings TrackPermissionActivity to the front.
        assertTrue(host.front() instanceof TrackPermissionActivity);
        step("{\"read\":[\"switch1\",\"switch2\",\"switch3\",\"switchService\"]}");
        assertEquals("{\"switch1\":\"通知 [on]\",\"switch2\":\"省电白名单（忽略电池优化） [off]\",\"switch3\":\"位置权限（始终允许） [off]\",\"switchService\":\"位置服务 [on]\"}",
                host.linesOf("read").get(0).getString("read"));
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", seen("intent", "intent").get(0));
        // Clearing the recorded lines makes the intents from the four taps start at index 0.
        host.lines.clear();
        for (String id : new String[]{"switch1", "switch2", "switch3", "switchService"}) {
            step("{\"tap\":\"" + id + "\"}");
        }
        assertEquals(List.of("android.settings.APP_NOTIFICATION_SETTINGS", "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                "android.settings.APPLICATION_DETAILS_SETTINGS", "android.settings.LOCATION_SOURCE_SETTINGS"), seen("intent", "intent"));
        // Of the four taps, only the one on switch3 shows a toast.
        assertEquals(List.of("定位->始终允许"), seen("toast", "toast"));
    }

    @Test
    public void isTrackSettingOkFailsForEachUnmetCondition() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = app.getSystemService(LocationManager.class);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        PowerManager pm = app.getSystemService(PowerManager.class);
        // All conditions start met, so the first call returns true. Each later call breaks one
        // condition and restores the previous one first.
        step("{\"grant\":[\"" + FINE + "\",\"" + COARSE + "\",\"" + BACK + "\"]}");
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        call("isTrackSettingOk", "[]");
        shadowOf(lm).setLocationEnabled(false);
        call("isTrackSettingOk", "[]");
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(nm).setNotificationsEnabled(false);
        call("isTrackSettingOk", "[]");
        shadowOf(nm).setNotificationsEnabled(true);
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        call("isTrackSettingOk", "[]");
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app).denyPermissions(BACK);
        call("isTrackSettingOk", "[]");
        assertEquals(List.of(true, false, false, false, false), returns());
    }

    /**
     * Polls in 100 ms steps, at most 50 times (about 5 s), until n uploadLog callbacks exist. On
     * timeout it returns quietly, and the list reads that follow fail.
     */
    private void awaitCallbacks(int n) throws Exception {
        for (int i = 0; i < 50 && data("uploadLog").size() < n; i++) {
            step("{\"wait\":100}");
        }
    }

    @Test
    public void uploadLogPostsLogFilesAndReportsFailure() throws Exception {
        // The log call writes under the tag "location uniapp", prefixed by formatTime and two
        // spaces.
        call("log", "[{\"formatTime\":\"2024-01-01 08:00:00\",\"lat\":30.6}]");
        assertTrue(ShadowLog.getLogsForTag("location uniapp").get(0).msg.startsWith("2024-01-01 08:00:00  {"));
        LogUtils.d("轨迹日志");
        // LogUtils writes its file asynchronously, so this waits up to about 5 s for a log file to
        // exist before uploading.
        for (int i = 0; i < 50 && LogUtils.getLogFiles().isEmpty(); i++) {
            step("{\"wait\":100}");
        }
        call("uploadLog", "[\"" + host.server.baseUrl() + "/api/log/upload\"]");
        awaitCallbacks(1);
        // This path has no upload endpoint, so the callback reports failure with code 1001.
        call("uploadLog", "[\"" + host.server.baseUrl() + "/api/log/none\"]");
        awaitCallbacks(2);
        // A log file that can't be read fails at once, before the other file's upload ends.
        assertTrue(new File(LogUtils.getConfig().getDir(), LogUtils.getConfig().getFilePrefix() + "_2024_01_01_x.txt").mkdirs());
        call("uploadLog", "[\"" + host.server.baseUrl() + "/api/log/upload\"]");
        awaitCallbacks(3);
        List<JSONObject> r = data("uploadLog");
        // The codes are compared as strings, so "0" and "1001" must match as text.
        assertEquals("0", r.get(0).getString("code"));
        assertEquals("上传成功", r.get(0).getString("msg"));
        assertEquals("1001", r.get(1).getString("code"));
        assertEquals("上传失败", r.get(1).getString("msg"));
        assertEquals("1001", r.get(2).getString("code"));
    }
}
