/*
 * Wraps a Kotlin lambda as a DialogInterface.OnClickListener, passing each click's dialog and
 * button value through unchanged.
 */
package com.obvizo.musclematics.ui.workoutDetail

import android.content.DialogInterface

internal class OnClickListenerAdapter: DialogInterface.OnClickListener {

    private val function: (DialogInterface, Int) -> Unit

    constructor(function: (DialogInterface, Int) -> Unit) {
        this.function = function
    }

    override fun onClick(di: DialogInterface, i: Int) {
        function(di, i)
    }
}
