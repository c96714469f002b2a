package com.dordanex.softwareupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dordanex.softwareupdate.db.SQLite;
import com.dordanex.softwareupdate.db.SQLiteData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The screen a scan ends on: the packages in the "PkListUpdate" extra, which have an update. Each
 * is stored in the SQLite table unless it is there already. A tap opens AppActivity for it.
 */
public class AdsActivity extends Activity {
    ImageButton ib_back;
    ListView listApp;
    ArrayList<String> updatePk;
    SQLite dbUpdate;
    String dateAds;
    private AdRequest adRequest;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.update_result);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        MobileAds.initialize(this, getResources().getString(R.string.id_ads_mobile));
        // The same request as the other screens: birthday 1 February, 14 years ago.
        dateAds = new SimpleDateFormat("yyyy").format(new Date());
        adRequest = new AdRequest.Builder().setBirthday(new GregorianCalendar(Integer.parseInt(dateAds) - 14, 1, 1).getTime()).tagForChildDirectedTreatment(true).build();
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        updatePk = getIntent().getStringArrayListExtra("PkListUpdate");
        if (updatePk == null) {
            updatePk = new ArrayList<>();
        }
        dbUpdate = new SQLite(this);
        ArrayList<String> dbPkNameList = new ArrayList<>();
        for (SQLiteData cn : dbUpdate.getAllitems()) {
            dbPkNameList.add(cn.getPkName());
        }
        for (String pkName : updatePk) {
            if (!dbPkNameList.contains(pkName)) {
                dbUpdate.additem(pkName);
                dbPkNameList.add(pkName);
            }
        }

        listApp = (ListView) findViewById(R.id.list_app);
        listApp.setEmptyView(findViewById(R.id.empty));
        listApp.setAdapter(new AppListAdapter(this, updatePk));
        listApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AppActivity opens the installed apps list when it closes.
                Intent i = new Intent(AdsActivity.this, AppActivity.class);
                i.putExtra("DetailAPK", updatePk.get(position));
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
    }

    /**
     * The scan finished MainActivity, so Back opens it again.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
}
