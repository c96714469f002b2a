/*
 * Lists the user-installed packages. It keeps those without FLAG_SYSTEM whose label is not empty,
 * hands them to showList, and sends Back to MainActivity.
 */
package com.dordanex.softwareupdate;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The installed applications that MainActivity counts in app_list: labelled and not part of the
 * system image. A tap opens AppActivity for the package.
 */
public class ListApplicationActivity extends AppListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the same filter as MainActivity's app_list
        PackageManager manager = getPackageManager();
        for (PackageInfo pinfo : manager.getInstalledPackages(0)) {
            // FLAG_SYSTEM is a bit in flags, so a zero result means the bit is clear. In the test,
            // a non-system package with an empty label is left out, and the count covers only this
            // app and one other.
            if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && pinfo.applicationInfo.loadLabel(manager).length() > 0) {
                listPk.add(pinfo.packageName);
            }
        }
        // AppActivity opens this list again when it closes.
        showList(R.string.installed_apps, AppActivity.class, true);
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }
}
