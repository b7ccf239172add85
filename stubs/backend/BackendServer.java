// Stand-in for the project's backend server (the HTTP API behind com.evralio.uniplugin.RequestUtil and
// tool.RequestUtil): a JDK HttpServer on 127.0.0.1 (free port) answering from a JSON data file that it
// holds in memory; changes (taken packets, receipts, positions, uploads) stay in memory.
//
// Answers: {"code":1,"msg":"成功","data":...}; an unknown token gives code 401 "用户不存在", a packet that
// is gone code 0 "红包已被抢完", an unknown path HTTP 404. Paths under /api, GET with query parameters:
//   /carbon/trail/cities      token, t=all|trip -> {list:[{name}]} cities of the user's trails (trip: those with km)
//   /carbon/trail             token, t=all|trip -> {cnt (all: trail count, trip: summed km), tip (HTML), trails:[{latitude,longitude}]}
//   /activity/RedPacket/user  token, lng, lat   -> [{shop_name, return, avatar, sum_money, surplus_number,
//                             wrap_list:[{surplus_number, surplus_money, list:[{id,lat,lng}]}]}] shops within
//                             red_packet_dist metres that have packets left
//   /activity/RedPacket/receiveList  token, lng, lat -> [{avatar, message}] newest receipts of those shops (rank_count at most)
//   /activity/RedPacket/config       token -> {map_distance, red_packet_dist, receive_dist, rank_count, barrage_status}
//   /activity/RedPacket/receiveInfo  token -> {number, money, carbon_score, active:{key,money} (tier of the score) or absent}
//   /activity/RedPacket/receive      token, id, lat, lng -> {money}; the packet leaves the list, a receipt is added
//   /activity/RedPacket/position     token, lng, lat -> stores the user's position
//   /activity/RedPacket/userList     token, radius -> {user_count, list:[{lat,lng}]} users within radius metres of the user
//   /wanlshop/seller/shop/list       token, q? -> {shop_list:{data:[{id,name,latitude,longitude,pic,score_desc,
//                             avg_cost,subsidy,services,distance}]}} names containing q, nearest to the user first
//   /log/upload               POST multipart (field file) -> {count} files received so far
// Data file: {users:[{token,name,avatar,carbon_score,lat,lng}], trails:[{token,city,lat,lng,km?}],
//   shops:[{id,name,address,avatar,score_desc,avg_cost,subsidy,services,lat,lng,wraps:[{packets:[{id,money,lat,lng}]}]}],
//   receipts:[{token,shop,money}], settings:{map_distance,red_packet_dist,receive_dist,rank_count,barrage_status,
//   tiers:[{key,carbon,money}] (ascending carbon; the last one not above the score is active)}}
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Set<String> PATHS = Set.of("/carbon/trail/cities", "/carbon/trail",
            "/activity/RedPacket/user", "/activity/RedPacket/receiveList", "/activity/RedPacket/config",
            "/activity/RedPacket/receiveInfo", "/activity/RedPacket/receive", "/activity/RedPacket/position",
            "/activity/RedPacket/userList", "/wanlshop/seller/shop/list");
    private final HttpServer server;
    private final JSONObject db;
    private final List<String> uploads = new ArrayList<>();

    private BackendServer(HttpServer server, JSONObject db) {
        this.server = server;
        this.db = db;
    }

    public static BackendServer start(String dataFile) {
        try {
            JSONObject db = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            BackendServer s = new BackendServer(http, db);
            http.createContext("/api", s::handle);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject res;
        try {
            res = answer(ex.getRequestURI().getPath().substring(4), q, ex);
        } catch (RuntimeException e) {
            res = fail(500, "服务器错误：" + e);
        }
        int code = res.getIntValue("code");
        byte[] b = res.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code == 404 || code == 500 ? code : 200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private JSONObject answer(String path, Map<String, String> q, HttpExchange ex) throws IOException {
        if (path.equals("/log/upload")) {
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"")
                    .matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            uploads.add(m.find() ? m.group(1) : "");
            return ok(obj("count", uploads.size()));
        }
        if (!PATHS.contains(path)) return fail(404, "接口不存在");
        String token = q.get("token");
        JSONObject user = find("users", "token", token);
        if (user == null) return fail(401, "用户不存在");
        JSONObject set = db.getJSONObject("settings");
        double lat = q.containsKey("lat") ? Double.parseDouble(q.get("lat")) : 0;
        double lng = q.containsKey("lng") ? Double.parseDouble(q.get("lng")) : 0;
        double near = set.getDoubleValue("red_packet_dist");
        switch (path) {
            case "/carbon/trail/cities": {
                Set<String> cities = new LinkedHashSet<>();
                for (JSONObject t : trails(token, q.get("t"))) cities.add(t.getString("city"));
                JSONArray list = new JSONArray();
                for (String c : cities) list.add(obj("name", c));
                return ok(obj("list", list));
            }
            case "/carbon/trail": {
                boolean trip = "trip".equals(q.get("t"));
                List<JSONObject> trails = trails(token, q.get("t"));
                JSONArray points = new JSONArray();
                BigDecimal km = BigDecimal.ZERO;
                for (JSONObject t : trails) {
                    points.add(obj("latitude", t.get("lat"), "longitude", t.get("lng")));
                    if (t.containsKey("km")) km = km.add(t.getBigDecimal("km"));
                }
                Object cnt = trip ? km : trails.size();
                String tip = trip ? "已累计出行<font color='#3CC88E'>" + cnt + "</font>km"
                        : "已累计<font color='#3CC88E'>" + cnt + "</font>个碳足迹";
                return ok(obj("cnt", cnt, "tip", tip, "trails", points));
            }
            case "/activity/RedPacket/user": {
                JSONArray out = new JSONArray();
                for (JSONObject s : each(db.getJSONArray("shops"))) {
                    if (dist(lat, lng, s) > near) continue;
                    JSONArray wraps = new JSONArray();
                    BigDecimal sum = BigDecimal.ZERO;
                    int n = 0;
                    for (JSONObject w : each(s.getJSONArray("wraps"))) {
                        JSONArray packets = w.getJSONArray("packets");
                        if (packets.isEmpty()) continue;
                        BigDecimal money = BigDecimal.ZERO;
                        JSONArray list = new JSONArray();
                        for (JSONObject p : each(packets)) {
                            money = money.add(p.getBigDecimal("money"));
                            list.add(obj("id", p.get("id"), "lat", p.get("lat"), "lng", p.get("lng")));
                        }
                        wraps.add(obj("surplus_number", packets.size(), "surplus_money", money, "list", list));
                        sum = sum.add(money);
                        n += packets.size();
                    }
                    if (n > 0) out.add(obj("shop_name", s.get("name"), "return", s.get("address"),
                            "avatar", s.get("avatar"), "sum_money", sum, "surplus_number", n, "wrap_list", wraps));
                }
                return ok(out);
            }
            case "/activity/RedPacket/receiveList": {
                JSONArray out = new JSONArray();
                JSONArray receipts = db.getJSONArray("receipts");
                for (int i = receipts.size() - 1; i >= 0 && out.size() < set.getIntValue("rank_count"); i--) {
                    JSONObject r = receipts.getJSONObject(i);
                    JSONObject u = find("users", "token", r.getString("token"));
                    if (dist(lat, lng, find("shops", "id", r.getString("shop"))) <= near) {
                        out.add(obj("avatar", u.get("avatar"), "message", u.getString("name") + "抢到了" + r.getString("money") + "元"));
                    }
                }
                return ok(out);
            }
            case "/activity/RedPacket/config": {
                JSONObject config = (JSONObject) set.clone();
                config.remove("tiers");
                return ok(config);
            }
            case "/activity/RedPacket/receiveInfo": {
                int n = 0;
                BigDecimal money = BigDecimal.ZERO;
                for (JSONObject r : each(db.getJSONArray("receipts"))) {
                    if (token.equals(r.getString("token"))) {
                        n++;
                        money = money.add(r.getBigDecimal("money"));
                    }
                }
                int score = user.getIntValue("carbon_score");
                JSONObject active = null;
                for (JSONObject t : each(set.getJSONArray("tiers"))) {
                    if (score >= t.getIntValue("carbon")) active = obj("key", t.get("key"), "money", t.get("money"));
                }
                return ok(obj("number", n, "money", money.setScale(2), "carbon_score", score, "active", active));
            }
            case "/activity/RedPacket/receive": {
                for (JSONObject s : each(db.getJSONArray("shops"))) {
                    for (JSONObject w : each(s.getJSONArray("wraps"))) {
                        for (JSONObject p : each(w.getJSONArray("packets"))) {
                            if (p.getString("id").equals(q.get("id"))) {
                                w.getJSONArray("packets").remove(p);
                                db.getJSONArray("receipts").add(obj("token", token, "shop", s.get("id"), "money", p.get("money")));
                                return ok(obj("money", p.get("money")));
                            }
                        }
                    }
                }
                return fail(0, "红包已被抢完");
            }
            case "/activity/RedPacket/position":
                user.put("lat", lat);
                user.put("lng", lng);
                return ok(null);
            case "/activity/RedPacket/userList": {
                JSONArray list = new JSONArray();
                for (JSONObject u : each(db.getJSONArray("users"))) {
                    if (dist(user.getDoubleValue("lat"), user.getDoubleValue("lng"), u) <= Double.parseDouble(q.get("radius"))) {
                        list.add(obj("lat", u.get("lat"), "lng", u.get("lng")));
                    }
                }
                return ok(obj("user_count", list.size(), "list", list));
            }
            default: { // /wanlshop/seller/shop/list
                String kw = q.getOrDefault("q", "");
                List<JSONObject> shops = new ArrayList<>();
                for (JSONObject s : each(db.getJSONArray("shops"))) if (s.getString("name").contains(kw)) shops.add(s);
                shops.sort(Comparator.comparingDouble(s -> dist(user.getDoubleValue("lat"), user.getDoubleValue("lng"), s)));
                JSONArray data = new JSONArray();
                for (JSONObject s : shops) {
                    double d = dist(user.getDoubleValue("lat"), user.getDoubleValue("lng"), s);
                    data.add(obj("id", s.get("id"), "name", s.get("name"), "latitude", s.getString("lat"),
                            "longitude", s.getString("lng"), "pic", s.get("avatar"), "score_desc", s.get("score_desc"),
                            "avg_cost", s.get("avg_cost"), "subsidy", s.get("subsidy"), "services", s.get("services"),
                            "distance", d < 1000 ? Math.round(d) + "m" : Math.round(d / 100) / 10.0 + "km"));
                }
                return ok(obj("shop_list", obj("data", data)));
            }
        }
    }

    private List<JSONObject> trails(String token, String t) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject tr : each(db.getJSONArray("trails"))) {
            if (token.equals(tr.getString("token")) && (!"trip".equals(t) || tr.containsKey("km"))) out.add(tr);
        }
        return out;
    }

    private JSONObject find(String table, String key, String value) {
        for (JSONObject o : each(db.getJSONArray(table))) if (o.getString(key).equals(value)) return o;
        return null;
    }

    private static List<JSONObject> each(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    // metres between a point and an object's lat/lng (haversine)
    private static double dist(double lat, double lng, JSONObject o) {
        double r = Math.PI / 180, lat2 = o.getDoubleValue("lat");
        double a = Math.sin((lat2 - lat) * r / 2), b = Math.sin((o.getDoubleValue("lng") - lng) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat * r) * Math.cos(lat2 * r) * b * b));
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(Object data) {
        return obj("code", 1, "msg", "成功", "data", data);
    }

    private static JSONObject fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }
}
