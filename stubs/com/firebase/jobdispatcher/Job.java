// Replacement for the job dispatcher library (not served): a job and its builder.
package com.firebase.jobdispatcher;

public final class Job {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final Trigger trigger;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        trigger = builder.trigger;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private Trigger trigger = Trigger.executionWindow(0, 0);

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

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /** An alarm of the same tag is always replaced. */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        /** Alarms last until the phone restarts. */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        /** A job that fails runs again at its next alarm. */
        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Job build() {
            // No checks are made here; the library's build validates the job and throws when, for
            // example, its service or tag is missing.
            return new Job(this);
        }
    }
}
