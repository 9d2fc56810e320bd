// Stand-in for the Baidu map SDK, written for this project: keeps the markers, centre, zoom and info window of a MapView.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    final MapView view;
    final List<Marker> markers = new ArrayList<Marker>();
    LatLng center = new LatLng(0, 0);
    float zoom = 12;
    InfoWindow infoWindow;
    OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.center != null) {
            center = update.center;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        view.requestLayout();
        view.invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        // Only MarkerOptions work here, and any other options throw ClassCastException, unlike the
        // Baidu SDK, which also adds shapes, lines and text.
        Marker marker = new Marker(((MarkerOptions) options).position);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void showInfoWindow(final InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        window.view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.listener.onInfoWindowClick();
            }
        });
        view.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    /** For tests: the markers added so far. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** For tests: the map centre. */
    public LatLng getCenter() {
        return center;
    }

    /** For tests: the zoom level. */
    public float getZoom() {
        return zoom;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
