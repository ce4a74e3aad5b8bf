// Stand-in for Firebase JobDispatcher's service (com.firebase.jobdispatcher.JobService): a plain
// Service. Started with ACTION_EXECUTE (as the dispatcher stand-in does), it runs onStartJob with
// the intent's tag; the service stops once no job of it is still running (onStartJob answered
// false, or jobFinished was called).
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    static final String EXTRA_TAG = "tag";

    private final Map<JobParameters, Integer> running = new HashMap<>();

    /** Starts the job; answers whether work is still going on (then jobFinished must be called). */
    public abstract boolean onStartJob(JobParameters job);

    /** Called when a running job must stop; answers whether it should be retried. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !ACTION_EXECUTE.equals(intent.getAction())) {
            stopIfIdle(startId);
            return START_NOT_STICKY;
        }
        JobParameters job = new Invocation(intent.getStringExtra(EXTRA_TAG));
        synchronized (running) {
            running.put(job, startId);
        }
        boolean moreWork = onStartJob(job);
        if (!moreWork) {
            finish(job);
        }
        return START_NOT_STICKY;
    }

    /** Reports that a job is done; the service stops when no job of it is left running. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (job == null) {
            return;
        }
        finish(job);
    }

    @Override
    public void onDestroy() {
        Map<JobParameters, Integer> left;
        synchronized (running) {
            left = new HashMap<>(running);
            running.clear();
        }
        for (JobParameters job : left.keySet()) {
            onStopJob(job);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void finish(JobParameters job) {
        Integer startId;
        synchronized (running) {
            startId = running.remove(job);
            if (startId == null || !running.isEmpty()) {
                return;
            }
        }
        stopSelf(startId);
    }

    private void stopIfIdle(int startId) {
        synchronized (running) {
            if (!running.isEmpty()) {
                return;
            }
        }
        stopSelf(startId);
    }

    /** One run of a job, as the service hands it to onStartJob. */
    private static final class Invocation implements JobParameters {
        private final String tag;

        Invocation(String tag) {
            this.tag = tag;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public String toString() {
            return "JobParameters{tag=" + tag + "}";
        }
    }
}
