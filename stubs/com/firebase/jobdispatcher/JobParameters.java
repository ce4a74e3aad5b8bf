// Stand-in for Firebase JobDispatcher's job description (com.firebase.jobdispatcher.JobParameters).
package com.firebase.jobdispatcher;

public interface JobParameters {
    /** The tag the job was scheduled with. */
    String getTag();
}
