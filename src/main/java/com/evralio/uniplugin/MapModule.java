/*
 * Exposes location features to uni-app JavaScript: a one-shot location fix, continuous tracking
 * through a foreground LocationService, distance calculation, reverse geocoding, route planning,
 * settings checks and log upload. getLocation and trackLocation store their options and callback
 * in fields, set needCheckBackLocation, then call checkPermissions. On a full grant, that flag
 * selects startOnceLocation or startLocationService, and each reads the stored options. A one-shot
 * callback is invoked once and then cleared. Tracking results reach JavaScript through an
 * event-manager listener that is added when the service starts and removed in stopLocationService,
 * and they are sent with invokeAndKeepAlive so the callback stays usable for later updates.
 */
package com.evralio.uniplugin;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.evralio.uniplugin.activity.TrackPermissionActivity;
import com.evralio.uniplugin.event.MyEvent;
import com.evralio.uniplugin.event.MyEventManager;
import com.evralio.uniplugin.event.MyListener;
import com.evralio.uniplugin.service.LocationService;
import com.evralio.uniplugin.tool.ICallback;
import com.evralio.uniplugin.tool.JumpPermissionManagement;
import com.evralio.uniplugin.tool.LocationUtil;
import com.evralio.uniplugin.tool.RequestUtil;
import com.evralio.uniplugin.tool.Utils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.List;

/**
 * This is a uni-app module named MapModule
 */
public class MapModule extends UniModule {

    public static final int REQUEST_CODE = 1000;

    static {
        // uploadLog sends LogUtils' log files, so the module's logs are written to files too.
        LogUtils.getConfig().setLog2FileSwitch(true);
    }

    /**
     * Non-null while this module has started the tracking service. startLocationService does
     * nothing when it is set, so new tracking options only take effect after stopLocationService
     * clears it, which trackLocation does first.
     */
    private Intent intentService;
    /**
     * Mode flag read later by the asynchronous permission callbacks: true asks for the tracking
     * permission set and leads to startLocationService, false leads to a one-shot fix.
     */
    private boolean needCheckBackLocation = false;
    /**
     * Used with invoke, not invokeAndKeepAlive, and set to null after the first fix is delivered.
     */
    private UniJSCallback onceCallback;
    /**
     * Package-private so MapModuleBackgroundReceiver can forward results to it; null means
     * tracking results are dropped.
     */
    UniJSCallback trackCallback;
    /**
     * Options are held here between the JavaScript call and the permission grant, because the
     * start methods read them only after that asynchronous request.
     */
    private JSONObject onceOptions;
    private JSONObject trackOptions;

    /**
     * Shared gate for both location entry points. If the system location switch is off, it shows a
     * toast, calls LocationUtil.locationService and returns without invoking any callback.
     * Otherwise it requests the permission set that LocationUtil.locationPermissions returns for
     * the current mode.
     */
    private void checkPermissions(){
        if(!LocationUtil.isLocationEnabled()) {
            ToastUtils.showShort("位置服务不可用，请开启位置服务");
            LocationUtil.locationService();
            return;
        }
        String[] permissions = LocationUtil.locationPermissions(needCheckBackLocation);
        XXPermissions.with(mUniSDKInstance.getContext())
                .permission(permissions)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        LogUtils.d("获取权限: "+permissions + "  " + allGranted);
                        // Only a full grant starts locating; a partial grant only logs here.
                        if (!allGranted){
                            LogUtils.e("获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        if(needCheckBackLocation){
                            startLocationService();
                        }else{
                            startOnceLocation();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        LogUtils.e("拒绝的权限: "+permissions + "  " + doNotAskAgain);
                        JSONObject result = new JSONObject();
                        // The two error codes let JavaScript tell a permanent denial (1001,
                        // deniedPermissionAndNoAsk true) from an ordinary one (1002).
                        if (doNotAskAgain) {
                            result.put("errorCode", "1001");
                            result.put("errorInfo", "用户拒绝了定位权限且不再询问");
                            result.put("deniedPermissionAndNoAsk", true);
                        }else{
                            result.put("errorCode", "1002");
                            result.put("errorInfo", "用户拒绝了定位权限");
                            result.put("deniedPermissionAndNoAsk", false);
                        }
                        // In tracking mode, the settings page is opened only when background
                        // location is among the denied permissions, and the callback is kept
                        // alive. In one-shot mode, the settings page is always opened and the
                        // callback fires once.
                        if(needCheckBackLocation){
                            if (permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                                ToastUtils.showLong("定位->始终允许");
                                JumpPermissionManagement.goToSetting(ActivityUtils.getTopActivity());
                            }
                            if(trackCallback != null){
                                trackCallback.invokeAndKeepAlive(result);
                            }
                        }else{
                            ToastUtils.showLong("定位权限");
                            JumpPermissionManagement.goToSetting(ActivityUtils.getTopActivity());
                            if(onceCallback != null){
                                onceCallback.invoke(result);
                            }
                        }
                    }
                });
    }

    //uni调用 打印log
    @UniJSMethod(uiThread = false)
    public void log(JSONObject param) {
        // A missing formatTime key is read as null and concatenated as the text "null".
        Log.d("location uniapp", param.getString("formatTime") + "  " + param.toString());
    }

    /**
     * 单次定位
     * @param options 参数
     * @param callback 回调
     */
    @UniJSMethod
    public void getLocation(JSONObject options, UniJSCallback callback) {
        LogUtils.d("单次定位",options);
        // The flag, options and callback must all be set before checkPermissions, because its
        // callbacks read them later.
        needCheckBackLocation = false;
        onceOptions = options;
        onceCallback = callback;//回调
        checkPermissions();//权限获取成功后 会自动调单次定位
    }

    /**
     * 连续定位
     * @param options 参数
     * @param callback 回调
     */
    @UniJSMethod
    public void trackLocation(JSONObject options, UniJSCallback callback) {
        // stopLocation also sets trackCallback and trackOptions to null, so the new callback and
        // options must be assigned after it, as below.
        stopLocation();//连续定位 调用前 先暂停服务 处理重复调用
        LogUtils.d("连续定位",options);
        needCheckBackLocation = true;
        trackOptions = options;
        trackCallback = callback;//回调
        checkPermissions();//权限获取成功后 会自动调连续定位
    }

    @UniJSMethod
    public void stopLocation() {
        LogUtils.d("调用停止定位");
        stopLocationService();
        // Clearing the callback after stopping the service means any event that arrives late is
        // dropped and not sent to JavaScript.
        trackCallback = null;
        trackOptions = null;
    }

    @UniJSMethod(uiThread = false)
    public double calcDistance(JSONObject obj) {
        LogUtils.d(obj);
        if (obj.get("lngLat1") == null || obj.get("lngLat2") == null) {
            return 0;
        }
        JSONArray lngLat1 = obj.getJSONArray("lngLat1");
        JSONArray lngLat2 = obj.getJSONArray("lngLat2");
        if (lngLat1.size() != 2) {
            return 0;
        }
        if (lngLat2.size() != 2) {
            return 0;
        }

        // getDoubleValue reads whole-number input such as 116 (parsed as Integer) as well as decimals.
        return LocationUtil.calcDistance(lngLat1.getDoubleValue(0), lngLat1.getDoubleValue(1), lngLat2.getDoubleValue(0), lngLat2.getDoubleValue(1));
    }

    //逆地理编码查询
    @UniJSMethod(uiThread = true)
    public void reGeoQuery(JSONObject obj, UniJSCallback callback) {
        LogUtils.d(obj);
        // getDoubleValue yields 0 for an absent key, so these reads cannot detect missing input;
        // the null check below is what rejects it.
        double lng = obj.getDoubleValue("lng");
        double lat = obj.getDoubleValue("lat");
        if (obj.get("lng") == null || obj.get("lat") == null){
            if(callback != null){
                JSONObject paramsError = new JSONObject();
                paramsError.put("errorCode", 1001);
                paramsError.put("msg", "参数错误");
                callback.invoke(paramsError);
            }
            return;
        }
        // The search radius is 200 unless the caller passes "radius".
        float radius = 200f;
        if (obj.get("radius") != null) {
            radius = obj.getFloatValue("radius");
        }
        // Only coordType "wgs84" switches to the "gps" type; any other value, or none, keeps
        // "autonavi".
        String latLngType = "autonavi";//autonavi默认为高德或者百度坐标，gps为WGS84坐标
        String coordType = obj.getString("coordType");
        if ("wgs84".equals(coordType)) {
            latLngType = "gps";
        }

        try {
            GeocodeSearch geocoderSearch = new GeocodeSearch(mUniSDKInstance.getContext());
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener(){

                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode){
                    // 1000 is the search SDK's success code and is mapped to 0, so JavaScript sees
                    // 0 on success; other codes pass through unchanged.
                    if(rCode == 1000){
                        rCode = 0;
                    }
                    JSONObject map = new JSONObject();
                    map.put("errorCode", rCode);
                    // When no address is found, errorCode still carries rCode (0 on a successful
                    // but empty search) and only msg explains it.
                    if(regeocodeResult.getRegeocodeAddress() != null){
                        map.put("result", JSONObject.toJSON(regeocodeResult.getRegeocodeAddress()));
                    }else{
                        map.put("msg", "未查到相关地址");
                    }
                    LogUtils.d(map);
                    callback.invoke(map);
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode){
                }
            });
            // LatLonPoint takes latitude first, so the arguments are in the reverse order from the
            // lng/lat reads above.
            LatLonPoint mLatLonPoint = new LatLonPoint(lat, lng);
            geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(mLatLonPoint, radius, latLngType));
        } catch (Exception e) {
            LogUtils.e(e);
            JSONObject error = new JSONObject();
            error.put("errorCode", 1002);
            error.put("msg", "未查到相关地址");
            callback.invoke(error);
        }
    }

    @UniJSMethod
    public void routePlan(JSONObject obj){
        // Without a destination, the call returns and nothing is reported to JavaScript.
        if(obj.get("dlat") == null || obj.get("dlng") == null){
            return;
        }
        // The start point is null unless both slat and slng are present, and the start name then
        // defaults to "我的位置".
        LatLng startPoint = (obj.get("slat") == null || obj.get("slng") == null)? null:new LatLng(obj.getDoubleValue("slat"), obj.getDoubleValue("slng"));
        String startName = obj.get("sname") == null ? "我的位置" : obj.getString("sname");
        LatLng endPoint = new LatLng( obj.getDoubleValue("dlat"), obj.getDoubleValue("dlng"));
        String endName = obj.get("dname") == null ? "目的地" : obj.getString("dname");
        int type = obj.get("mode") == null ? 0 : obj.getIntValue("mode");
        Utils.onRoutePlan(mUniSDKInstance.getContext(), startPoint, startName, endPoint, endName, type);
    }

    @UniJSMethod(uiThread = false)
    public boolean isTrackSettingOk(){
        if(!LocationUtil.isLocationEnabled()){
            LogUtils.e("定位服务");
            return false;
        }
        if(!NotificationUtils.areNotificationsEnabled()){
            LogUtils.e("通知");
            return false;
        }
        if(!LocationUtil.isIgnoringBatteryOptimizations()){
            LogUtils.e("白名单");
            return false;
        }

        //强制检查包含始终定位在内的权限
        if (!XXPermissions.isGranted(mUniSDKInstance.getContext(), LocationUtil.locationPermissions(true))) {
            LogUtils.e("定位");
            return false;
        }
        LogUtils.e("成功");
        return true;
    }

    @UniJSMethod(uiThread = false)
    public void openSettingPage(){
        JumpPermissionManagement.goIntentSetting(ActivityUtils.getTopActivity());
    }

    @UniJSMethod(uiThread = true)
    public boolean trackPermissionPreGet(){
        // Returns true as soon as TrackPermissionActivity is launched; the value does not reflect
        // any permission result.
        LogUtils.d("进入持续权限内部界面");
        ActivityUtils.startActivity(TrackPermissionActivity.class);
        return true;
    }

    //单次定位
    private void startOnceLocation(){

        // Defaults for a one-shot fix are purpose 0 (SignIn) and locationMode 2 (Hight_Accuracy).
        // Any purpose other than 0 or 1 selects Transport, and any mode other than 0 or 1 selects
        // high accuracy; for example, locationMode 5 gives Hight_Accuracy.
        int purpose = 0;
        if (onceOptions != null && onceOptions.get("purpose") != null) {
            purpose = onceOptions.getIntValue("purpose");
        }
        int locationMode = 2;
        if (onceOptions != null && onceOptions.get("locationMode") != null) {
            locationMode = onceOptions.getIntValue("locationMode");
        }

        try {
            AMapLocationClientOption mLocationOption = null;

            // The privacy consent calls come before constructing the client, because the client
            // constructor can throw. Any exception in this block is printed, and onceCallback is
            // not invoked.
            ServiceSettings.updatePrivacyShow(mUniSDKInstance.getContext(), true, true);
            ServiceSettings.updatePrivacyAgree(mUniSDKInstance.getContext(), true);
            // A new client is created for each call; the listener below stops and destroys it
            // after the first result.
            AMapLocationClient mLocationClient = new AMapLocationClient(mUniSDKInstance.getContext());
            mLocationOption = new AMapLocationClientOption();
            //签到定位
            if (purpose == 0) {
                mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            }
            //运动定位
            else if (purpose == 1) {
                mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
            }
            //出行定位
            else {
                mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
            }

            //Battery_Saving为低功耗模式，Device_Sensors是仅设备模式，默认高精度模式
            if (locationMode == 0) {
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            } else if (locationMode == 1) {
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            } else {
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            }

            mLocationOption.setOnceLocation(true);
            mLocationOption.setNeedAddress(true);

            // Cache is disabled so a fresh fix is taken. With GPS-first, the client waits up to
            // 3000 ms for a satellite fix.
            mLocationOption.setLocationCacheEnable(false);
            mLocationOption.setGpsFirst(true);
            mLocationOption.setGpsFirstTimeout(3000);
            mLocationOption.setCacheTimeOut(3000);//超时时间
            mLocationOption.setHttpTimeOut(3000);
            mLocationOption.setSensorEnable(true);

            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Whatever handleLocation builds is passed to JavaScript, including a result
                    // for a failed fix.
                    JSONObject data = LocationUtil.handleLocation(aMapLocation);
                    Log.d("单次定位", data.toString());

                    if (onceCallback != null) {
                        onceCallback.invoke(data);
                    }

                    // After the result is delivered, the client is released and the one-shot state
                    // is cleared, so the next getLocation starts clean.
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                    onceOptions = null;
                    onceCallback = null;
                }
            });

            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //持续定位
    private void startLocationService(){

        int intervalTime = 0;
        if (trackOptions != null && trackOptions.get("intervalTime") != null) {
            // Absent means 0; a given value is raised to at least 1000. For example, 500 becomes
            // 1000 and 5000 stays 5000.
            intervalTime = Math.max(trackOptions.getInteger("intervalTime"), 1 * 1000);
        }

        int spacing = 0;
        if (trackOptions != null && trackOptions.get("spacing") != null) {
            // Negative spacing is clamped to 0; for example, -10 becomes 0.
            spacing = Math.max( 0, trackOptions.getInteger("spacing"));
        }

        String title = "";
        if (trackOptions != null && trackOptions.get("notificationTitle") != null) {
            title = trackOptions.getString("notificationTitle");
        }

        String text = "";
        if (trackOptions != null && trackOptions.get("notificationContent") != null) {
            text = trackOptions.getString("notificationContent");
        }

        // Tracking defaults to purpose 2, while a one-shot fix defaults to 0.
        int purpose = 2;
        if (trackOptions != null && trackOptions.get("purpose") != null) {
            purpose = trackOptions.getIntValue("purpose");
        }

        int locationMode = 2;
        if (trackOptions != null && trackOptions.get("locationMode") != null) {
            locationMode = trackOptions.getIntValue("locationMode");
        }

        // The extras are fixed when the service starts. A repeated call while the service runs
        // changes nothing, which is why trackLocation stops the service first.
        if(intentService == null){
            intentService = new Intent(mUniSDKInstance.getContext(), LocationService.class);
            intentService.putExtra("intervalTime", intervalTime);
            intentService.putExtra("spacing", spacing);
            intentService.putExtra("title", title);
            intentService.putExtra("text", text);
            intentService.putExtra("purpose", purpose);
            intentService.putExtra("locationMode", locationMode);
            // From Android O onward, a service started this way must be a foreground service and
            // must call startForeground soon after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mUniSDKInstance.getContext().startForegroundService(intentService);
            }else{
                mUniSDKInstance.getContext().startService(intentService);
            }

            // The listener is registered under the key "formLocationService" and removed by the
            // same key in stopLocationService. It forwards event data only while trackCallback is
            // non-null.
            MyEventManager.getMyEventManager().addListener("formLocationService", new MyListener() {
                @Override
                public void onChange(MyEvent event) {
                    if(event.getSource().equals("formLocationService")){
                        if(trackCallback != null){
                            trackCallback.invokeAndKeepAlive(event.getData());
                        }
                    }
                }
            });
        }
    }

    private void stopLocationService(){
        try {
            if (intentService != null) {
                // The listener is removed before the service is stopped, so no more events are
                // forwarded. Setting intentService to null lets the next startLocationService
                // start the service again.
                MyEventManager.getMyEventManager().removeListener("formLocationService");
                mUniSDKInstance.getContext().stopService(intentService);
                intentService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //上传日志
    @UniJSMethod(uiThread = true)
    public void uploadLog(String url, final UniJSCallback callback){
        LogUtils.d(url, LogUtils.getLogFiles());
        List<File> files = LogUtils.getLogFiles();
        // One-element arrays let the anonymous callbacks change the count and the failure flag.
        // The last finishing upload reports, as a failure if any upload failed.
        final int[] counter = {0};
        final boolean[] failed = {false};
        // Example with three files where the second upload fails: the failure sets the flag, and
        // whichever completion raises counter to 3 reports code 1001.
        for(File file : files){
            RequestUtil.updateLogFile(file,  url, new ICallback() {
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    counter[0]++;
                    failed[0] = true;
                    if(counter[0] == files.size()) {
                        if (callback != null) {
                            JSONObject object = new JSONObject();
                            object.put("code", "1001");
                            object.put("msg", "上传失败");
                            callback.invoke(object);
                        }
                    }
                }

                @Override
                public void onSuccess(Object object) {
                    counter[0]++;
                    if(counter[0] == files.size()) {
                        if (callback != null) {
                            JSONObject data = new JSONObject();
                            data.put("code", failed[0] ? "1001" : "0");
                            data.put("msg", failed[0] ? "上传失败" : "上传成功");
                            callback.invoke(data);
                        }
                    }
                }
            });
        }
    }
}
