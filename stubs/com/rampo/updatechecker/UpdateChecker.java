// Small working replacement for the update checker library (not served). It reads a package's
// store page, takes the version that the page states, compares it with the installed one and
// answers on the main thread. The store's address is the system property
// "updatechecker.store.url" followed by the package name.
package com.rampo.updatechecker;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateChecker {
    public static final String STORE_URL_PROPERTY = "updatechecker.store.url";
    static final String DEFAULT_STORE_URL = "https://play.google.com/store/apps/details?id=";
    static final Pattern SOFTWARE_VERSION =
            Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<]*?)\\s*<");
    static final String VARIES_WITH_DEVICE = "Varies with device";

    private final Activity activity;
    private final UpdateCheckerResult result;
    private int successfulChecksRequired = 1;

    public UpdateChecker(Activity activity, UpdateCheckerResult result) {
        this.activity = activity;
        this.result = result;
    }

    public void setSuccessfulChecksRequired(int checksRequired) {
        successfulChecksRequired = checksRequired;
    }

    /** Asks the store off the main thread; the answer reaches the result on the main thread. */
    public void start(final String installedVersion, final String packageName) {
        final int checksRequired = successfulChecksRequired;
        final String url = System.getProperty(STORE_URL_PROPERTY, DEFAULT_STORE_URL) + packageName;
        new Thread() {
            public void run() {
                final Runnable answer = check(installedVersion, packageName, url, checksRequired);
                activity.runOnUiThread(answer);
            }
        }.start();
    }

    private Runnable check(String installedVersion, String packageName, final String url, int checksRequired) {
        HttpURLConnection connection;
        int status;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            status = connection.getResponseCode();
        } catch (IOException e) {
            return new Runnable() {
                public void run() {
                    result.returnNetworkError();
                }
            };
        }
        String page = null;
        if (status == HttpURLConnection.HTTP_OK) {
            try (InputStream in = connection.getInputStream()) {
                page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            } catch (Exception e) {
                page = null;
            }
        }
        connection.disconnect();
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            return new Runnable() {
                public void run() {
                    result.returnAppUnpublished();
                }
            };
        }
        Matcher matcher = page == null ? null : SOFTWARE_VERSION.matcher(page);
        if (matcher == null || !matcher.find() || matcher.group(1).isEmpty()) {
            return new Runnable() {
                public void run() {
                    result.returnStoreError();
                }
            };
        }
        final String storeVersion = matcher.group(1);
        if (storeVersion.equals(VARIES_WITH_DEVICE)) {
            return new Runnable() {
                public void run() {
                    result.returnMultipleApksPublished();
                }
            };
        }
        if (storeVersion.equals(installedVersion)) {
            return new Runnable() {
                public void run() {
                    result.returnUpToDate(storeVersion, url);
                }
            };
        }
        final boolean show = countCheck(packageName, storeVersion) >= checksRequired;
        return new Runnable() {
            public void run() {
                if (show) {
                    result.foundUpdateAndShowIt(storeVersion, url);
                } else {
                    result.foundUpdateAndDontShowIt(storeVersion, url);
                }
            }
        };
    }

    /** Counts the checks that found this store version of this package; returns the new count. */
    private synchronized int countCheck(String packageName, String storeVersion) {
        SharedPreferences preferences = activity.getSharedPreferences("updatechecker", Activity.MODE_PRIVATE);
        String key = packageName + ":" + storeVersion;
        int count = preferences.getInt(key, 0) + 1;
        preferences.edit().putInt(key, count).commit();
        return count;
    }
}
