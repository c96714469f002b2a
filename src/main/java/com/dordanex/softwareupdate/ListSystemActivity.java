/*
 * Lists the packages whose applicationInfo has FLAG_SYSTEM set, in the order the PackageManager
 * returns them, and opens AppSystemActivity on a tap.
 */
package com.dordanex.softwareupdate;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

/**
 * The installed applications that are part of the system image. A tap opens AppSystemActivity
 * for the package.
 */
public class ListSystemActivity extends AppListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (PackageInfo pinfo : getPackageManager().getInstalledPackages(0)) {
            // No label check here, unlike the user app list, so a system package with an empty
            // label is still listed.
            if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                listPk.add(pinfo.packageName);
            }
        }
        // False keeps this list on the stack, so closing AppSystemActivity lands back on it.
        showList(R.string.system_apps, AppSystemActivity.class, false);
    }

    /**
     * MainActivity stays below this screen, so Back only finishes it.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
}
