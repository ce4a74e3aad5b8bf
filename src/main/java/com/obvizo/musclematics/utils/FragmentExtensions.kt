package com.obvizo.musclematics.utils

import android.support.v4.app.Fragment
import android.view.View

/**
 * The root view from onCreateView. Support Fragment 28 has no requireView(); this throws the same
 * way when there is no view yet.
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
