/*
 * Action strings for broadcasts about push notifications, API, authentication and network
 * failures, saved exercises and workouts, and connectivity changes. Senders and receivers must use
 * these same strings to match.
 */
package com.obvizo.musclematics.utils;

public interface IntentFilters {
    String TYPE_NOTIFY_EXERCISE = "com.obvizo.musclematics.firebase.exercise";
    String TYPE_NOTIFY_WORKOUT = "com.obvizo.musclematics.firebase.workout";
    String API_FAILURE = "com.obvizo.musclematics.API_FAILURE";
    String AUTHENTICATION_FAILED = "com.obvizo.musclematics.AUTHENTICATION_FAILED";
    String NETWORK_FAILURE = "com.obvizo.musclematics.NETWORK_FAILURE";
    String EXERCISE_SAVED = "com.obvizo.musclematics.EXERCISE_SAVED";
    String WORKOUT_SAVED = "com.obvizo.musclematics.WORKOUT_SAVED";
    String WORKOUT_DETAIL_SAVED = "com.obvizo.musclematics.detail.WORKOUT_SAVED";
    String CONNECTIVITY_CHANGE = "com.obvizo.musclematics.CONNECTIVITY_CHANGE";

}
