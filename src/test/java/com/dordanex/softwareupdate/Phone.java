/*
 * Fakes the phone side of the app's tests under Robolectric. install registers packages with the
 * shadow package manager, and startStore runs one local HTTP server and points UpdateChecker at it
 * through a system property. waitFor, start and next drive activities and read the intents they
 * start. The server thread reads storeVersions and lateAnswer on each request, and startStore
 * clears both, so tests set them only after calling it.
 */
package com.dordanex.softwareupdate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.rampo.updatechecker.UpdateChecker;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers: packages installed in Robolectric's package manager, a store on 127.0.0.1. */
final class Phone {
    /**
     * Maps a package name to the version its store page states; a package with no entry gets a
     * 404. Tests write it and the server's thread reads it, hence the concurrent map.
     */
    static final Map<String, String> storeVersions = new ConcurrentHashMap<>();
    /** A package whose page the store serves 3 s late, longer than a scan's pause between packages. */
    static volatile String lateAnswer;
    private static HttpServer store;

    static void install(String packageName, String label, String version, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Both the test and the app reach the same shadow package manager, so the package shows up
        // there as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Serves a store page stating storeVersions' version for each package, 404 for others. */
    static void startStore() throws Exception {
        storeVersions.clear();
        lateAnswer = null;
        // The server is created only while store is null, so later calls reuse it and only reset
        // the state and the property.
        if (store == null) {
            store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            store.createContext("/", exchange -> {
                // The store URL ends with a slash and UpdateChecker appends the package name, so
                // the path /com.example.maps gives com.example.maps.
                String packageName = exchange.getRequestURI().getPath().substring(1);
                if (packageName.equals(lateAnswer)) {
                    try {
                        // No executor is set, so all requests run on the server's one dispatcher
                        // thread, and this sleep also holds back any request queued behind it.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                String version = storeVersions.get(packageName);
                byte[] page = ("<div itemprop=\"softwareVersion\"> " + version + " </div>").getBytes(StandardCharsets.UTF_8);
                // A length of -1 sends the 404 with no body; a 200 declares the page's exact byte
                // count before the page is written.
                exchange.sendResponseHeaders(version == null ? 404 : 200, version == null ? -1 : page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (version != null) {
                        out.write(page);
                    }
                }
            });
            store.start();
        }
        System.setProperty(UpdateChecker.STORE_URL_PROPERTY, "http://127.0.0.1:" + store.getAddress().getPort() + "/");
    }

    /** Runs the main looper, its clock with the real one, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 1000 rounds of 20 ms of looper time plus 20 ms of real sleep,
        // about 40 s in all. After that it returns without failing, and the caller's assertions
        // report the timeout.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity that an intent names, as the system would. */
    static Activity start(Intent intent) throws Exception {
        // Needs an explicit intent: with no component, getComponent() is null and this line
        // throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
