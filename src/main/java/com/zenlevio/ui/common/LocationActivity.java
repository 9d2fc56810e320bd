/*
 * Opened with coordinates and an address in its intent. onCreate injects the views, places one
 * marker at the point, and centres and zooms the map there; the lifecycle methods pass pause,
 * resume and destroy on to the MapView.
 */
package com.zenlevio.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

/**
 * Shows the CURRENT_LATITUDE / CURRENT_LONGITUDE extras on the map with one marker, and the
 * address extra as the title.
 */
@ContentView(R.layout.activity_location)
public class LocationActivity extends BaseActivity {

    @ViewInject(android.R.id.title)
    private TextView titleText;
    @ViewInject(R.id.back_btn)
    private Button backBtn;
    @ViewInject(R.id.map_view)
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any field is used: xUtils sets the layout from @ContentView and fills
        // the @ViewInject fields, which stay null until then.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // Missing extras default to 0, so without coordinates the marker lands at latitude 0,
        // longitude 0.
        LatLng point = new LatLng(intent.getDoubleExtra("CURRENT_LATITUDE", 0),
                intent.getDoubleExtra("CURRENT_LONGITUDE", 0));
        titleText.setText(intent.getStringExtra("address"));
        // Made visible here; a click just finishes the activity.
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        BaiduMap baiduMap = mapView.getMap();
        baiduMap.addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
        // Centring and zooming are two separate status updates, and zoom level 16 applies around
        // the point just set.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
