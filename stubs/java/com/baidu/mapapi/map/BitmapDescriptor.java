// Stand-in for the Baidu map SDK, written for this project: a marker icon; the stand-in map draws a plain shape instead.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    /**
     * Holds no bitmap, unlike the Baidu SDK's descriptor.
     */
    BitmapDescriptor() {
    }
}
