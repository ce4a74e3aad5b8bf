/*
 * Action strings that tag intents by what they ask for, such as offline fetches, an exercise in
 * progress, or muscle filters.
 */
package com.obvizo.musclematics.utils;

public interface IntentActions {
    String ACTION_FETCH_OFFLINE_EXERCISE="com.obvizo.musclematics.ACTION_FETCH_OFFLINE_EXERCISE";
    String ACTION_FETCH_OFFLINE_WORKOUTS="com.obvizo.musclematics.ACTION_FETCH_OFFLINE_WORKOUTS";
    String ACTION_EXERCISE_IN_PROGRESS = "com.obvizo.musclematics.ACTION_EXERCISE_IN_PROGRESS";
    String ACTION_FILTERS_FOR_MUSCLES="com.obvizo.musclematics.ACTION_FILTERS_FOR_MUSCLES";
}
