/*
 * Shows a Baidu map of hospitals near the last saved position and opens a hospital's detail screen
 * from a tapped marker. onCreate centres the map on the latitude and longitude stored in shared
 * preferences, zooms to level 14 and sends one position request. Its callback stores the returned
 * hospitals in dataList and adds one marker per entry to markerList, in the same order. A marker
 * tap finds its hospital by that shared index and shows a name bubble above the marker. A tap on
 * the bubble starts HospitalDetailActivity with the hospital's sid.
 */
package com.zenlevio.ui.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.HospitalInfo;
import com.zenlevio.entity.Page;
import com.zenlevio.internal.BaseActivityRequestCallBack;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.GetMerchantsByPositionRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_hospital)
public class ArroundHospitalActivity extends BaseActivity {

    @ViewInject(R.id.back_btn)
    private Button backBtn;

    @ViewInject(android.R.id.title)
    private TextView titleText;

    @ViewInject(R.id.map_view)
    private MapView mapView;

    private BaiduMap baiduMap;
    private InfoWindow infoWindow;
    /**
     * Set by the position request's callback; entry i is the hospital drawn by entry i of
     * markerList.
     */
    private List<HospitalInfo> dataList;
    /**
     * Markers in the order addMarker created them, so indexOf on a tapped marker gives the
     * position of its hospital in dataList.
     */
    private List<Marker> markerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills the @ViewInject fields, so it has to run before mapView, titleText and
        // backBtn are used below.
        ViewUtils.inject(this);

        markerList = new ArrayList<Marker>();

        baiduMap = mapView.getMap();
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(final Marker marker) {
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.popup);
                LatLng latlng = marker.getPosition();
                // 将marker所在的经纬度的信息转化成屏幕上的坐标
                final Point p = baiduMap.getProjection().toScreenLocation(latlng);
                // The marker's screen point is moved 47 pixels up (screen y grows downward) and
                // converted back to a map position, so the bubble sits above the icon instead of
                // on it.
                p.y -= 47;
                // The lookup depends on markerList and dataList being parallel; the third marker
                // added has index 2 and picks dataList.get(2).
                int index = markerList.indexOf(marker);
                final HospitalInfo hospitalInfo = dataList.get(index);
                button.setText(hospitalInfo.getName());
                button.setTextColor(Color.argb(255, 0, 0, 0));
                LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);

                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick() {
                        // The bubble is hidden before leaving, so it is no longer open when the
                        // user comes back to the map.
                        baiduMap.hideInfoWindow();
                        Intent intent = new Intent(ArroundHospitalActivity.this, HospitalDetailActivity.class);
                        // HospitalDetailActivity reads this extra back with getStringExtra("id")
                        // and sends it with its merchant request.
                        intent.putExtra("id", hospitalInfo.getSid());
                        startActivity(intent);
                    }
                };
                infoWindow = new InfoWindow(button, llInfo, listener);
                baiduMap.showInfoWindow(infoWindow);
                return false;
            }
        });

        titleText.setText(R.string.arround_hospital);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences sp = Utils.getSharedPreferences(this);
        // Both values are stored as floats and widened to double here; the latitude default of -1
        // is never used, because the block below runs only when the latitude key exists.
        double latitude = sp.getFloat("CURRENT_LATITUDE", -1);
        double longitude = sp.getFloat("CURRENT_LONGITUDE", -1);
        // Without a saved position the map is not centred and no request is sent. Any saved
        // latitude, south of the equator included, counts.
        if (sp.contains("CURRENT_LATITUDE")) {
            LatLng point = new LatLng(latitude, longitude);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
            // The map is centred first and then zoomed, each as its own status update.
            baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
            requestGetMerchantsByPosition(latitude, longitude);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each activity lifecycle callback is passed on to the MapView, so the map pauses, resumes
        // and is destroyed together with the screen.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    private void addMarker(HospitalInfo hospitalInfo) {
        LatLng point = new LatLng(hospitalInfo.getLatitude(), hospitalInfo.getLongitude());
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        // addOverlay returns the drawn overlay, and the cast to Marker matches the MarkerOptions
        // passed in; keeping the Marker is what lets onMarkerClick find its index.
        markerList.add((Marker) baiduMap.addOverlay(option));
    }

    /**
     * 获取定位位置附近的商家
     */
    private void requestGetMerchantsByPosition(double latitude, double longitude) {
        LogUtil.logError("requestGetMerchantsByPosition starting");
        // The progress indicator shown here is dismissed in onSuccess when the response arrives.
        processShow();
        GetMerchantsByPositionRequest request = new GetMerchantsByPositionRequest(this,
                new BaseActivityRequestCallBack<String>(this, true) {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.logError("requestGetMerchantsByPosition finished");
                        LogUtil.logError("content:%s", responseInfo.result);
                        processDismiss();
                        Page<HospitalInfo> page = JSON.parseObject(responseInfo.result,
                                new TypeReference<Page<HospitalInfo>>() {
                                });
                        // dataList is replaced by the parsed page's list; an empty list draws no
                        // markers.
                        dataList = page.getList();
                        if (!dataList.isEmpty()) {
                            for (HospitalInfo hospitalInfo : dataList) {
                                addMarker(hospitalInfo);
                            }
                        }
                    }
                });
        request.setLatitude(latitude);
        request.setLongitude(longitude);
        BaseHttpClient.doRequest(request);
    }
}
