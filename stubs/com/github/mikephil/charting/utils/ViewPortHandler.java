// Stand-in for MPAndroidChart (not served by any reachable registry): ViewPortHandler, the area of a chart the data
// is drawn in (this stand-in has no zoom, so it keeps no zoom limits).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();
    private float mChartWidth;
    private float mChartHeight;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public void setMaximumScaleY(float scale) {
    }

    public void setMaximumScaleX(float scale) {
    }
}
