// Stand-in for the Baidu map SDK, written for this project: something shown on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
