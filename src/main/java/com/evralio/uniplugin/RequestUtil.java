/*
 * Builds GET requests to the API server and sends them asynchronously with OkHttp, delivering each
 * result to the caller's Callback on OkHttp's thread. Each endpoint helper puts its parameters in
 * a map, and get joins the base URL, "/api", the path and the URL-encoded query. The base URL can
 * be overridden through the uniplugin.baseUrl system property.
 */
package com.evralio.uniplugin;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evralio.uniplugin.bean.RequestShop;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RequestUtil {
    public static final String BASEURL = "https://203.0.113.10";
    public static final String Api_Shop_list = "/wanlshop/seller/shop/list";
    public static final String Api_Carbon_Trail = "/carbon/trail";
    private static final String Api_Carbon_Trail_City = "/carbon/trail/cities";
    private static final String Api_Red_Packet_List = "/activity/RedPacket/user";
    private static final String TAG="RequestUtil";
    /**
     * Read once when the class loads and sent as the User-Agent on every request.
     */
    private static String userAgent=System.getProperty("http.agent");

    // 服务器地址：系统属性 uniplugin.baseUrl，默认 BASEURL
    public static String baseUrl() {
        // The property is read on each call, so setting it later still takes effect.
        return System.getProperty("uniplugin.baseUrl", BASEURL);
    }

    public static void get(String path, Map m, Callback callback) {
        // For the trail path with token abc and t all this gives base +
        // "/api/carbon/trail?token=abc&t=all", with parameters in map iteration order; an empty
        // map leaves a trailing "?".
        String u = baseUrl() + "/api" + path + "?";
        u = u + appendMapParameter(m);
        // the query carries the token, so only the path is logged
        Log.d(TAG, baseUrl() + "/api" + path);
        // Each call builds its own client.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(u)
                .removeHeader("User-Agent")
                .addHeader("User-Agent",userAgent)
                .build();
        client.newCall(request).enqueue(callback);
    }

    public static String appendMapParameter(Map mapObj) {
        StringBuilder sb = new StringBuilder();
        // Null keys are skipped, and only values are encoded, while keys go in as they are.
        for (Object key : mapObj.keySet()) {
            if (key != null) {
                sb.append(key).append("=").append(encode(mapObj.get(key))).append("&");
            }
        }
        // Drops the final "&" added after the last pair.
        if (sb.length() > 0) {sb.deleteCharAt(sb.length() - 1);}
        return sb.toString();
    }

    private static String encode(Object value) {
        try {
            // Form encoding turns a space into "+", and a null value becomes the text "null".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Round-trips the bean through JSON into a map, so each field that fastjson serializes becomes
     * a query parameter.
     */
    public static void getShop(RequestShop requestShop, Callback callback) {
        get(Api_Shop_list, JSONObject.parseObject(JSON.toJSONString(requestShop),Map.class), callback);
    }
    public static void getCarbonCity(int type,String token,Callback callback) {
        Map<String,String> map=new HashMap<>();
        map.put("token",token);
        // Type 1 requests "all"; any other value requests "trip".
        if(type==1){
            map.put("t","all");
        }else{
            map.put("t","trip");
        }
        get(Api_Carbon_Trail_City, map, callback);
    }
    public static void getCarbon(int type,String token,Callback callback) {
        Map<String,String> map=new HashMap<>();
        map.put("token",token);
        if(type==1){
            map.put("t","all");
        }else{
            map.put("t","trip");
        }
        get(Api_Carbon_Trail, map, callback);
    }

    public static void getRedPacketList(String token, Callback callback) {
        Map<String,String> map=new HashMap<>();
        map.put("token",token);
        get(Api_Red_Packet_List, map, callback);
    }
}
