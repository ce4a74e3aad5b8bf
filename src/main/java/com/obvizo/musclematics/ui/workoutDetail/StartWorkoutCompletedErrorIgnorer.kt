/*
 * Realm transaction error callback that discards every error without any action.
 */
package com.obvizo.musclematics.ui.workoutDetail

import io.realm.Realm

object StartWorkoutCompletedErrorIgnorer: Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        // Ignored
    }
}
