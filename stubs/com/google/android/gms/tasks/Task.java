// Stand-in for the Google Play services Tasks API (com.google.android.gms.tasks.Task): a task
// whose listeners are called on the main looper; only the members the code calls.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    /** Calls the listener on the main looper once the task has succeeded, unless the activity is gone by then. */
    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);

    /** Calls the listener on the main looper once the task has failed, unless the activity is gone by then. */
    public abstract Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener);
}
