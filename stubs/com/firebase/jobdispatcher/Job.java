// Stand-in for Firebase JobDispatcher's job (com.firebase.jobdispatcher.Job): the service to run
// and the job's tag.
package com.firebase.jobdispatcher;

/**
 * A bad service or tag makes build throw IllegalArgumentException here, where the real
 * JobDispatcher throws its own ValidationException.
 */
public final class Job implements JobParameters {

    private final Class<? extends JobService> service;
    private final String tag;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
    }

    Class<? extends JobService> getServiceClass() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            this.service = serviceClass;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Throws IllegalArgumentException when the service or the tag is missing. */
        public Job build() {
            if (service == null) {
                throw new IllegalArgumentException("JobService class is missing: call setService");
            }
            if (tag == null || tag.isEmpty()) {
                throw new IllegalArgumentException("Tag is missing: call setTag");
            }
            if (tag.length() > 100) {
                throw new IllegalArgumentException("Tag must be shorter than 100 characters");
            }
            return new Job(this);
        }
    }
}
