package com.dordanex.softwareupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed applications that are part of the system image. A tap opens AppSystemActivity
 * for the package.
 */
public class ListSystemActivity extends Activity {
    ImageButton ib_back;
    ListView listApp;
    List<String> listPk = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.system_apps);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        for (PackageInfo pinfo : getPackageManager().getInstalledPackages(0)) {
            if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                listPk.add(pinfo.packageName);
            }
        }

        listApp = (ListView) findViewById(R.id.list_app);
        listApp.setAdapter(new AppListAdapter(this, listPk));
        listApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(ListSystemActivity.this, AppSystemActivity.class);
                i.putExtra("DetailAPK", listPk.get(position));
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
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
