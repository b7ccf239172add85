package com.evralio.uniplugin.tool;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 接口请求：经 com.evralio.uniplugin.RequestUtil 发出（同一服务器地址），
 * 结果在主线程回调：code 为 1 时 onSuccess(data)，否则 onFailure(code, msg)；
 * 网络错误为 -1，HTTP 错误为其状态码；get 的请求逐个发出，回调按调用顺序到达
 * （红包地图在读取配置与额度后立即请求红包列表，列表按二者计算状态）
 */
public class RequestUtil {
    private static final String Api_Red_Packet_List = "/activity/RedPacket/user";
    private static final String Api_Red_Packet_Receive_List = "/activity/RedPacket/receiveList";
    private static final String Api_Red_Packet_Config = "/activity/RedPacket/config";
    private static final String Api_Red_Packet_Receive_Info = "/activity/RedPacket/receiveInfo";
    private static final String Api_Red_Packet_Receive = "/activity/RedPacket/receive";
    private static final String Api_Update_Position = "/activity/RedPacket/position";
    private static final String Api_Red_Packet_User_List = "/activity/RedPacket/userList";
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RequestUtil");
            t.setDaemon(true);
            return t;
        }
    });

    public static void getCarbonCity(int type, String token, ICallback callback) {
        com.evralio.uniplugin.RequestUtil.getCarbonCity(type, token, wrap(callback));
    }

    public static void getCarbon(int type, String token, ICallback callback) {
        com.evralio.uniplugin.RequestUtil.getCarbon(type, token, wrap(callback));
    }

    public static void getRedPacketList(String token, double lng, double lat, ICallback callback) {
        get(Api_Red_Packet_List, params(token, lng, lat), callback);
    }

    public static void getRedPacketListReceive(String token, double lng, double lat, ICallback callback) {
        get(Api_Red_Packet_Receive_List, params(token, lng, lat), callback);
    }

    public static void getRedPacketConfig(String token, ICallback callback) {
        get(Api_Red_Packet_Config, params(token), callback);
    }

    public static void getRedPacketReceiveInfo(String token, ICallback callback) {
        get(Api_Red_Packet_Receive_Info, params(token), callback);
    }

    public static void receiveRedPacket(String token, String id, double lat, double lng, ICallback callback) {
        Map<String, Object> map = params(token, lng, lat);
        map.put("id", id);
        get(Api_Red_Packet_Receive, map, callback);
    }

    public static void updatePosition(String token, double lng, double lat, ICallback callback) {
        get(Api_Update_Position, params(token, lng, lat), callback);
    }

    public static void getRedPacketUserList(String token, int radius, ICallback callback) {
        Map<String, Object> map = params(token);
        map.put("radius", radius);
        get(Api_Red_Packet_User_List, map, callback);
    }

    //上传日志文件（multipart，字段 file）到调用方给出的完整地址
    public static void updateLogFile(File file, String url, ICallback callback) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        new OkHttpClient().newCall(request).enqueue(wrap(callback));
    }

    private static Map<String, Object> params(String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        return map;
    }

    private static Map<String, Object> params(String token, double lng, double lat) {
        Map<String, Object> map = params(token);
        map.put("lng", lng);
        map.put("lat", lat);
        return map;
    }

    private static void get(final String path, final Map<String, Object> map, final ICallback callback) {
        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                CountDownLatch done = new CountDownLatch(1);
                com.evralio.uniplugin.RequestUtil.get(path, map, wrap(callback, done));
                try {
                    done.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
    }

    private static Callback wrap(ICallback callback) {
        return wrap(callback, new CountDownLatch(1));
    }

    private static Callback wrap(final ICallback callback, final CountDownLatch done) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(callback, -1, String.valueOf(e.getMessage()));
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        failure(callback, response.code(), response.message());
                        return;
                    }
                    JSONObject res = JSON.parseObject(body);
                    int code = res.getIntValue("code");
                    if (code != 1) {
                        failure(callback, code, res.getString("msg"));
                        return;
                    }
                    final Object data = res.get("data");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data);
                        }
                    });
                } catch (Exception e) {
                    failure(callback, -1, String.valueOf(e.getMessage()));
                } finally {
                    done.countDown();
                }
            }
        };
    }

    private static void failure(final ICallback callback, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, msg);
            }
        });
    }
}
