// Stand-in for Firebase JobDispatcher's Play services driver (com.firebase.jobdispatcher.GooglePlayDriver):
// runs a job at once by starting its JobService with ACTION_EXECUTE and the tag.
package com.firebase.jobdispatcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Unlike the real driver, which passes each job to Google Play services for scheduling, this one
 * never contacts Play services.
 */
public final class GooglePlayDriver implements Driver {

    private static final String TAG = "GooglePlayDriver";

    private final Context context;

    public GooglePlayDriver(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        this.context = context;
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setClass(context, job.getServiceClass())
                .putExtra(JobService.EXTRA_TAG, job.getTag());
        try {
            ComponentName started = context.startService(intent);
            if (started == null) {
                Log.w(TAG, "Service not found for job " + job.getTag() + ": " + job.getServiceClass().getName());
                return FirebaseJobDispatcher.SCHEDULE_RESULT_BAD_SERVICE;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not start the service for job " + job.getTag(), e);
            return FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
        }
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
