/*
 * Throwable consumer whose accept discards every error without any action.
 */
package com.obvizo.musclematics.ui.workoutDetail

import io.reactivex.functions.Consumer

object ResumeTimerErrorIgnorer: Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // Ignore
    }
}
