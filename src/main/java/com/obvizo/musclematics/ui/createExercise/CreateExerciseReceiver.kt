/*
 * Waits for an exercise-saved broadcast, starts saving images for the received id, then closes the
 * CreateExercise screen 1.5 seconds later.
 */
package com.obvizo.musclematics.ui.createExercise

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler

import com.obvizo.musclematics.service.FetchAndSaveExerciseService
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.IntentFilters

class CreateExerciseReceiver internal constructor(private val exercise: CreateExercise): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == IntentFilters.EXERCISE_SAVED){
            // A missing id key gives 0, and a broadcast with no extras throws.
            val id = intent.extras!!.getLong(Constants.EXERCISE_ID, 0)
            FetchAndSaveExerciseService.saveExerciseImages(exercise, id)
            Handler().postDelayed({
                // The caller gets RESULT_OK only when the screen was opened from a detail screen;
                // otherwise it just finishes.
                if (exercise.IS_FROM_DETAIL) {
                    exercise.setResult(Activity.RESULT_OK)
                    exercise.finish()
                }
                else
                    exercise.finish()
            }, 1500)
        }
    }
}
