/*
 * Shows a map of nearby red packets inside a uni-app page, lets the user select one and claim it,
 * and reports taps back to the page as events. A one-shot location fix centers the map and starts
 * two request chains: requestConfig loads the pickup radius, the danmaku switch and the user's
 * carbon and money limits, and requestData loads shops whose packets are built into cluster items
 * on background threads and added to the cluster overlay. Each item is classed by amount limit and
 * distance, and that class picks both its marker drawable and the bottom panel shown when it is
 * tapped. The overlay exists only after onMapLoaded, and the isRun and isCancel flags, shared by
 * the loader threads, keep a new response from mixing with a load still in progress. A separate
 * my-location listener on the map keeps redrawing the pickup circle and uploads the position.
 */
package com.evralio.uniplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.ServiceSettings;
import com.anbetter.danmuku.DanMuView;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.evralio.uniplugin.cluster.Cluster;
import com.evralio.uniplugin.cluster.ClusterClickListener;
import com.evralio.uniplugin.cluster.ClusterItem;
import com.evralio.uniplugin.cluster.ClusterOverlay;
import com.evralio.uniplugin.cluster.ClusterRender;
import com.evralio.uniplugin.cluster.PacketItem;
import com.evralio.uniplugin.danmuku.DanMuHelper;
import com.evralio.uniplugin.danmuku.DanmakuEntity;
import com.evralio.uniplugin.tool.ICallback;
import com.evralio.uniplugin.tool.LocationUtil;
import com.evralio.uniplugin.tool.SPUtil;
import com.evralio.uniplugin.tool.Utils;
import com.evralio.uniplugin.view.RedPacketDraw;
import com.evralio.uniplugin.view.RedPacketGuide;
import com.evralio.uniplugin.view.RedPacketShare;
import com.lxj.xpopup.XPopup;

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
 * 高德地图红包组件
 */
public class RedPacketMapComponent extends UniComponent<RelativeLayout> implements View.OnClickListener, AMap.OnMapLoadedListener, ClusterClickListener, ClusterRender {
    private static final String TAG = "RedPacketMapComponent";
    private RelativeLayout container;

    /**
     * Header strip; in the share flow its bitmap is merged with the map screenshot.
     */
    private RelativeLayout topView;
    private TextureMapView mMapView;
    private AMap mAMap;
    /**
     * Cluster radius in dp; onMapLoaded converts it to pixels for the overlay.
     */
    private int clusterRadius = 100;
    /**
     * Created in onMapLoaded, so it is null until the map has finished loading.
     */
    private ClusterOverlay mClusterOverlay;
    /**
     * Marker drawables cached by status code in getDrawAble, so each resource is loaded once per
     * code.
     */
    private Map<Integer, Drawable> mBackDrawAbles = new HashMap<>();
    private TextView topTextView;
    /**
     * Packet the user last tapped as a single item; the bottom panel buttons and
     * showRedPacketMoney act on it.
     */
    private PacketItem currentItem;
    private RelativeLayout bottomView;
    private RelativeLayout bottomView2;
    private TextView bottomText1, bottomText2;
    private TextView bottomTitle;
    private TextView bottomTitleNum;
    private TextView bottomNameText;
    private TextView bottomAddressText;
    private Button buttonDistance, buttonRob;
    /**
     * Plays danmaku entries into danMuContainer; showDanmu feeds it and releases it when danmaku
     * are off or empty.
     */
    private DanMuHelper mDanMuHelper;
    private DanMuView danMuContainer;
    /**
     * Last list of recent claims from requestDanmu; kept when a later request fails.
     */
    private JSONArray danmuArray;
    /**
     * Sent with every request; the token prop replaces it.
     */
    private String token = "YOUR_TOKEN";//用户 token
    /**
     * Totals of the last load, written on the UI thread by reloadRedPacket; loader threads also
     * read allNumber to tell when every item has arrived.
     */
    private float allMoney = 0;
    private int allNumber = 0;
    /**
     * Client for the one-shot fix; startLocation recreates it and stopLocation drops it.
     */
    private AMapLocationClient locationClient;
    /**
     * Latest user position, set by both the one-shot fix and the map's my-location listener; null
     * until the first fix, and requestData, requestDanmu and drawMyLocation return early while it
     * is.
     */
    private LatLng myLatLng;
    /**
     * Current pickup circle and its center marker; drawMyLocation removes both before adding new
     * ones.
     */
    private Circle myCircle;
    private Marker myMarker;
    private float carbonValue = 0;//默认碳值0g
    /**
     * Largest shop total the user may grab from; -1 means no cap, because redPacketBig only marks
     * packets -102 when this is above zero.
     */
    private float moneyValue = -1;
    /**
     * Pickup radius in meters, used both as the circle radius and as the distance cutoff for
     * status -103; replaced by receive_dist from the config.
     */
    private int receiveDist = 1000;//可领取距离
    /**
     * Set from barrage_status in the config; showDanmu releases the helper when it is false.
     */
    private boolean isOpenDanmu = true;
    /**
     * Passed to the share popup built when the second header image is tapped.
     */
    private String shareQR = "https://share.example";
    /**
     * isRun stays true while loader threads may still add items; isCancel asks running loader
     * threads to quit.
     */
    private boolean isRun = false;
    private boolean isCancel = false;

    public RedPacketMapComponent(UniSDKInstance instance, AbsVContainer parent, int type, AbsComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public RedPacketMapComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        RelativeLayout mapLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_redpacket_map, null);
        // The privacy flags are set before any map service or location call, all of which come
        // later in init.
        ServiceSettings.updatePrivacyShow(getContext(), true, true);
        ServiceSettings.updatePrivacyAgree(getContext(), true);
        container = mapLayout.findViewById(R.id.container);
        mMapView = mapLayout.findViewById(R.id.map_red);
        // The map view gets onCreate before init calls getMap; no saved state is passed.
        mMapView.onCreate(null);
        topView = mapLayout.findViewById(R.id.topView);
        topNumberText = mapLayout.findViewById(R.id.topNumberText);
        topMoneyText = mapLayout.findViewById(R.id.topMoneyText);
        topTextView = mapLayout.findViewById(R.id.topTextView);
        danMuContainer = mapLayout.findViewById(R.id.danMuContainer);
        danMuContainer.prepare();
        mDanMuHelper = new DanMuHelper(getContext());
        mDanMuHelper.add(danMuContainer);
        mapLayout.findViewById(R.id.itemImageView1).setOnClickListener(this);
        mapLayout.findViewById(R.id.itemImageView2).setOnClickListener(this);
        mapLayout.findViewById(R.id.itemImageView3).setOnClickListener(this);
        mapLayout.findViewById(R.id.itemImageView4).setOnClickListener(this);

        bottomView2 = mapLayout.findViewById(R.id.bottomView2);
        bottomView = mapLayout.findViewById(R.id.bottomView);

        bottomText1 = mapLayout.findViewById(R.id.bottomText1);
        bottomText2 = mapLayout.findViewById(R.id.bottomText2);
        bottomTitle = mapLayout.findViewById(R.id.bottomTitle);
        bottomTitleNum = mapLayout.findViewById(R.id.bottomTitleNum);
        bottomNameText = mapLayout.findViewById(R.id.bottomNameText);
        bottomAddressText = mapLayout.findViewById(R.id.bottomAddressText);
        buttonDistance = mapLayout.findViewById(R.id.buttonDistance);
        buttonRob = mapLayout.findViewById(R.id.buttonRob);

        // init runs last because it attaches listeners to buttonDistance and buttonRob, which are
        // looked up just above.
        init();
        return mapLayout;
    }

    /**
     * Configures the map and both location sources. The AMapLocationClient in startLocation gives
     * one fix that centers the map and loads data, while the map's own my-location layer, set to
     * locate every 2000 ms without drawing its dot, feeds onMyLocationChange to redraw the custom
     * circle and marker and upload the position.
     */
    private void init() {
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setOnMapLoadedListener(this);
        }
        UiSettings uiSetting = mAMap.getUiSettings();

        uiSetting.setZoomControlsEnabled(false);
        uiSetting.setLogoBottomMargin(-50);
        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                LogUtils.d("点击地图" + latLng.toString());
                // Tapping empty map deselects the current packet and hides the bottom panel.
                revert();
            }
        });
        startLocation();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        // The built-in dot is hidden because drawMyLocation draws its own marker and circle.
        myLocationStyle.showMyLocation(false);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);
        mAMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                LogUtils.d("我的位置", location.toString());
                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                drawMyLocation(myLatLng, receiveDist);
                updateLocation();
            }
        });

        buttonDistance.setOnClickListener(this);
        buttonRob.setOnClickListener(this);

        // The first-use flag defaults to true, so the guide shows until false is stored for that
        // key; mockPacketItem reads the same flag.
        if (SPUtil.getInstance().get("firstUseRedPacket", true)) {
            showGuide();
        }

    }

    /**
     * Shows the first-use guide as a popup that a tap outside cannot close. Type 1 finds the
     * marker whose cluster holds the demo packet and replays a marker tap on it, so the bottom
     * panel opens as if the user had tapped it; types 10 and 11 remove the demo packet and
     * deselect, and type 10 also sends the page an onClickItem event of type 1.
     */
    void showGuide() {
        RedPacketGuide guide = new RedPacketGuide(getContext());
        guide.setCallback(new RedPacketGuide.ICallback() {
            @Override
            public void onClick(int type) {
                if (type == 1) {
                    // Nothing to tap until requestData has placed the demo packet and the overlay
                    // has drawn markers.
                    if (mockItem == null) return;
                    List<Marker> markers = mClusterOverlay.getMarkers();
                    if (markers.size() == 0) return;
                    Marker doMarker = null;
                    // Each marker's object is its Cluster, and every item inside it is compared to
                    // the demo packet by id.
                    for (Marker m : markers) {
                        Cluster cluster = (Cluster) m.getObject();
                        List<ClusterItem> clusterItems = cluster.getClusterItems();
                        for (ClusterItem item : clusterItems) {
                            if (((PacketItem) item).getId().equals(mockItem.getId())) {
                                doMarker = m;
                                break;
                            }
                        }
                    }
                    if (doMarker != null) {
                        Cluster cluster = (Cluster) doMarker.getObject();
                        // The outer onClick is named explicitly because the callback's own
                        // onClick(int) would otherwise hide it.
                        RedPacketMapComponent.this.onClick(doMarker, cluster.getClusterItems());
                    }
                } else if (type == 10 || type == 11) {
                    // The demo packet is taken out of the overlay and both of its markers cleared,
                    // so the guide's tap path has nothing left to find.
                    if (isMock) {
                        mClusterOverlay.deleteClusterItem(mockItem);
                        isMock = false;
                        mockItem = null;
                    }
                    revert();
                    if (type == 10)
                        onClickToUni(1);
                }
            }
        });
        new XPopup.Builder(getContext())
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .asCustom(guide)
                .show();
    }

    /**
     * Loads recent claims around the user and plays them as danmaku; does nothing until a position
     * exists, and a failure leaves the previous list untouched.
     */
    void requestDanmu() {
        if (myLatLng == null) return;
        com.evralio.uniplugin.tool.RequestUtil.getRedPacketListReceive(token, myLatLng.longitude, myLatLng.latitude, new ICallback() {
            @Override
            public void onSuccess(Object object) {
                danmuArray = (JSONArray) object;
                showDanmu();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Releases the helper when danmaku are switched off or the list is empty. Otherwise a
     * background thread pushes one entry per second, so a list of 5 queues its entries at 0, 1, 2,
     * 3 and 4 seconds.
     */
    private void showDanmu() {
        if (!isOpenDanmu) {
            mDanMuHelper.release();
            return;
        }
        if (danmuArray == null || danmuArray.size() == 0) {
            mDanMuHelper.release();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < danmuArray.size(); i++) {
                    JSONObject item = (JSONObject) danmuArray.get(i);
                    DanmakuEntity danmakuEntity = new DanmakuEntity();
                    // The name is left empty; only the avatar, made a full URL by
                    // Utils.getCompleteUrl, and the message carry response data.
                    danmakuEntity.setName("");
                    danmakuEntity.setAvatar(Utils.getCompleteUrl(item.getString("avatar")));
                    danmakuEntity.setText(item.getString("message"));
                    mDanMuHelper.addDanMu(danmakuEntity);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Fires two independent requests whose callbacks may arrive in either order. The config
     * callback sets the pickup radius and danmaku switch, then loads danmaku and redraws the
     * circle; the receive-info callback sets the money cap and writes the header and bottom
     * summary texts.
     */
    void requestConfig() {
        com.evralio.uniplugin.tool.RequestUtil.getRedPacketConfig(token, new ICallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject res = (JSONObject) object;
                int mapDist = res.getIntValue("map_distance");
                int redPackDist = res.getIntValue("red_packet_dist");
                // Assigned before drawMyLocation below so the redrawn circle uses the server
                // radius.
                receiveDist = res.getIntValue("receive_dist");
                int rankCount = res.getIntValue("rank_count");
                int barrageStatus = res.getIntValue("barrage_status");
                // Only the value 1 turns danmaku on; any other value, including a missing key read
                // as 0 by getIntValue, turns them off.
                isOpenDanmu = barrageStatus == 1;
                requestDanmu();
                drawMyLocation(myLatLng, receiveDist);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        com.evralio.uniplugin.tool.RequestUtil.getRedPacketReceiveInfo(token, new ICallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject res = (JSONObject) object;
                JSONObject active = res.getJSONObject("active");
                // No active entry, or an active entry keyed "egt", leaves no cap (-1); otherwise
                // its money string becomes the cap, e.g. "5" gives 5.0.
                if (active == null) {
                    moneyValue = -1;
                } else {
                    String money = active.getString("money");
                    if (active.getString("key").equals("egt")) {
                        moneyValue = -1;
                    } else {
                        moneyValue = Float.parseFloat(money);
                    }
                }

                String s = "已抢红包" + res.getIntValue("number") + "个，" + res.getString("money") + "元";
                topTextView.setText(s);
                // With carbon_score "12" the text is 当前共计12g碳值; carbonText starts at index 4 and 碳
                // at index 7, so the green span covers exactly "12g".
                String carbonText = res.getString("carbon_score") + "g";
                if (moneyValue < 0) {
                    s = "当前共计" + carbonText + "碳值";
                    SpannableString spannable = new SpannableString(s);
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3CC88E")),
                            s.indexOf(carbonText), s.indexOf("碳"), 0);
                    bottomText1.setText(spannable);

                } else {
                    // With a cap of 5.0 the text reads 当前共计12g碳值，可抢5.0元以内红包; the orange span runs
                    // from "5.0元" up to the first 以, covering the amount and its unit.
                    String moneyText = moneyValue + "元";
                    s = "当前共计" + carbonText + "碳值，可抢" + moneyText + "以内红包";
                    SpannableString spannable = new SpannableString(s);
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3CC88E")),
                            s.indexOf(carbonText), s.indexOf("碳"), 0);
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6813")),
                            s.indexOf(moneyText), s.indexOf("以"), 0);
                    bottomText1.setText(spannable);


                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }


    /**
     * Loads nearby shops and rebuilds the overlay; returns early without a position. On failure
     * the page gets onRequestResult with the code and message. On success the overlay is cleared
     * and the panel hidden before the new items load, and the demo packet is re-added afterwards.
     */
    void requestData() {
        if (myLatLng == null) return;
        com.evralio.uniplugin.tool.RequestUtil.getRedPacketList(token, myLatLng.longitude, myLatLng.latitude, new ICallback() {
            @Override
            public void onFailure(int code, String msg) {
                Map<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("msg", msg);
                sendEvent("onRequestResult", map);
            }

            @Override
            public void onSuccess(Object object) {
                mClusterOverlay.clear();
                // The demo packet went with the rest; mockPacketItem adds it again.
                mockItem = null;
                bottomText2.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                JSONArray res = (JSONArray) object;
                LogUtils.d(TAG, isRun);
                // When a previous reload is still adding items, isCancel tells its workers to stop,
                // and the new data is loaded one second later. Clearing isCancel just before
                // reloadRedPacket lets the new workers run.
                if (isRun) {
                    isCancel = true;
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isCancel = false;
                            reloadRedPacket(res);
                        }
                    }, 1000L);
                } else {
                    isCancel = false;
                    reloadRedPacket(res);

                }
                // Runs at once on the UI thread, so the demo packet can enter the overlay before
                // the loader threads add theirs.
                mockPacketItem();

            }
        });
    }

    /**
     * Sums totals and starts one redPacketBig worker per wrap entry of each shop, all from a
     * background thread. For two shops with surplus_number 3 and 2, the workers run in parallel
     * and the total 5 is stored on the UI thread; whichever sees the overlay reach 5 items first,
     * the last worker or that UI step, clears isRun.
     */
    private void reloadRedPacket(JSONArray res) {
        isRun = true;
        // Until this load's total is stored, no worker can take the old total as reached.
        allNumber = Integer.MAX_VALUE;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These locals shadow the fields of the same name. The fields get the totals on the
                // UI thread, after every shop has been summed.
                float allMoney = 0;
                int allNumber = 0;
                for (int i = 0; i < res.size(); i++) {
                    JSONObject item = (JSONObject) res.get(i);
                    float shop_sum_money = item.getFloatValue("sum_money");
                    allMoney += shop_sum_money;
                    // getFloatValue returns a float and the compound += converts the sum back to
                    // int, so a value of 3.0 adds 3.
                    allNumber += item.getFloatValue("surplus_number");
                    JSONArray wrap_list = item.getJSONArray("wrap_list");
                    for (int m = 0; m < wrap_list.size(); m++) {
                        JSONObject itemP = (JSONObject) wrap_list.get(m);
                        JSONArray itemPL = itemP.getJSONArray("list");
                        // Each call starts its own thread, so batches may reach the overlay in any
                        // order.
                        redPacketBig(itemPL, item, itemP, shop_sum_money);
                    }
                }
                float finalAllMoney = allMoney;
                int finalAllNumber = allNumber;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RedPacketMapComponent.this.allMoney = finalAllMoney;
                        RedPacketMapComponent.this.allNumber = finalAllNumber;

                        // The totals are shown as plain number text, e.g. 12.5 for the money.
                        topNumberText.setText(RedPacketMapComponent.this.allNumber + "");
                        topMoneyText.setText(RedPacketMapComponent.this.allMoney + "");
                        // Workers that finished before the total was stored left isRun set.
                        if (mClusterOverlay.getClusterItems().size() >= finalAllNumber) {
                            isRun = false;
                            isCancel = false;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds one batch of items for one wrap entry on its own thread and adds it to the overlay in
     * one call. Status is chosen per packet: -102 when a cap exists and the shop's sum_money
     * exceeds it, else -103 when the packet lies farther than receiveDist from the user, else
     * -100. Example: cap 5 and shop sum 8 give -102 whatever the distance; with no cap, a packet
     * 1200 m away under the default 1000 m radius gets -103.
     */
    private void redPacketBig(JSONArray itemPL, JSONObject item, JSONObject itemP, float shop_sum_money) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ClusterItem> mPacketItems = new ArrayList<>();
                for (int n = 0; n < itemPL.size(); n++) {
                    // isCancel is set when a newer response arrives while a load is still running.
                    // Checking it on every item lets this worker stop early instead of adding
                    // stale markers after the overlay was cleared.
                    if (isCancel) {
                        return;
                    }
                    JSONObject item1 = itemPL.getJSONObject(n);
                    double lat = item1.getDoubleValue("lat");
                    double lng = item1.getDoubleValue("lng");
                    LatLng latLng = new LatLng(lat, lng, false);
                    PacketItem packetItem = new PacketItem(latLng, -100);
                    if (moneyValue > 0 && shop_sum_money > moneyValue) {//判断不可抢
                        packetItem = new PacketItem(latLng, -102);
                    } else {
                        // calcDistance takes longitude before latitude for both points.
                        double distance = LocationUtil.calcDistance(myLatLng.longitude, myLatLng.latitude, lng, lat);
                        LogUtils.d(TAG, "距离：" + distance);
                        if (distance > receiveDist) {
                            packetItem = new PacketItem(latLng, -103);
                        }
                    }
                    packetItem.setId(item1.getString("id"));
                    // Count and money come from the wrap entry, and name, address (the shop's
                    // "return" field) and picture from the shop, so every packet in one batch
                    // shows the same count and amount.
                    packetItem.setNumber(itemP.getIntValue("surplus_number"));
                    packetItem.setMoney(itemP.getString("surplus_money"));
                    packetItem.setName(item.getString("shop_name"));
                    packetItem.setAddress(item.getString("return"));
                    packetItem.setPic(item.getString("avatar"));
                    mPacketItems.add(packetItem);
                }
                LogUtils.d(TAG, isCancel);
                // This check runs again after building the list because isCancel may have been set
                // while the loop ran. Without it, a late batch from the previous response would be
                // added on top of the new one.
                if (isCancel) {
                    return;
                }
                mClusterOverlay.addClusterItems(mPacketItems);
                // Reaching allNumber (the sum of surplus_number across shops) clears isRun and
                // isCancel, so the next refresh can reload immediately. If the item count never
                // reaches that total, isRun stays true and every later refresh waits one second.
                if (mClusterOverlay.getClusterItems().size() >= allNumber) {
                    LogUtils.d(TAG, mClusterOverlay.getClusterItems().size(), allNumber);
                    isRun = false;
                    isCancel = false;
                }
            }
        }).start();
    }

    private PacketItem mockItem;
    private boolean isMock;

    /**
     * Adds a demo packet for the first-use guide at the user's latitude and 0.0015 degrees of
     * longitude west, with status -100 and id "mock"; showGuide finds it by that id. It is skipped
     * once the first-use flag is false, and while a demo packet is already in place.
     */
    private void mockPacketItem() {
        if (!SPUtil.getInstance().get("firstUseRedPacket", true)) {
            return;
        }
        if (mockItem != null) return;
        isMock = true;
        double lat = myLatLng.latitude;
        double lng = myLatLng.longitude - 0.0015;
        LatLng latLng = new LatLng(lat, lng, false);
        PacketItem packetItem = new PacketItem(latLng, -100);
        packetItem.setId("mock");
        packetItem.setName("商家名");
        packetItem.setAddress("地址");
        packetItem.setNumber(10);
        packetItem.setMoney("10");
        packetItem.setPic("");
        mClusterOverlay.addClusterItem(packetItem);
        mockItem = packetItem;
    }

    /**
     * Pushes the same fixed entry every second on a background thread; the loop has no exit
     * condition.
     */
    private void danmuDemo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    DanmakuEntity danmakuEntity = new DanmakuEntity();
                    danmakuEntity.setName("小A");
                    danmakuEntity.setText("爱新觉...抢到了4.88元");
                    mDanMuHelper.addDanMu(danmakuEntity);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Dispatches taps on the four header images and the two bottom buttons. Images 1, 3 and 4 send
     * onClickItem with types 1, 2 and 3, and image 2 builds a share image.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.itemImageView1) {
            onClickToUni(1);
        } else if (id == R.id.itemImageView2) {
            // Only the two-argument screenshot callback does work: it merges the map screenshot
            // with a bitmap of topView and opens the share popup, whose result reaches the page as
            // onClickItem with the share type and the saved image path.
            mAMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                @Override
                public void onMapScreenShot(Bitmap bitmap) {

                }

                @Override
                public void onMapScreenShot(Bitmap bitmap, int i) {
                    if (bitmap == null) return;
                    Bitmap headerBitmap = ImageUtils.view2Bitmap(topView);
                    if (headerBitmap == null) {
                        return;
                    }
                    Bitmap shareBitmap = Utils.shareMergeBitmap(getContext(), bitmap, headerBitmap);
                    RedPacketShare redPacketShare = new RedPacketShare(getContext(), shareBitmap, shareQR);
                    redPacketShare.setCallback(new RedPacketShare.Callback() {
                        @Override
                        public void onComplete(int shareType, String shareImagePath) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("type", shareType);
                            map.put("path", shareImagePath);
                            sendEvent("onClickItem", map);
                        }
                    });
                    new XPopup.Builder(getContext()).dismissOnTouchOutside(false).asCustom(redPacketShare).show();
                }
            });
        } else if (id == R.id.itemImageView3) {
            onClickToUni(2);
        } else if (id == R.id.itemImageView4) {
            onClickToUni(3);
        } else if (id == R.id.buttonDistance) {
            // The distance button acts by status: for -103 it opens navigation to the packet's
            // position and address, for -102 it sends the page event type 1; other statuses do
            // nothing.
            if (currentItem == null) return;
            if (currentItem.getStatus() == -103) {
                Utils.openNavigation(getContext(), currentItem.getPosition().latitude, currentItem.getPosition().longitude, currentItem.getAddress());
            } else if (currentItem.getStatus() == -102) {
                onClickToUni(1);
            }
        } else if (id == R.id.buttonRob) {
            // Claims the selected packet at its own coordinates; success shows the amount in a
            // popup, while failure shows the message as a toast and reloads everything.
            com.evralio.uniplugin.tool.RequestUtil.receiveRedPacket(token, currentItem.getId(), currentItem.getPosition().latitude, currentItem.getPosition().longitude, new ICallback() {
                @Override
                public void onSuccess(Object object) {
                    JSONObject res = (JSONObject) object;
                    String money = res.getString("money");
                    showRedPacketMoney(money);
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtils.showShort(msg);
                    refreshData();
                }
            });
        }
    }

    /**
     * Stores the claimed amount on currentItem so the popup built from it shows that amount; when
     * the popup completes, data is reloaded and the bottom panel hidden.
     */
    private void showRedPacketMoney(String money) {

        currentItem.setMoney(money);
        RedPacketDraw draw = new RedPacketDraw(getContext(), currentItem);
        draw.setCallback(new RedPacketDraw.Callback() {
            @Override
            public void onComplete() {
                refreshData();
                bottomText2.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            }
        });
        new XPopup.Builder(getContext()).dismissOnTouchOutside(false).asCustom(draw).show();

    }

    /**
     * Restores the selected item's marker from -101 to its own status, matching by identity, then
     * redraws the overlay and hides the bottom panel. Other items are not touched, since onClick
     * already reset them when the selection was made.
     */
    private void revert() {
        List<ClusterItem> list = mClusterOverlay.getClusterItems();
        for (ClusterItem item : list) {
            PacketItem packetItem = (PacketItem) item;
            if (currentItem == packetItem) {
                packetItem.setType(packetItem.getStatus());
                break;
            }
        }
        mClusterOverlay.reload();
        bottomText2.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    /**
     * Sends onClickItem with the type, plus lat and lon once a position exists.
     */
    private void onClickToUni(int type) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", type);
        if (myLatLng != null) {
            param.put("lat", myLatLng.latitude);
            param.put("lon", myLatLng.longitude);
        }
        sendEvent("onClickItem", param);

    }

    private void sendEvent(String key) {
        fireEvent(key);
    }

    /**
     * Wraps params under "detail" before firing, so a header tap reaches the page as {detail:
     * {type: 2, lat: ..., lon: ...}}; null params fire the bare event.
     */
    final void sendEvent(String key, Map<String, Object> params) {
        LogUtils.d(key + "  " + params);
        if (params == null) {
            fireEvent(key);
        } else {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("detail", params);
            fireEvent(key, hashMap);
        }
    }

    /**
     * Map view lifecycle is forwarded from the activity so the map resumes and pauses with the
     * page.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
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
        stopLocation();
        // The overlay is destroyed before the map view it draws on; it is still null if the map
        // has not loaded yet.
        if (mClusterOverlay != null) {
            mClusterOverlay.onDestroy();
        }
        mMapView.onDestroy();
    }

    /**
     * 地图加载成功
     */
    @Override
    public void onMapLoaded() {
        // Creates the cluster overlay only once the map has loaded, with the 100 dp radius
        // converted to pixels, and registers this component as both renderer and click listener.
        mClusterOverlay = new ClusterOverlay(mAMap,
                Utils.dp2px(getContext(), clusterRadius),
                getContext());
        mClusterOverlay.setClusterRenderer(this);
        mClusterOverlay.setOnClusterClickListener(this);
    }

    /**
     * 地图上的点击事件
     *
     * @param marker       marker
     * @param clusterItems item
     */
    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        //将附近的点放大到地图中间
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Every item's position goes into the bounds, but the camera moves only for clusters of
        // two or more, fitting them with no padding.
        for (ClusterItem item : clusterItems) {
            builder.include(item.getPosition());
        }
        if (clusterItems.size() > 1) {
            LatLngBounds latLngBounds = builder.build();
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
        }
        // A single item becomes the selection: it is drawn as -101 and every other item is reset
        // to its own status, so at most one item looks selected.
        if (clusterItems.size() == 1) {
            PacketItem packetItem = (PacketItem) clusterItems.get(0);
            List<ClusterItem> list = mClusterOverlay.getClusterItems();
            for (ClusterItem item : list) {
                PacketItem p = (PacketItem) item;
                if (packetItem == p) {
                    p.setType(-101);//设置选中状态
                } else {
                    p.setType(p.getStatus());
                }
            }

            mClusterOverlay.reload();
            currentItem = packetItem;
            bottomNameText.setText(packetItem.getName());
            bottomAddressText.setText(packetItem.getAddress());
            // The bottom panel is filled by status: -100 shows the count and the grab button, -102
            // shows the strategy button, and -103 shows the walk-here button that opens
            // navigation.
            if (packetItem.getStatus() == -100) {
                bottomText2.setVisibility(View.VISIBLE);
                bottomText2.setText("红包可用于在线平台和线下商家消费现金抵扣");
                bottomView.setVisibility(View.VISIBLE);
                bottomView.setBackgroundResource(R.mipmap.bg_bottom_red);
                bottomTitleNum.setVisibility(View.VISIBLE);
                bottomTitleNum.setText(packetItem.getNumber() + "个");
                bottomTitle.setText("可抢红包");
                buttonDistance.setVisibility(View.GONE);
                buttonRob.setVisibility(View.VISIBLE);

            } else if (packetItem.getStatus() == -102) {
                bottomText2.setVisibility(View.VISIBLE);
                bottomText2.setText("该红包已超过可抢范围，请获得更多碳值");
                bottomView.setVisibility(View.VISIBLE);
                bottomView.setBackgroundResource(R.drawable.bg_redpacket_bottom);

                bottomTitleNum.setVisibility(View.GONE);
                buttonDistance.setVisibility(View.VISIBLE);
                buttonDistance.setText("查看攻略");
                buttonRob.setVisibility(View.GONE);

            } else if (packetItem.getStatus() == -103) {
                bottomText2.setVisibility(View.VISIBLE);
                bottomText2.setText("当前红包距您较远，走到附近才能抢取哦");
                bottomView.setVisibility(View.VISIBLE);
                bottomView.setBackgroundResource(R.drawable.bg_redpacket_bottom);
                bottomTitleNum.setVisibility(View.GONE);
                bottomTitle.setText("当前红包不可领取");
                buttonDistance.setVisibility(View.VISIBLE);

                buttonDistance.setText("走到这领");
                buttonRob.setVisibility(View.GONE);
            }


        }

    }

    //绘制聚合点

    @Override
    public Drawable getDrawAble(int status, int clusterNum) {
        // Looks in the cache first and loads a resource only on a miss. Code 2 maps to the cluster
        // image, -101, -100 and -102/-103 to three packet images, and any other code to the
        // generic marker; -102 and -103 share one resource but are cached under separate keys.
        Drawable drawable = mBackDrawAbles.get(status);
        if (status == 2) {
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(getContext(), R.mipmap.cluster);
                mBackDrawAbles.put(status, drawable);
            }
        } else if (status == -101) {
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(getContext(), R.mipmap.red_packet_3);
                mBackDrawAbles.put(status, drawable);
            }
        } else if (status == -100) {
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(getContext(), R.mipmap.red_packet_1);
                mBackDrawAbles.put(status, drawable);
            }
        } else if (status == -102) {
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(getContext(), R.mipmap.red_packet_2);
                mBackDrawAbles.put(status, drawable);
            }
        } else if (status == -103) {
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(getContext(), R.mipmap.red_packet_2);
                mBackDrawAbles.put(status, drawable);
            }
        } else {
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(getContext(), R.mipmap.cluster_marker);
                mBackDrawAbles.put(status, drawable);
            }
        }
        return drawable;

    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Any earlier client is stopped and destroyed first, so only one client is active.
        stopLocation();
        try {
            locationClient = new AMapLocationClient(getContext());
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //获取一次定位结果：
            locationOption.setOnceLocation(true);
            //设置是否使用缓存
            locationOption.setLocationCacheEnable(false);
            locationOption.setInterval(2000);
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // A failed fix (no permission, location off) carries no position.
                    if (aMapLocation.getErrorCode() != 0) {
                        return;
                    }
                    // A successful fix centers the map at zoom 15 and reloads config and data; the
                    // client is set for a single fix.
                    myLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    setMapCenter(myLatLng);
                    requestConfig();
                    requestData();
                }
            });
            locationClient.startLocation();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Does nothing when no client exists; otherwise stops, destroys and drops it, so a second call
     * does nothing.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * Replaces the previous circle and marker so only one of each stays on the map. The circle's
     * radius is dis meters, filled with the same green as the carbon text at alpha 0x66, about 40
     * percent opacity, and the marker icon is centered on the point.
     */
    private void drawMyLocation(LatLng latLng, int dis) {
        if (latLng == null) return;
        if (myCircle != null) {
            myCircle.remove();
        }
        if (myMarker != null) {
            myMarker.remove();
        }
        CircleOptions circleOptions = new CircleOptions()
                .center(latLng)
                .radius(dis)
                .fillColor(Color.parseColor("#663CC88E"))
                .strokeWidth(0);
        myCircle = mAMap.addCircle(circleOptions);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.my_loc));
        markerOptions.setFlat(false);
        markerOptions.anchor(0.5f, 0.5f);
        myMarker = mAMap.addMarker(markerOptions);
    }

    /**
     * Two separate camera moves: the first centers the map, the second sets zoom 15 around that
     * center.
     */
    private void setMapCenter(LatLng location) {
        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(location));
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
    }

    /**
     * Uploads each position reported by the map's my-location listener; the result is ignored.
     */
    private void updateLocation() {
        com.evralio.uniplugin.tool.RequestUtil.updatePosition(token, myLatLng.longitude, myLatLng.latitude, new ICallback() {
            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Set from the page; every request made after this uses the new token.
     */
    @UniComponentProp(name = "token")
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Set from the page; read when the share popup is built.
     */
    @UniComponentProp(name = "shareQR")
    public void setShareQR(String shareQR) {
        LogUtils.d(shareQR);
        this.shareQR = shareQR;
    }

    /**
     * Callable from the page's script; reloads config and packets, the same pair that the one-shot
     * fix and the claim flows trigger.
     */
    @UniJSMethod
    public void refreshData() {
        LogUtils.d("刷新数据");
        requestConfig();
        requestData();
    }

    /**
     * Header labels for the packet count and money totals, assigned in initComponentHostView and
     * written by reloadRedPacket.
     */
    private TextView topNumberText;
    private TextView topMoneyText;

}
