/*
 * Shows a map centred on the user's location beside a scrolling list of shops, and both are fed
 * from one shop-list request. onCreate reads a token from the JSON in the "params" extra, sets up
 * the map and location dot, builds the UI, then sends an unfiltered request; the search button
 * sends it again with the typed query. Each answer is parsed on OkHttp's worker thread and handed
 * to the UI thread, where dataList is refilled and reloadData refreshes both the adapter and the
 * markers from it. Tapping a list item posts that shop as JSON through MyEventManager.
 */
package com.evralio.uniplugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.evralio.uniplugin.bean.RequestShop;
import com.evralio.uniplugin.bean.ResponseShop;
import com.evralio.uniplugin.bean.Shop;
import com.evralio.uniplugin.event.MyEventManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NearbySearchMapActivity extends Activity implements AMap.OnMarkerClickListener {
    private MapView mMapView;
    private AMap aMap;
    /**
     * The adapter gets this same list instance in initUI, so the list is changed in place and
     * never reassigned; a new list would leave the adapter showing the old one.
     */
    private List<Shop> dataList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private StoreAdapter adapter;
    /**
     * Set once in onCreate and reused for every later request, searches included.
     */
    private String token = "";
    protected static final float FLIP_DISTANCE = 5;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_search_map);

        // Requires a "params" string extra whose JSON maps onto RequestShop; only its token is
        // kept here.
        String params = getIntent().getExtras().getString("params");
        token = JSON.parseObject(params, RequestShop.class).token;
        //获取地图控件引用
        mMapView = findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        // aMap is null on a fresh activity, so the marker listener is attached once per instance.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setOnMarkerClickListener(this);
        }
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.interval(2000); //定位间隔2秒
        myLocationStyle.showMyLocation(true);
        // LOCATION_TYPE_LOCATE locates once and moves the view to the fix; the blue dot then keeps
        // updating at the two-second interval.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.animateCamera(CameraUpdateFactory.zoomTo(18));

        // initUI must run before the first request, because reloadData uses the adapter it creates
        // when the answer arrives.
        initUI();
        request(new RequestShop(token));
    }


    private void initUI() {
        EditText searchInput = findViewById(R.id.searchInput);
        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each search builds a fresh request from the stored token, and an empty input
                // sends q as an empty string.
                RequestShop requestShop = new RequestShop(token);
                requestShop.q = searchInput.getText().toString();
                request(requestShop);
            }
        });
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StoreAdapter(NearbySearchMapActivity.this, dataList);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new IStoreAdapter.OnItemClickListener() {
            @Override
            public void onClick(Shop shop) {
                // The tapped shop goes out serialized as JSON under the tag "formAndroid", exactly
                // as spelled.
                MyEventManager.postMsg(JSON.toJSONString(shop),"formAndroid");
            }
        });
    }

    /**
     * Answers arrive on OkHttp's background thread, so every change to dataList and the views is
     * posted to the UI thread; a failed call leaves the screen as it was.
     */
    private void request(RequestShop requestShop) {
        RequestUtil.getShop(requestShop, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed off the UI thread, and only once, because string()
                // consumes it.
                final ResponseShop shop = JSON.parseObject(response.body().string(), ResponseShop.class);
                NearbySearchMapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error answer carries no shop list; the list shown stays as it is.
                        if (shop == null || shop.getData() == null || shop.getData().getShop_list() == null
                                || shop.getData().getShop_list().getData() == null) {
                            return;
                        }
                        List<Shop> data = shop.getData().getShop_list().getData();
                        // Clearing and then adding keeps the adapter's list instance while
                        // replacing its contents with the new answer.
                        dataList.clear();
                        dataList.addAll(data);
                        reloadData();
                    }
                });
            }
        });
    }


    /**
     * Notifies the adapter, then rebuilds one marker per shop in dataList by drawing the shop name
     * into an inflated view that becomes the marker bitmap.
     */
    void reloadData() {
        adapter.notifyDataSetChanged();
        ArrayList<MarkerOptions> options = new ArrayList<>();
        for (Shop shop : dataList) {
            View markerView = LayoutInflater.from(this).inflate(R.layout.marker, null);
            TextView tvMarker = markerView.findViewById(R.id.tv_marker);
            String string = shop.getName();
            // Breaks the label before the last full-width opening parenthesis, so "Store（North）"
            // shows as "Store" over "（North）"; a name without one stays on a single line.
            int index = string.lastIndexOf("（");
            if (index >= 0) {
                StringBuilder builder = new StringBuilder(string);
                builder.insert(index, "\n");
                tvMarker.setText(builder.toString());
            } else {
                tvMarker.setText(string);
            }
            // Coordinates arrive as strings and are parsed here, latitude first as LatLng expects.
            LatLng latLng = new LatLng(Double.parseDouble(shop.getLatitude()), Double.parseDouble(shop.getLongitude()));

            MarkerOptions markerOption = new MarkerOptions().position(latLng)
                    .draggable(false).icon(BitmapDescriptorFactory.fromView(
                            markerView));
            options.add(markerOption);

        }
        // Clearing removes the previous answer's markers so they do not pile up across searches.
        aMap.clear();
        // false keeps the camera where it is instead of moving it to the new markers.
        aMap.addMarkers(options, false);
    }




    @Override
    public boolean onMarkerClick(Marker marker) {
        if (null != aMap) {
            // Scales the tapped marker from zero to full size over 300 ms as a pop effect.
            Animation mAnimation = new ScaleAnimation(0, 1, 0, 1);
            mAnimation.setInterpolator(new LinearInterpolator());
            //整个动画所需要的时间
            mAnimation.setDuration(300);
            //设置动画
            marker.setAnimation(mAnimation);
            //开始动画
            marker.startAnimation();
        }
        // Returning false leaves the event unconsumed, so the map's default marker click handling
        // still runs.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Sets MapModule.REQUEST_CODE as the result code before the activity finishes.
        setResult(MapModule.REQUEST_CODE);
        super.onBackPressed();
    }
}
