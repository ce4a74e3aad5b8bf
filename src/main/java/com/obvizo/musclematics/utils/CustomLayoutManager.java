/*
 * Scrolls a vertical or horizontal list smoothly at a fixed speed tied to physical distance. Each
 * smoothScrollToPosition call builds a new scroller, aims it at the position and starts it.
 */
package com.obvizo.musclematics.utils;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class CustomLayoutManager extends LinearLayoutManager {

    private Context mContext;
    /**
     * Milliseconds per inch of travel. Speed per pixel is 50 / densityDpi, so at 480 dpi each
     * pixel takes about 0.104 ms and 1000 px takes about 104 ms. A larger value scrolls slower.
     */
    private static final float MILLISECONDS_PER_INCH = 50f;

    public CustomLayoutManager(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void smoothScrollToPosition(
            RecyclerView recyclerView,
            RecyclerView.State state,
            int position) {
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(mContext) {
                    //This controls the direction of smoothScroll
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Delegating the direction to the layout manager makes the scroll follow
                        // its orientation and reverse-layout setting.
                        return CustomLayoutManager.this
                                .computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    }
                };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
