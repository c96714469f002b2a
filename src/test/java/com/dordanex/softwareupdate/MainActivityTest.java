package com.dordanex.softwareupdate;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        MainActivity.valueOfLaunchCountModified = false;
    }

    MainActivity launch() throws Exception {
        return (MainActivity) Phone.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @Test
    public void homeScreenCountsInstalledApplications() throws Exception {
        Phone.install("com.example.maps", "Maps", "1.0", false);
        Phone.install("com.example.nolabel", "", "1.0", false);
        Phone.install("com.android.settings", "Settings", "9", true);
        MainActivity main = launch();
        int installed = context.getPackageManager().getInstalledApplications(0).size();
        assertEquals("" + installed, ((TextView) main.findViewById(R.id.show_application)).getText().toString());
        // this app and Maps
        assertEquals("2 App", ((TextView) main.findViewById(R.id.app_list)).getText().toString());
        assertEquals((installed - 2) + " App", ((TextView) main.findViewById(R.id.sym_list)).getText().toString());
        assertEquals("Developer by ExampleDev", ((TextView) main.findViewById(R.id.name_dev)).getText().toString());
    }
}
