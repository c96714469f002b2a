// Replacement for the job dispatcher library (not served): how long a job stays scheduled.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
