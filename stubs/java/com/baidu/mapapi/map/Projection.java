// Stand-in for the Baidu map SDK, written for this project: a linear mapping between positions and screen points around the map centre and zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    // screen pixels per degree: 256 at zoom 0, doubling with each zoom level
    private double scale() {
        return 256 * Math.pow(2, map.zoom) / 360;
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = scale();
        // Degrees are scaled linearly, unlike the Baidu SDK's Mercator projection, so latitude
        // spacing does not stretch away from the equator.
        return new Point((int) Math.round(map.view.getWidth() / 2 + (latLng.longitude - map.center.longitude) * scale),
                (int) Math.round(map.view.getHeight() / 2 - (latLng.latitude - map.center.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = scale();
        return new LatLng(map.center.latitude - (point.y - map.view.getHeight() / 2) / scale,
                map.center.longitude + (point.x - map.view.getWidth() / 2) / scale);
    }
}
