package com.dordanex.softwareupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed applications that MainActivity counts in app_list: labelled and not part of the
 * system image. A tap opens AppActivity for the package.
 */
public class ListApplicationActivity extends Activity {
    ImageButton ib_back;
    ListView listApp;
    PackageManager manager;
    List<String> listPk = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.installed_apps);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // the same filter as MainActivity's app_list
        manager = getPackageManager();
        for (PackageInfo pinfo : manager.getInstalledPackages(0)) {
            if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && pinfo.applicationInfo.loadLabel(manager).length() > 0) {
                listPk.add(pinfo.packageName);
            }
        }

        listApp = (ListView) findViewById(R.id.list_app);
        listApp.setAdapter(new AppListAdapter(this, listPk));
        listApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AppActivity opens this list again when it closes.
                Intent i = new Intent(ListApplicationActivity.this, AppActivity.class);
                i.putExtra("DetailAPK", listPk.get(position));
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
    }

    /**
     * MainActivity finished itself when it opened this list, so Back opens it again.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
}
