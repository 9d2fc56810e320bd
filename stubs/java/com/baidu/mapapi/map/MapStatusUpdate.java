// Stand-in for the Baidu map SDK, written for this project: a new centre or zoom for the map (null keeps the old one).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    final LatLng center;
    final Float zoom;

    MapStatusUpdate(LatLng center, Float zoom) {
        this.center = center;
        this.zoom = zoom;
    }
}
