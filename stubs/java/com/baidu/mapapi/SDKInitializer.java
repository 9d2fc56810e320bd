// Stand-in for the Baidu map SDK, written for this project: initialising needs nothing here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * The Baidu SDK needs this call before any map view is made, but this body is empty.
     */
    public static void initialize(Context context) {
    }
}
