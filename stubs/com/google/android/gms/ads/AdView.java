// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView): empty, as the
// real one is, until loadAd; then a grey box with the word "Ad" in it. Attributes set in XML
// (ads:adSize, ads:adUnitId) are ignored.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {

    /** Height of a standard banner, in dp. */
    private static final int BANNER_HEIGHT_DP = 50;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showPlaceholder(Context context) {
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                BANNER_HEIGHT_DP, context.getResources().getDisplayMetrics()));
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Loads an ad into the view: the placeholder appears (once). */
    public void loadAd(AdRequest adRequest) {
        if (adRequest == null) {
            throw new NullPointerException("AdRequest must not be null");
        }
        if (getChildCount() == 0) {
            showPlaceholder(getContext());
        }
    }
}
