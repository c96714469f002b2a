// Replacement for the job dispatcher library (not served): the job that a JobService runs.
package com.firebase.jobdispatcher;

/**
 * Empty here, whereas the library's parameters give the job's tag and extras.
 */
public class JobParameters {
    JobParameters() {
    }
}
