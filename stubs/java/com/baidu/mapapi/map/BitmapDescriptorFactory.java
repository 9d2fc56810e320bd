// Stand-in for the Baidu map SDK, written for this project: makes marker icons (no art is loaded).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        // The resource id is ignored, while the Baidu SDK builds the icon from that drawable.
        return new BitmapDescriptor();
    }
}
