/*
 * Stand-in for the Firebase JobDispatcher's Job (com.firebase.jobdispatcher.Job): a job's tag and
 * the JobService that runs it.
 */
package com.firebase.jobdispatcher;

public final class Job {

    private final String tag;
    private final Class<? extends JobService> service;

    private Job(String tag, Class<? extends JobService> service) {
        this.tag = tag;
        this.service = service;
    }

    public String getTag() {
        return tag;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public static final class Builder {
        private String tag;
        private Class<? extends JobService> service;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("A job needs a service and a tag");
            }
            return new Job(tag, service);
        }
    }
}
