/*
 * Robolectric tests that drive MainActivity through whole launches and check what the user would
 * see. They cover the counts on the home screen, the rate prompt from FiveStarsDialog and where it
 * sends the rating, and the hourly job that puts the SQLite row count on the launcher badge. They
 * also cover where each drawer item leads and the gift panel that waits for its ad. The Phone
 * helper starts activities and returns the intent each one went on to start.
 */
package com.dordanex.softwareupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordanex.softwareupdate.db.SQLite;
import com.dordanex.softwareupdate.service.MyService;
import com.dordanex.softwareupdate.utils.PersistentUser;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * All tests share this application context for the package manager, the preferences and the
     * database.
     */
    Context context = RuntimeEnvironment.getApplication();

    /** Each launch is a new process: the static flag starts cleared. */
    MainActivity launch() throws Exception {
        // MainActivity counts one launch per process through this static flag. Clearing it makes
        // each launch count, as a fresh process would.
        MainActivity.valueOfLaunchCountModified = false;
        return (MainActivity) Phone.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @Test
    public void homeScreenCountsInstalledApplications() throws Exception {
        Phone.install("com.example.maps", "Maps", "1.0", false);
        Phone.install("com.example.nolabel", "", "1.0", false);
        Phone.install("com.android.settings", "Settings", "9", true);
        MainActivity main = launch();
        // The first count is every installed application, system ones included, so it is read from
        // the package manager instead of being fixed.
        int installed = context.getPackageManager().getInstalledApplications(0).size();
        assertEquals("" + installed, ((TextView) main.findViewById(R.id.show_application)).getText().toString());
        // this app and Maps
        assertEquals("2 App", ((TextView) main.findViewById(R.id.app_list)).getText().toString());
        // The system count is everything except the two user apps that have labels, since the
        // package without a label is neither in the user count nor a system app.
        assertEquals((installed - 2) + " App", ((TextView) main.findViewById(R.id.sym_list)).getText().toString());
        assertEquals("Developer by ExampleDev", ((TextView) main.findViewById(R.id.name_dev)).getText().toString());
    }

    /** Rates in the prompt of the third launch; returns where the rating went. */
    Intent rateOnThirdLaunch(float stars) throws Exception {
        launch();
        launch();
        // another home screen in the same process neither counts nor prompts
        Phone.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // No dialog yet, which shows that the uncounted start did not move the counter to 3.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity third = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's custom view is the LinearLayout, and its first child is the RatingBar.
        ViewGroup content = (ViewGroup) shadowOf(dialog).getView();
        ((RatingBar) content.getChildAt(0)).setRating(stars);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PersistentUser.isRating(context));
        return Phone.next(third);
    }

    @Test
    public void ratePromptOpensStoreAtUpperBoundThenStops() throws Exception {
        // Four stars reach the store through the market scheme. After that, three more launches
        // show no dialog, because showAfter returns early once the user has rated.
        assertEquals("market://details?id=com.dordanex.softwareupdate", rateOnThirdLaunch(4).getDataString());
        // Clears the dialog recorded during the rating, so the null check below only sees later
        // launches.
        ShadowAlertDialog.reset();
        launch();
        launch();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratePromptBelowUpperBoundMailsSupport() throws Exception {
        // Three stars, below the bound, build a mailto intent. Its scheme-specific part is the
        // support address passed to the dialog.
        assertEquals("support@example.com", rateOnThirdLaunch(3).getData().getSchemeSpecificPart());
    }

    @Test
    public void hourlyJobPutsWaitingUpdatesOnTheBadge() throws Exception {
        // a launcher that ShortcutBadger knows, with its badge receiver
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // A home activity and a badge receiver are registered under a launcher package that
        // ShortcutBadger supports, so applyCount has a receiver to broadcast to in the test.
        ComponentName home = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.MainActivity");
        packages.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(home, homeFilter);
        ComponentName receiver = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        packages.addReceiverIfNotPresent(receiver);
        IntentFilter badgeFilter = new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE");
        badgeFilter.addAction("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE");
        packages.addIntentFilterForReceiver(receiver, badgeFilter);
        SQLite db = new SQLite(context);
        db.additem("com.example.maps");
        // Two waiting rows, so the job should put 2 on the badge.
        db.additem("com.example.mail");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        // setup runs MainActivity through onResume. Its repeating alarm must fire every 3,600,000
        // ms, which is one hour.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
        // The intent saved in the alarm's PendingIntent must name MyService, and it is used as is
        // to run the job once.
        Intent job = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyService.class.getName(), job.getComponent().getClassName());
        Robolectric.buildService(MyService.class, job).create().startCommand(0, 1);
        assertEquals(2, badge());
        main.pause();
        // Pausing the screen sends a badge of 0, so the badge is cleared while the app is open.
        assertEquals(0, badge());
        // the border's fading stops with the screen
        main.stop().destroy();
        // After destroy, no message with what 0 is left queued on MainActivity's handler.
        assertFalse(main.get().handler.hasMessages(0));
    }

    /**
     * Reads the badge_count of the latest broadcast that has one. Intents without the extra keep
     * the value carried so far, and -1 means no broadcast set a count at all.
     */
    int badge() {
        int badge = -1;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            badge = sent.getIntExtra("badge_count", badge);
        }
        return badge;
    }

    @Test
    public void drawerItemsReachTheirScreensAndBackClosesItFirst() throws Exception {
        MainActivity main = launch();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        // With the drawer open, Back must only close it, so the activity is still alive
        // afterwards.
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        assertFalse(main.isFinishing());

        ListView items = (ListView) main.findViewById(R.id.fragment_drawer);
        // The expected targets in drawer order, positions 0 to 5. Explicit intents are matched by
        // class name, and implicit ones, such as the device info settings and the share chooser,
        // by action.
        String[] reached = {ListApplicationActivity.class.getName(), ListSystemActivity.class.getName(),
                Settings.ACTION_DEVICE_INFO_SETTINGS, Intent.ACTION_CHOOSER,
                FeedbackActivity.class.getName(), UserAgreementActivity.class.getName()};
        for (int position = 0; position < reached.length; position++) {
            // A click is performed on a view built by the adapter for each position. Phone.next
            // then returns the intent that the click started.
            items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
            Intent next = Phone.next(main);
            assertEquals(reached[position], next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
    }

    @Test
    public void giftPanelOpensOnlyOnceItsAdHasLoaded() throws Exception {
        MainActivity main = launch();
        View panel = main.findViewById(R.id.gift_ads_layout);
        View gift = main.findViewById(R.id.icon_tab);
        View exit = main.findViewById(R.id.icon_gift_exit);
        // Two seconds of idling let any delayed step run before the panel state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, panel.getVisibility());
        gift.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Before the ad has loaded, tapping the gift icon leaves the panel closed.
        assertEquals(View.GONE, panel.getVisibility());

        ((AdView) main.findViewById(R.id.adsView)).getAdListener().onAdLoaded();
        gift.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The exit icon closes the panel again.
        assertEquals(View.GONE, panel.getVisibility());
    }
}
