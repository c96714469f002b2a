/*
 * Runs the two scan screens against the local store. Setup installs Maps 1.0 and Mail 3.1 while
 * the store offers 1.1 and 3.1, so only Maps has an update. Each test waits on the scan thread or
 * the counter text, then checks the screen, the intent it starts, and that the thread ends.
 */
package com.dordanex.softwareupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rampo.updatechecker.UpdateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Before
    public void twoAppsOneNewerOnTheStore() throws Exception {
        // the scan's dots bounce for ever: frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        Phone.install("com.example.maps", "Maps", "1.0", false);
        Phone.install("com.example.mail", "Mail", "3.1", false);
        Phone.startStore();
        Phone.storeVersions.put("com.example.maps", "1.1");
        Phone.storeVersions.put("com.example.mail", "3.1");
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanPassesTheAppsWithAnUpdateOn() throws Exception {
        // Maps' page answers 3 s late, yet the counter must still reach 1, so an answer that
        // arrives after the scan has moved on still counts.
        Phone.lateAnswer = "com.example.maps";
        final ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Phone.waitFor(() -> !scan.thread.isAlive());
        assertEquals("Update Wait : 1", text(scan, R.id.numUpdate));
        assertTrue(text(scan, R.id.namePk).startsWith("(3/3) "));
        // the rudder's two turns end the scan; a frame moves an animation by one frame delay
        for (int frame = 0; frame < 700; frame++) {
            // The choreographer is paused in setup, so frames advance only through these calls;
            // 700 frame delays give the ending animations enough frames to finish.
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        Intent result = Phone.next(scan);
        assertEquals(AdsActivity.class.getName(), result.getComponent().getClassName());
        // Only Maps is passed on, since Mail's store version equals its installed one.
        assertEquals(Arrays.asList("com.example.maps"), result.getStringArrayListExtra("PkListUpdate"));
    }

    @Test
    public void networkErrorReturnsToMainActivity() throws Exception {
        // This runs after setup, so it overrides startStore's address. Nothing is expected to
        // listen on port 1, so the connection fails and UpdateChecker answers returnNetworkError.
        System.setProperty(UpdateChecker.STORE_URL_PROPERTY, "http://127.0.0.1:1/");
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        final ScanActivity scan = controller.get();
        Phone.waitFor(scan::isFinishing);
        assertEquals(MainActivity.class.getName(), Phone.next(scan).getComponent().getClassName());
        assertEquals("Network Error!!!", ShadowToast.getTextOfLatestToast());
        // the finished screen is destroyed, and its scan ends with it
        controller.pause().stop().destroy();
        // join waits at most 1 s, so a scan that does not stop fails the check below instead of
        // hanging the test.
        scan.thread.join(1000);
        assertFalse(scan.thread.isAlive());
    }

    @Test
    public void otherScanShowsPackageNames() throws Exception {
        Phone.lateAnswer = "com.example.maps";
        ActivityController<ScanActivity2> controller = Robolectric.buildActivity(ScanActivity2.class).setup();
        final ScanActivity2 scan = controller.get();
        // This screen is stopped by its button below, so the test waits for the counter rather
        // than for the thread to end.
        Phone.waitFor(() -> text(scan, R.id.numUpdate).equals("Update Wait : 1"));
        assertTrue(text(scan, R.id.namePk).contains("com.example.maps"));
        scan.findViewById(R.id.btn_stop).performClick();
        controller.pause().stop().destroy();
        scan.thread.join(1000);
        assertFalse(scan.thread.isAlive());
    }
}
