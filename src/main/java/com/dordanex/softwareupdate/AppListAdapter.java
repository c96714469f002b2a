/*
 * Turns each package name in the backing list into a row showing its icon, label and "Version: "
 * text, all read from the PackageManager. A name that is no longer installed still gets a row,
 * showing the bare name.
 */
package com.dordanex.softwareupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of installed packages, each with its icon, label and version, for the list screens.
 */
public class AppListAdapter extends ArrayAdapter<String> {

    public AppListAdapter(Context context, List<String> packageNames) {
        super(context, R.layout.item_app, packageNames);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles the row it is given when there is one, so every field below is set on every
        // call. Otherwise a reused row would keep the previous package's icon or version.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_app, parent, false);
        ImageView icon = (ImageView) row.findViewById(R.id.app_icon);
        TextView name = (TextView) row.findViewById(R.id.app_name);
        TextView version = (TextView) row.findViewById(R.id.app_version);
        PackageManager manager = getContext().getPackageManager();
        try {
            // Flags 0 asks for the basic PackageInfo only, which is enough for applicationInfo and
            // versionName.
            PackageInfo info = manager.getPackageInfo(getItem(position), 0);
            icon.setImageDrawable(info.applicationInfo.loadIcon(manager));
            name.setText(info.applicationInfo.loadLabel(manager));
            version.setText("Version: " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // uninstalled since the scan: only its name is left
            icon.setImageDrawable(null);
            // All three views are reset here too, not just the name, because the row may be a
            // recycled one that still shows another package.
            name.setText(getItem(position));
            version.setText("");
        }
        return row;
    }
}
