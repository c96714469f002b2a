// Stand-in for the update checker library (not served): the answers that UpdateChecker gives.
package com.rampo.updatechecker;

public interface UpdateCheckerResult {
    void foundUpdateAndShowIt(String versionDownloadable, String url);

    void foundUpdateAndDontShowIt(String versionDownloadable, String url);

    void returnUpToDate(String versionDownloadable, String url);

    void returnMultipleApksPublished();

    void returnNetworkError();

    void returnAppUnpublished();

    void returnStoreError();
}
