/*
 * Hosts an AMap map as a uni-app component that shows trail points as clusters, with two tabs
 * (type 1 and type 2), a city picker and a medal area. Page properties supply the token, location
 * and medal texts, and refreshData fetches the city list and the carbon data for the current tab
 * through RequestUtil. Carbon responses are cached in allData or tripData by type, and reloadData
 * draws the cached response for the current tab into the counter texts and the cluster overlay.
 * The overlay exists only after onMapLoaded, so trail data that arrives earlier updates the texts
 * but places no points. Taps on the footer, the detail row and the tabs either reach the page as
 * events or switch the tab.
 */
package com.evralio.uniplugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.evralio.uniplugin.cluster.ClusterClickListener;
import com.evralio.uniplugin.cluster.ClusterItem;
import com.evralio.uniplugin.cluster.ClusterOverlay;
import com.evralio.uniplugin.cluster.ClusterRender;
import com.evralio.uniplugin.cluster.RegionItem;
import com.evralio.uniplugin.tool.ICallback;
import com.evralio.uniplugin.tool.RequestUtil;
import com.evralio.uniplugin.tool.Utils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own cluster renderer and cluster click listener, and builds the overlay in the
 * map-loaded callback.
 */
public class MapComponent extends UniComponent<RelativeLayout> implements ClusterRender, AMap.OnMapLoadedListener, ClusterClickListener {
    private static final String TAG = "MapComponent";
    private TextView titleView1,titleView2,detailText1;
    private LinearLayout footView,addressView,detailView;
    private TextView addressText,numberText1,numberText2,expertTitle,expertText;
    private ImageView expertImageView,imageView1,imageView2;
    private RelativeLayout view1,view2;
    /**
     * Cluster radius in dp, passed through Utils.dp2px when onMapLoaded builds the overlay.
     */
    private int clusterRadius = 100;
    private TextureMapView mMapView;
    /**
     * The same value is passed to both requests and sent as the payload of onClickDetail;
     * switchType treats any value other than 1 as the second tab.
     */
    private int type = 1; //1全部足迹  2行程足迹
    private AMap mAMap;
    private ClusterOverlay mClusterOverlay;
    /**
     * Cache of cluster background drawables keyed by the type that getDrawAble receives, so each
     * drawable is loaded only on its first request.
     */
    private Map<Integer, Drawable> mBackDrawAbles = new HashMap<>();
    /**
     * setLocation and setCityList replace this array with a new one, but requestDataWithCity
     * clears and refills the existing array in place.
     */
    private JSONArray cityArray; //城市列表
    /**
     * Cached response for type 1. It is package-visible so that TripRunnable can assign it
     * directly.
     */
    JSONObject allData;
    /**
     * Cached response for type 2, set by requestDataWithCarbon or through setTripData.
     */
    private JSONObject tripData;
    /**
     * Passed to both requests; it stays empty until the token property is set.
     */
    private String token = "";
    /**
     * Also becomes the single city entry when a city response carries no cities.
     */
    private String location = "成都";  //默认成都
    private String adcode = "0";

    public MapComponent(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData basicComponentData) {
        super(instance, parent, ref, basicComponentData);
    }

    public MapComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }


    /**
     * Inflates the layout, binds its views, and then wires the listeners. Privacy consent is
     * recorded before the map view is created, because the AMap SDKs expect consent before their
     * classes are used.
     */
    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        //初始化view操作区
        RelativeLayout mapLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_track_map, null);
        ServiceSettings.updatePrivacyShow(getContext(), true, true);
        ServiceSettings.updatePrivacyAgree(getContext(), true);
        mMapView = mapLayout.findViewById(R.id.map_track);
        // onCreate has to run before getMap and the other lifecycle calls. A null bundle restores
        // no saved state.
        mMapView.onCreate(null);
        expertImageView = mapLayout.findViewById(R.id.expertImageView);
        expertTitle = mapLayout.findViewById(R.id.expertTitle);
        expertText = mapLayout.findViewById(R.id.expertText);
        footView = mapLayout.findViewById(R.id.footView);
        view1 = mapLayout.findViewById(R.id.view1);
        imageView1 = mapLayout.findViewById(R.id.imageView1);
        titleView1 = mapLayout.findViewById(R.id.titleView1);
        view2 = mapLayout.findViewById(R.id.view2);
        imageView2 = mapLayout.findViewById(R.id.imageView2);
        titleView2 = mapLayout.findViewById(R.id.titleView2);
        addressView = mapLayout.findViewById(R.id.addressView);
        addressText = mapLayout.findViewById(R.id.addressText);
        numberText1 = mapLayout.findViewById(R.id.numberText1);
        numberText2 = mapLayout.findViewById(R.id.numberText2);
        detailText1 = mapLayout.findViewById(R.id.detailText1);
        detailView = mapLayout.findViewById(R.id.detailView);
        // init attaches listeners to the views bound above, so it has to run after every
        // findViewById call.
        init();
        return mapLayout;
    }

    /**
     * The null check keeps the map instance and its load listener from being set twice if init
     * runs again. The settings and listeners below are reapplied on every call.
     */
    private void init() {
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setOnMapLoadedListener(this);
        }
        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoBottomMargin(-50);
        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Log.d("点击地图", latLng.toString());
            }
        });

        // Locating is turned on, but the position marker is hidden. Each location fix reported
        // below animates the camera to that point at zoom 17.
        MyLocationStyle style = new MyLocationStyle();
        style.showMyLocation(false);
        style.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        mAMap.setMyLocationStyle(style);
        mAMap.setMyLocationEnabled(true);
        mAMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                Log.d("我的位置", location.toString());
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);
                // This runs on every location update, so whichever camera move comes last, this
                // one or the one from switchCity, decides the view.
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            }
        });
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("onClickReport");
            }
        });
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> data = new HashMap<>();
                // sendEvent wraps this map, so the page receives {detail: {type: 1 or 2}}.
                data.put("type", type);
                sendEvent("onClickDetail", data);
            }
        });
        titleView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs first redraws from any cached response, then refetches. The
                // fetched result redraws the view again when it arrives.
                type = 1;
                switchType();
                reloadData();
                requestDataWithCarbon();
            }
        });
        titleView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                switchType();
                reloadData();
                requestDataWithCarbon();
            }
        });
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only after a city list exists, either from setLocation or from a
                // city response.
                if (cityArray == null || cityArray.size() == 0) {
                    return;
                }
                List<String> cityList = new ArrayList<>();
                for (int i = 0; i < cityArray.size(); i++) {
                    JSONObject object = (JSONObject) cityArray.get(i);
                    // Entries without a name are skipped, so popup positions may not match
                    // cityArray indexes. For that reason only the chosen text is used.
                    if (object == null || object.get("name") == null) {
                        continue;
                    }
                    cityList.add(object.get("name").toString());
                }
                if (cityList.size() == 0) {
                    return;
                }
                String[] array = cityList.toArray(new String[0]);
                new XPopup.Builder(getContext())
                        .asCenterList("城市选择", array,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        addressText.setText(text);
                                        // The label changes at once, but the camera moves only
                                        // after the geocode lookup succeeds.
                                        switchCity(text);
                                    }
                                })
                        .show();
            }
        });
    }

    /**
     * Enlarges the selected tab's title to 17, shows its indicator image, shrinks the other title
     * to 15, and hides that tab's image.
     */
    private void switchType() {
        if (type == 1) {
            titleView1.setTextSize(17);
            imageView1.setVisibility(View.VISIBLE);
            titleView2.setTextSize(15);
            imageView2.setVisibility(View.GONE);
        }else {
            titleView2.setTextSize(17);
            imageView2.setVisibility(View.VISIBLE);
            titleView1.setTextSize(15);
            imageView1.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the city list for the current tab. On success the list is rebuilt and the map moves
     * to its first city. Failures change nothing.
     */
    private void requestDataWithCity() {
        RequestUtil.getCarbonCity(type, token, new ICallback() {
            @Override
            public void onSuccess(Object obj) {
                if (cityArray == null) {
                    cityArray = new JSONArray();
                } else {
                    cityArray.clear();
                }
                // The callback object is read as a JSONObject that holds list at its top level.
                JSONObject object = (JSONObject) obj;
                JSONArray array = object.getJSONArray("list");
                if (array == null || array.size() == 0) {
                    JSONObject item = new JSONObject();
                    // With no cities returned, the current location name becomes the only entry,
                    // for example a one-item list holding the default city.
                    item.put("name", location);
                    cityArray.add(item);
                } else {
                    cityArray.addAll(array);
                }
                reloadCity();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * The response is stored under the type it was requested for, even if the user has switched
     * tabs while it was pending.
     */
    private void requestDataWithCarbon() {
        final int requestType = type;
        RequestUtil.getCarbon(requestType, token, new ICallback() {
            @Override
            public void onFailure(int code, String msg) {
                // Failures reach the page as onRequestResult, and sendEvent wraps this {code, msg}
                // map as the detail.
                Map<String, Object> param = new HashMap<>();
                param.put("code", code);
                param.put("msg", msg);
                sendEvent("onRequestResult", param);
            }

            @Override
            public void onSuccess(Object obj) {
                if (requestType == 1) {
                    allData = (JSONObject) obj;
                } else {
                    tripData = (JSONObject) obj;
                }
                // reloadData draws only the current tab. A response for a tab that is no longer
                // shown fills its cache, and the current tab is redrawn from its own data.
                reloadData();
            }
        });
    }
    /**
     * Only the first entry is used. The label in addressText is not changed here.
     */
    private void reloadCity() {
        if (cityArray == null || cityArray.size() == 0) {
            switchCity("成都"); //没有城市列表默认成都
            return;
        }
        JSONObject cityObj = (JSONObject) cityArray.get(0);

        if (cityObj == null || cityObj.get("name") == null){
            switchCity("成都"); //城市列表数据异常默认成都
            return;
        }
        switchCity(cityObj.get("name").toString());
    }

    /**
     * Draws the cached response for the current tab: cnt goes to the counter, tip is rendered as
     * HTML, and trails go to the cluster overlay. With no cached response the counter shows 0 and
     * the tip is blank, while any existing points stay on the map.
     */
    private void reloadData() {
        JSONArray trails;
        String number = "0";
        String text = "";
        String suffix = "";
        if (type == 1) {
            if (allData != null) {
                number = allData.get("cnt").toString();
                text = allData.get("tip").toString();
                trails = (JSONArray) allData.get("trails");
                reloadTrail(trails);
            }
            // The first tab labels the counter as a count of footprints, and the second labels it
            // as a distance in km.
            suffix = "个碳足迹";
        } else {
            if (tripData != null) {
                number = tripData.get("cnt").toString();
                text = tripData.get("tip").toString();
                trails = (JSONArray) tripData.get("trails");
                reloadTrail(trails);
            }
            suffix = "km";
        }

        numberText1.setText(number);
        numberText2.setText(suffix);
        detailText1.setText(Html.fromHtml(text));
    }

    /**
     * Converts each entry's latitude and longitude, whether numbers or numeric strings, through
     * toString and Double.valueOf into a RegionItem, then hands the whole list to setClusterItems.
     * For example, {"latitude":"30.66","longitude":104.06} becomes a point at (30.66, 104.06).
     */
    private void reloadTrail(JSONArray trails) {
        if (trails == null || mClusterOverlay == null) {
            return;
        }
        List<ClusterItem> points = new ArrayList<>();
        for (int i = 0; i < trails.size(); i++) {
            JSONObject object = (JSONObject) trails.get(i);
            double latitude = Double.valueOf(object.get("latitude").toString());
            double longitude = Double.valueOf(object.get("longitude").toString());
            // Passing false skips LatLng's range check, so the coordinates are used as given.
            LatLng point = new LatLng(latitude, longitude, false);
            points.add(new RegionItem(point));
        }
        mClusterOverlay.setClusterItems(points);
    }
    /**
     * Geocodes a city name asynchronously; the camera moves to the first address found.
     */
    private void switchCity(String city) {
        GeocodeSearch geocoderSearch = null;
        try {
            geocoderSearch = new GeocodeSearch(this.getContext());
        } catch (AMapException e) {
            // A failure to construct the search is rethrown unchecked to the caller, either a tap
            // handler or a network callback.
            throw new RuntimeException(e);
        }
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int code) {
                //TODO 不用实现
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int code) {
                // 1000 is the AMap search success code. Any other code, or an empty result list,
                // leaves the camera where it is.
                if (code != 1000) {
                    return;
                }
                if (result == null || result.getGeocodeAddressList() == null || result.getGeocodeAddressList().size() <= 0) {
                    return;
                }
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                double latitude = address.getLatLonPoint().getLatitude();
                double longitude = address.getLatLonPoint().getLongitude();
                // This local value is used only for the log line. The adcode field is not touched.
                String adcode = address.getAdcode();
                Log.d("位置", address.getCity() + " " + adcode + "  " + latitude + "  " + longitude);
                LatLng latLng = new LatLng(latitude, longitude);
                // changeLatLng keeps the current zoom and jumps without animation.
                mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            }
        });
        // 第二个参数表示地址查询城市
        GeocodeQuery query = new GeocodeQuery(city, "");
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    /**
     * Wraps the data as {detail: data} before firing. A null map fires the event with no payload.
     */
    private void sendEvent(String event, Map<String, Object> data) {
        if (data == null) {
            fireEvent(event);
            return;
        }
        Log.d(TAG, data.toString());
        Map<String, Object> param = new HashMap<>();
        param.put("detail", data);
        fireEvent(event, param);
    }

    private void sendEvent(String event) {
        fireEvent(event);
    }

    // 添加单个点到聚合图层，data 需包含 latitude、longitude
    @UniJSMethod
    public void addItem(JSONObject data) {
        Log.d("uniapp传递的数据", data.toString());
        // Like reloadTrail, this does nothing before onMapLoaded has built the overlay; data must
        // hold numeric latitude and longitude.
        if (mClusterOverlay == null) {
            return;
        }
        // Each coordinate goes through toString and Double.valueOf, so both 30.5 and "30.5" give
        // the same point.
        double latitude = Double.valueOf(data.get("latitude").toString());
        double longitude = Double.valueOf(data.get("longitude").toString());
        LatLng point = new LatLng(latitude, longitude, false);
        RegionItem item = new RegionItem(point);
        mClusterOverlay.addClusterItem(item);
    }

    @UniComponentProp(name = "token")
    public void setToken(String token) {
        // The value is logged through String.valueOf, as Log throws on a null message.
        Log.d(TAG, String.valueOf(token));
        // Only later requests use the new token. Nothing is refetched here.
        this.token = token;
    }

    @UniJSMethod
    public void refreshData() {
        Log.d(TAG, "refreshData");
        // The two requests run independently, and their callbacks may arrive in either order
        // because each one updates different state.
        requestDataWithCity();
        requestDataWithCarbon();
    }


    @UniComponentProp(name = "medalImage")
    public void setMedalImage(String medalImage) {
        Log.d(TAG, String.valueOf(medalImage));
        // A null or empty value leaves the current image as it is. Utils.getCompleteUrl turns the
        // path into the URL that Glide loads into the medal image.
        if (medalImage != null && medalImage.length() > 0) {
            String image = Utils.getCompleteUrl(medalImage);
            Glide.with(getContext()).load(image).into(this.expertImageView);
        }
    }

    @UniComponentProp(name = "medalTitle")
    public void setMedalTitle(String medalTitle) {
        Log.d(TAG, String.valueOf(medalTitle));
        // As in setMedalImage, a null or empty value leaves the current text.
        if (medalTitle != null && medalTitle.length() > 0) {
            expertTitle.setText(medalTitle);
        }
    }

    @UniComponentProp(name = "medalName")
    public void setMedalName(String medalName) {
        Log.d(TAG, String.valueOf(medalName));
        if (medalName != null && medalName.length() > 0) {
            expertText.setText(medalName);
        }
    }

    @UniComponentProp(name = "location")
    public void setLocation(String location) {
        Log.d(TAG, String.valueOf(location));
        // Replaces cityArray with a one-entry list holding the new name, without moving the map or
        // updating addressText. The picker then offers only this city until a city response
        // arrives.
        if (location != null && location.length() > 0) {
            this.location = location;
            JSONArray temp = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("name", this.location);
            temp.add(item);
            this.cityArray = temp;
        }
    }

    @UniComponentProp(name = "adcode")
    public void setAdcode(String adcode) {
        Log.d(TAG, String.valueOf(adcode));
        // A null or empty value keeps the previous code.
        if (adcode != null && adcode.length() > 0) {
            this.adcode = adcode;
        }
    }


    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // The map view has to follow the host activity's lifecycle so that the AMap SDK can resume
        // and pause its rendering.
        mMapView.onResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        mMapView.onPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The overlay is still null if the activity is destroyed before the map has loaded.
        if (mClusterOverlay != null) {
            mClusterOverlay.onDestroy();
        }
        // The map view is destroyed after the overlay that draws on it.
        mMapView.onDestroy();
    }


    @Override
    public void onMapLoaded() {
        // Until this point mClusterOverlay is null, so reloadTrail and addItem drop their points.
        // Data cached before the load is not drawn here; it appears only at the next reloadData.
        mClusterOverlay = new ClusterOverlay(mAMap, Utils.dp2px(getContext(), clusterRadius),
                getContext());
        mClusterOverlay.setClusterRenderer(this);
        mClusterOverlay.setOnClusterClickListener(this);
    }

    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        // Zooms to fit every item in the tapped cluster. With padding 0, the outermost points sit
        // at the edges of the map view.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem clusterItem : clusterItems) {
            builder.include(clusterItem.getPosition());
        }
        LatLngBounds latLngBounds = builder.build();
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
    }

    @Override
    public Drawable getDrawAble(int type, int itemsSize) {
        // Type 2 gets the cluster image and every other type gets the single-marker image. Each
        // drawable is created on its first request and reused for later clusters of the same type.
        Drawable drawable = mBackDrawAbles.get(type);
        if (type == 2) {
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(getContext(),
                        R.mipmap.cluster);
                mBackDrawAbles.put(type, drawable);
            }
        } else {
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(getContext(),
                        R.mipmap.cluster_marker);
                mBackDrawAbles.put(type, drawable);
            }
        }
        return drawable;
    }

    // 以下供同包的 Runnable 访问私有成员
    String getLocationName() {
        return location;
    }

    void setCityList(JSONArray cityArray) {
        // Stores the given array itself, so a later in-place clear by requestDataWithCity also
        // empties the array the caller passed.
        this.cityArray = cityArray;
    }

    void reloadCityList() {
        // Recenters the map on the first city of the list set through setCityList.
        reloadCity();
    }

    int getTrackType() {
        // TripRunnable reads this when it runs to choose which cache its data fills.
        return type;
    }

    void setTripData(JSONObject tripData) {
        this.tripData = tripData;
    }

    void reloadTrackData() {
        // Redraws from the cache that matches the current tab.
        reloadData();
    }

}
