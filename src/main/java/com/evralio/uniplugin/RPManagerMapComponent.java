/*
 * A uni-app native component that hosts an AMap view showing a draggable position marker with a
 * radius circle, or a heat map, plus buttons that report to the page. The first location fix
 * stores mLatLng, centres the camera and calls requestData, and moving the seek bar refetches with
 * a new radius. Each successful answer replaces jsonObject, and reloadData draws either the marker
 * and circle (radius mode) or the heat map (business mode), removing the other mode's overlays.
 * Taps are reported as "onClickItem" events carrying a numeric type and the current position, and
 * failed requests raise "onRequestResult".
 */
package com.evralio.uniplugin;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.services.core.ServiceSettings;
import com.evralio.uniplugin.tool.ICallback;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RPManagerMapComponent extends UniComponent<RelativeLayout> implements AMap.OnMapLoadedListener, View.OnClickListener {
    private static final String TAG = "RPManagerMapComponent";
    /**
     * Values of the type field that select which overlays reloadData draws.
     */
    private static final int TYPE_RADIUS = 1;
    private static final int TYPE_BUSINESS = 2;

    private Circle mCircle;
    private Marker mMarker;
    private TextureMapView mMapView;
    private AMap mAMap;//地图操作类
    private LatLng mLatLng;//定位的地点
    private SegmentedGroup segmented;

    private RangeSeekBar rangeSeekBar;

    /**
     * Radius values indexed by the seek bar's left value; each entry must parse as an integer,
     * because it becomes radius in metres directly.
     */
    private final String[] seekData = getContext().getResources().getStringArray(R.array.rp_manager_km_num);
    /**
     * The slider starts at index 1, while radius keeps its own 1000 default until the slider first
     * reports a change.
     */
    private int selectIndex = 1;

    private int peopleNumber = 0;
    /**
     * Circle radius in metres; drawMarker shows it in kilometres, so 1000 appears as "1.0".
     */
    private int radius = 1000;
    private int type = TYPE_RADIUS;
    private TileOverlay mTileOverlay;
    private String token = "";
    /**
     * Holds the latest answer; it starts empty, so a redraw before any answer reads user_count as
     * 0 and finds no list.
     */
    private JSONObject jsonObject = new JSONObject();

    public RPManagerMapComponent(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData componentData) {
        super(instance, parent, ref, componentData);
    }

    public RPManagerMapComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }

    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        RelativeLayout mapLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_redpacket_map_manager, null);
        // The privacy flags are declared before the map view is created and used.
        ServiceSettings.updatePrivacyShow(getContext(), true, true);
        ServiceSettings.updatePrivacyAgree(getContext(), true);
        type = TYPE_RADIUS;
        mMapView = mapLayout.findViewById(R.id.map_rp_manager);
        // A null bundle means no saved map state is restored.
        mMapView.onCreate(null);


        rangeSeekBar = mapLayout.findViewById(R.id.rangeSeekBar);
        segmented = mapLayout.findViewById(R.id.segmented);
        mapLayout.findViewById(R.id.m_share).setOnClickListener(this);
        mapLayout.findViewById(R.id.m_person).setOnClickListener(this);
        mapLayout.findViewById(R.id.m_red).setOnClickListener(this);
        mapLayout.findViewById(R.id.buttonSure).setOnClickListener(this);
        mapLayout.findViewById(R.id.backButton).setOnClickListener(this);
        init();
        return mapLayout;
    }

    private void init() {
        if (mAMap == null) {
            //显示地图
            mAMap = mMapView.getMap();
            mAMap.setOnMapLoadedListener(this);
        }
        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//缩放按钮的显示
        uiSettings.setRotateGesturesEnabled(false);//设置地图的旋转手势是否可用；
        //设置底部logo边距
        uiSettings.setLogoBottomMargin(-50);
        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Log.d("点击地图", latLng.toString());
            }
        });

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000); //定位间隔2秒
        myLocationStyle.showMyLocation(true);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.strokeWidth(0);
        myLocationStyle.strokeColor(getContext().getResources().getColor(R.color.transparent));
        myLocationStyle.radiusFillColor(getContext().getResources().getColor(R.color.transparent));
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.my_loc));
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);
        mAMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                Log.d("我的位置", location.toString());
                // Only the first fix is acted on, so later two-second updates neither re-centre
                // the map nor repeat the request, and a dragged marker position is not
                // overwritten.
                if (mLatLng == null) {
                    mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
                    // Centres first, then sets zoom level 15 in a separate camera move.
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                    requestData();
                }
            }
        });

        mAMap.setOnMarkerDragListener(markerDragListener);
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only the position marker reports a tap, and returning false keeps the default
                // handling.
                if (mMarker == marker) {
                    onClickToUni(4);
                }
                return false;
            }
        });

        rangeSeekBar.setProgress(selectIndex);
        // 设置监听回调
        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                //在这里你可以获取左右滑块的数值
                selectIndex = (int) leftValue;
                // Each change refetches with the new radius, and the answer's reloadData redraws
                // the circle at that size.
                radius = Integer.parseInt(seekData[selectIndex]);
                requestData();
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radioButton2 selects radius mode and radioButton1 business mode; the redraw
                // reuses the last answer without a new request.
                if (checkedId == R.id.radioButton2) {
                    type = TYPE_RADIUS;
                } else if (checkedId == R.id.radioButton1) {
                    type = TYPE_BUSINESS;
                }
                reloadData();
            }
        });
    }

    private void requestData() {
        // Sends the current radius with the token, so the answer's count matches the circle being
        // drawn.
        com.evralio.uniplugin.tool.RequestUtil.getRedPacketUserList(token, radius, new ICallback() {
            @Override
            public void onFailure(int code, String error) {
                Map<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("msg", error);
                sendEvent("onRequestResult", map);
            }

            @Override
            public void onSuccess(Object obj) {
                // The success object is cast to JSONObject and kept for later mode switches.
                jsonObject = (JSONObject) obj;
                reloadData();
            }
        });
    }

    private void reloadData() {
        if (type == TYPE_RADIUS) {
            if (mTileOverlay != null) {
                mTileOverlay.remove();
            }
            // A missing user_count yields 0 through getIntValue.
            peopleNumber = jsonObject.getIntValue("user_count");
            // Before the first fix there is no position to draw at; that fix draws them.
            if (mLatLng != null) {
                drawMarker(mLatLng);
                drawCircle();
            }
        } else {
            // Business mode removes the marker and circle before drawing the heat map.
            if (mMarker != null) {
                mMarker.remove();
            }
            if (mCircle != null) {
                mCircle.remove();
            }
            heatMap();
        }
    }

    /**
     * The parameter shadows the type field: it is the event code sent to the page, not the map
     * mode, and lat and lon are left out before the first fix.
     */
    private void onClickToUni(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        if(mLatLng!=null) {
            map.put("lat", mLatLng.latitude);
            map.put("lon", mLatLng.longitude);
        }
        sendEvent("onClickItem", map);
    }

    //发送事件
    private void sendEvent(String eventName, Object params) {
        // A null payload fires the event bare; any other payload is wrapped under "detail".
        if (params == null) {
            fireEvent(eventName);
            return;
        }
        Log.d(TAG, params.toString());
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("detail", params);
        fireEvent(eventName, event);
    }

    private void sendEvent(String eventName) {
        fireEvent(eventName);
    }

    /**
     * Only drag end acts: mLatLng takes the marker's new position and the circle is redrawn around
     * it, with no new request, so the count shown is the earlier one.
     */
    AMap.OnMarkerDragListener markerDragListener = new AMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart(Marker marker) {

        }

        @Override
        public void onMarkerDrag(Marker marker) {

        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            MarkerOptions options = marker.getOptions();
            mLatLng = options.getPosition();
            drawCircle();
        }
    };


    /**
     * Set from the page's token attribute and read by every later requestData call.
     */
    @UniComponentProp(name = "token")
    public void setToken(String arg) {
        token = arg;
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onClick(View v) {
        // Maps each button to an event code for onClickToUni; the back button instead fires
        // onClickBack with no payload.
        final int id = v.getId();
        if (id == R.id.m_share) {
            onClickToUni(5);
        } else if (id == R.id.m_person) {
            onClickToUni(4);
        } else if (id == R.id.m_red) {
            onClickToUni(2);
        } else if (id == R.id.buttonSure) {
            onClickToUni(10);
        } else if (id == R.id.backButton) {
            sendEvent("onClickBack");
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Each activity lifecycle call is forwarded to the map view, which needs them.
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
        mMapView.onDestroy();
    }


    /**
     * Replaces any previous circle with one centred on mLatLng at the current radius.
     */
    private void drawCircle() {
        if (mCircle != null) {
            mCircle.remove();
        }
        CircleOptions circle = new CircleOptions().
                center(mLatLng).radius(radius).fillColor(getContext().getResources().getColor(R.color.bg_location)).strokeWidth(0);
        mCircle = mAMap.addCircle(circle);
    }

    private void drawMarker(LatLng latLng) {
        if (mMarker != null) {
            mMarker.remove();
        }
        // The marker's text is laid out in an inflated view that becomes the marker bitmap.
        View markerView = LayoutInflater.from(getContext()).inflate(R.layout.marker_rp, null);
        TextView text1 = markerView.findViewById(R.id.text1);
        TextView text2 = markerView.findViewById(R.id.text2);
        markerView.findViewById(R.id.contentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickToUni(4);
            }
        });
        // Converts metres to kilometres with one decimal, so a radius of 1500 shows as "1.5".
        text1.setText(String.format("%.1f", (radius / 1000d)) + "km半径范围");
        text2.setText(peopleNumber + "人");

        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        // Draggable, so the user can move the centre and the drag-end handler moves the circle
        // with it.
        options.draggable(true);//设置Marker可拖动
        options.icon(BitmapDescriptorFactory.fromView(markerView));
        options.setFlat(true);
        mMarker = mAMap.addMarker(options);
    }

    private void heatMap() {
        if (mTileOverlay != null) {
            mTileOverlay.remove();
        }
        // Every list entry must be a JSON object whose lat and lng strings parse as doubles.
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        // No list before the first answer: the next answer draws the heat map.
        if (jsonArray == null) {
            return;
        }
        // Points are collected in list order, one LatLng per entry.
        LatLng[] latLngs = new LatLng[jsonArray.size()];
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject obj = (JSONObject) jsonArray.get(i);
            double lat = Double.parseDouble(obj.getString("lat"));
            double lng = Double.parseDouble(obj.getString("lng"));
            LatLng latLng = new LatLng(lat, lng);
            latLngs[i] = latLng;
        }
        HeatmapTileProvider.Builder builder = new HeatmapTileProvider.Builder();
        // 构造热力图对象
        builder.data(Arrays.asList(latLngs)).gradient(HeatmapTileProvider.DEFAULT_GRADIENT);

        HeatmapTileProvider mProvider = builder.build();
// 初始化 TileOverlayOptions
        TileOverlayOptions mTileOverlayOptions = new TileOverlayOptions();
        mTileOverlayOptions.tileProvider(mProvider); // 设置瓦片图层的提供者
// 向地图上添加 mTileOverlayOptions 类对象
        mTileOverlay = mAMap.addTileOverlay(mTileOverlayOptions);
    }

}
