/*
 * Installs a user app and a system app, launches the activity named by the package manager's
 * launch intent, and prints the screen's class and four of its text views. Nothing is asserted, so
 * it passes whenever the screen starts and the four views are found. A missing view id makes
 * findViewById return null, and the print then throws.
 */
package com.dordanex.softwareupdate;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app as the phone would, the manifest's launcher activity under
 * Robolectric, and prints what its home screen shows. Run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // a phone with one more app and one system app besides this one
        Phone.install("com.example.maps", "Maps", "1.0", false);
        Phone.install("com.android.settings", "Settings", "9", true);
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher activity resolves, and
        // Phone.start would then throw on it.
        Activity home = Phone.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        System.out.println(home.getClass().getSimpleName() + " shows:");
        System.out.println("  installed applications: " + ((TextView) home.findViewById(R.id.show_application)).getText());
        System.out.println("  installed apps: " + ((TextView) home.findViewById(R.id.app_list)).getText());
        System.out.println("  system apps: " + ((TextView) home.findViewById(R.id.sym_list)).getText());
        System.out.println("  " + ((TextView) home.findViewById(R.id.name_dev)).getText());
    }
}
