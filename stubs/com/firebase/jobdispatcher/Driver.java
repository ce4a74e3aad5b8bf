// Stand-in for Firebase JobDispatcher's driver (com.firebase.jobdispatcher.Driver).
package com.firebase.jobdispatcher;

public interface Driver {
    /** Schedules the job; answers one of FirebaseJobDispatcher's SCHEDULE_RESULT_ codes. */
    int schedule(Job job);
}
