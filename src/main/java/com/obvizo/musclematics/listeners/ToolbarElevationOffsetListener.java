/*
 * Raises toolbar elevation as a collapsing AppBarLayout nears full collapse. The elevation stays
 * at zero until the scroll offset is within one toolbar height of the total scroll range, then
 * grows linearly to the target, which is the larger of the appbar_elevation dimension and the
 * layout's own target elevation. The value is applied to the activity's support action bar if
 * there is one, otherwise directly to the toolbar.
 */
package com.obvizo.musclematics.listeners;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.obvizo.musclematics.R;

public class ToolbarElevationOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    private final AppCompatActivity mActivity;
    private final Toolbar mToolbar;
    private float mTargetElevation;

    public ToolbarElevationOffsetListener(final AppCompatActivity activity,
                                          final Toolbar toolbar) {
        mActivity = activity;
        mToolbar = toolbar;
        mTargetElevation = mToolbar.getContext().getResources().getDimension(R.dimen.appbar_elevation);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // AppBarLayout reports zero or negative offsets while collapsing, so the absolute value is
        // the distance scrolled.
        verticalOffset = Math.abs(verticalOffset);
        mTargetElevation = Math.max(mTargetElevation, appBarLayout.getTargetElevation());
        // Example: with a scroll range of 300, a toolbar height of 56 and an offset of 272, the
        // ratio is 1 - 28/56 = 0.5, giving half the target elevation; at an offset of 300 the
        // ratio reaches 1.
        if (verticalOffset >= appBarLayout.getTotalScrollRange() - mToolbar.getHeight()) {
            // scale elevation up as the toolbar approaches the collapsed state
            float ratio = 1f - (float) (appBarLayout.getTotalScrollRange() - verticalOffset)
                    / (float) mToolbar.getHeight();
            setToolbarElevation(mTargetElevation * ratio);
        } else {
            setToolbarElevation(0f);
        }
    }

    private void setToolbarElevation(float targetElevation) {
        final ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(targetElevation);
        } else if (mToolbar != null) {
            ViewCompat.setElevation(mToolbar, targetElevation);
        }
    }
}
