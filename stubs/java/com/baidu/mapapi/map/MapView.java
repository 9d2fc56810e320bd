// Stand-in for the Baidu map SDK, written for this project: a plain view that draws the map's markers as dots, sends taps on them to the marker listener and shows the info window above its point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markerRadius = 8 * getResources().getDisplayMetrics().density;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFE8ECDF);
        markerPaint.setColor(0xFFD32F2F);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These three lifecycle methods are empty, while the Baidu SDK's view resumes, pauses and
     * frees its map rendering in them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            Point p = map.getProjection().toScreenLocation(marker.getPosition());
            canvas.drawCircle(p.x, p.y, markerRadius, markerPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map.infoWindow != null) {
            View child = map.infoWindow.view;
            Point p = map.getProjection().toScreenLocation(map.infoWindow.position);
            int width = child.getMeasuredWidth();
            child.layout(p.x - width / 2, p.y - child.getMeasuredHeight(), p.x - width / 2 + width, p.y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a tap near a marker is handled, so dragging and pinching never move or zoom the
        // map, unlike the Baidu SDK's view.
        if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
            Marker nearest = null;
            double nearestDistance = 3 * markerRadius;
            for (Marker marker : map.markers) {
                Point p = map.getProjection().toScreenLocation(marker.getPosition());
                double distance = Math.hypot(p.x - event.getX(), p.y - event.getY());
                if (distance <= nearestDistance) {
                    nearest = marker;
                    nearestDistance = distance;
                }
            }
            if (nearest != null) {
                map.markerClickListener.onMarkerClick(nearest);
            }
        }
        return true;
    }
}
