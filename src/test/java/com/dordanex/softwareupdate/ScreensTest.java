/*
 * Checks the list, detail, feedback and agreement screens. Setup installs Maps as a user app, a
 * user package with an empty label and Settings as a system app, and starts the store with no
 * versions, so each test adds the versions it needs. The helpers read a list's rows through its
 * adapter, tap a row and return the intent it started, and read the SQLite table of package names.
 * Tests wait on a detail screen until updateSubMain has text.
 */
package com.dordanex.softwareupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordanex.softwareupdate.db.SQLite;
import com.dordanex.softwareupdate.db.SQLiteData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Opened on the application context; the assertions rely on it seeing the rows that the
     * screens write during the test.
     */
    SQLite db = new SQLite(RuntimeEnvironment.getApplication());

    @Before
    public void installApps() throws Exception {
        Phone.install("com.example.maps", "Maps", "1.0", false);
        // This package has an empty label, and the installed list below must leave it out.
        Phone.install("com.example.nolabel", "", "1.0", false);
        Phone.install("com.android.settings", "Settings", "9", true);
        Phone.startStore();
    }

    static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list_app);
        List<String> rows = new ArrayList<>();
        // getView(i, null, list) builds a fresh row for each position, so rows are read from the
        // adapter without laying out the ListView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.app_name)).getText().toString());
        }
        return rows;
    }

    static Intent tap(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.list_app);
        // Passes the row's view, with its position as both position and id, which runs the list's
        // item click listener as a tap would. next returns null if nothing was started.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Phone.next(activity);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    List<String> dbNames() {
        List<String> names = new ArrayList<>();
        for (SQLiteData row : db.getAllitems()) {
            names.add(row.getPkName());
        }
        return names;
    }

    Activity detail(Class<? extends Activity> screen, String packageName) throws Exception {
        final Activity detail = Phone.start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("DetailAPK", packageName));
        // updateSubMain stays empty until the store's answer reaches the screen, so its text marks
        // that the check is done.
        Phone.waitFor(() -> !text(detail, R.id.updateSubMain).isEmpty());
        return detail;
    }

    @Test
    public void scanResultStoresEachPackageOnceAndOpensItsDetail() throws Exception {
        // Maps is already in the table, yet the check below lists it only once and first, with
        // Settings added after it. So the screen adds only packages not yet stored.
        db.additem("com.example.maps");
        Intent result = new Intent(RuntimeEnvironment.getApplication(), AdsActivity.class)
                .putStringArrayListExtra("PkListUpdate", new ArrayList<>(Arrays.asList("com.example.maps", "com.android.settings")));
        Activity ads = Phone.start(result);
        assertEquals(Arrays.asList("Maps", "Settings"), rows(ads));
        assertEquals(Arrays.asList("com.example.maps", "com.android.settings"), dbNames());
        // Position 1 is Settings, the second entry of the extra.
        Intent detail = tap(ads, 1);
        assertEquals(AppActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.android.settings", detail.getStringExtra("DetailAPK"));

        Activity none = Phone.start(new Intent(RuntimeEnvironment.getApplication(), AdsActivity.class)
                .putStringArrayListExtra("PkListUpdate", new ArrayList<String>()));
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void installedAppsListsLabelledNonSystemApps() throws Exception {
        Activity list = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        // The list holds Maps and a row labelled Software Update; it leaves out the empty-labelled
        // package and the system app Settings.
        assertEquals(Arrays.asList("Software Update", "Maps"), rows(list));
        Intent detail = tap(list, 1);
        assertEquals(AppActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.maps", detail.getStringExtra("DetailAPK"));
        // A fresh screen, since the first one already started the detail screen on its tap.
        list = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        list.findViewById(R.id.ib_back).performClick();
        assertEquals(MainActivity.class.getName(), Phone.next(list).getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void systemAppsListsSystemApps() throws Exception {
        Activity list = Robolectric.buildActivity(ListSystemActivity.class).setup().get();
        assertTrue(rows(list).contains("Settings"));
        assertFalse(rows(list).contains("Maps"));
        // The position is looked up because the system list may hold other system packages besides
        // Settings.
        int settings = rows(list).indexOf("Settings");
        Intent detail = tap(list, settings);
        assertEquals(AppSystemActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.android.settings", detail.getStringExtra("DetailAPK"));
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void appDetailUpdatesAndUninstallsThroughTheStore() throws Exception {
        // The store offers 1.1 over the installed 1.0, and Maps is stored, so the screen reports
        // an update.
        Phone.storeVersions.put("com.example.maps", "1.1");
        db.additem("com.example.maps");
        AppActivity app = (AppActivity) detail(AppActivity.class, "com.example.maps");
        assertEquals("Version: 1.0", text(app, R.id.app_version));
        assertEquals("New Update Avaliable", text(app, R.id.updateMain));
        assertTrue(app.findViewById(R.id.update_card).isEnabled());
        app.findViewById(R.id.update_card).performClick();
        // Tapping update removes the package from the table and opens the market URI for it.
        assertTrue(dbNames().isEmpty());
        assertEquals("market://details?id=com.example.maps", Phone.next(app).getDataString());

        db.additem("com.example.maps");
        app = (AppActivity) detail(AppActivity.class, "com.example.maps");
        app.findViewById(R.id.uninstall_card).performClick();
        Intent uninstall = Phone.next(app);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        // Feeds RESULT_OK back as the uninstaller's answer; the screen then drops the row and
        // opens the installed list.
        shadowOf(app).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertTrue(dbNames().isEmpty());
        assertEquals(ListApplicationActivity.class.getName(), Phone.next(app).getComponent().getClassName());

        // With no versions the store answers 404, which UpdateChecker reports as an unpublished
        // app, and the update card is disabled.
        Phone.storeVersions.clear();
        app = (AppActivity) detail(AppActivity.class, "com.example.maps");
        assertEquals("App unpublished", text(app, R.id.updateSubMain));
        assertFalse(app.findViewById(R.id.update_card).isEnabled());

        // an app uninstalled since its row was listed: the screen closes
        assertTrue(Phone.start(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("DetailAPK", "com.example.gone")).isFinishing());
    }

    @Test
    public void systemAppDetailShowsTheStoreAnswerOnItsUpdateCard() throws Exception {
        // The store and installed versions are both 9, so the app is up to date and the card stays
        // disabled.
        Phone.storeVersions.put("com.android.settings", "9");
        Activity app = detail(AppSystemActivity.class, "com.android.settings");
        assertEquals("Last Version: 9", text(app, R.id.updateSubMain));
        assertFalse(app.findViewById(R.id.update_card).isEnabled());

        // 10 differs from the installed 9, so the card offers the update.
        Phone.storeVersions.put("com.android.settings", "10");
        app = detail(AppSystemActivity.class, "com.android.settings");
        assertEquals("Click to Update", text(app, R.id.updateMain));
        assertTrue(app.findViewById(R.id.update_card).isEnabled());
        app.findViewById(R.id.update_card).performClick();
        assertEquals("market://details?id=com.android.settings", Phone.next(app).getDataString());

        // On this screen too, a package that is not installed makes it finish at once.
        assertTrue(Phone.start(new Intent(RuntimeEnvironment.getApplication(), AppSystemActivity.class).putExtra("DetailAPK", "com.example.gone")).isFinishing());
    }

    @Test
    public void feedbackIsMailedToSupport() throws Exception {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_message)).setText("Scan is slow");
        feedback.findViewById(R.id.btn_send).performClick();
        Intent mail = Phone.next(feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The scheme-specific part of a mailto URI is the address alone.
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Scan is slow", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void userAgreementShowsItsText() throws Exception {
        Activity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        assertEquals(agreement.getString(R.string.user_agreement), text(agreement, R.id.agreement_text));
        agreement.findViewById(R.id.ib_back).performClick();
        assertTrue(agreement.isFinishing());
    }
}
