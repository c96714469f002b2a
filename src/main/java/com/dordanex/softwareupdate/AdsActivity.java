/*
 * Fills the inherited listPk from the scan's "PkListUpdate" extra and saves to the SQLite table
 * every package it does not hold yet. It then builds the list through showList and loads a banner
 * ad under it. If the extra is missing, listPk stays empty and the empty view is shown in place of
 * the list. Tapping a row finishes this screen, and Back goes to MainActivity through backToMain.
 * Either way, this screen never stays below another one.
 */
package com.dordanex.softwareupdate;

import android.os.Bundle;
import android.view.View;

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
import java.util.List;

/**
 * The screen a scan ends on: the packages in the "PkListUpdate" extra, which have an update. Each
 * is stored in the SQLite table unless it is there already. A tap opens AppActivity for it.
 */
public class AdsActivity extends AppListActivity {
    SQLite dbUpdate;
    String dateAds;
    private AdRequest adRequest;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the starting intent carries no such extra, which is why it is checked before
        // use.
        List<String> updatePk = getIntent().getStringArrayListExtra("PkListUpdate");
        if (updatePk != null) {
            listPk.addAll(updatePk);
        }
        dbUpdate = new SQLite(this);
        // Package names already stored, read once so that each name in listPk can be checked
        // without a query per package.
        List<String> dbPkNameList = new ArrayList<>();
        for (SQLiteData cn : dbUpdate.getAllitems()) {
            dbPkNameList.add(cn.getPkName());
        }
        // Each inserted name is also added to dbPkNameList, so a name repeated in the extra is
        // stored once. For example, an extra of [a, b, a] with a table holding [b] inserts a a
        // single time.
        for (String pkName : listPk) {
            if (!dbPkNameList.contains(pkName)) {
                dbUpdate.additem(pkName);
                dbPkNameList.add(pkName);
            }
        }

        // AppActivity opens the installed apps list when it closes.
        showList(R.string.update_result, AppActivity.class, true);
        // Must follow showList, because listApp is only assigned there by findViewById on the
        // inflated layout.
        listApp.setEmptyView(findViewById(R.id.empty));

        MobileAds.initialize(this, getResources().getString(R.string.id_ads_mobile));
        // The same request as the other screens: birthday 1 February, 14 years ago.
        dateAds = new SimpleDateFormat("yyyy").format(new Date());
        // The year is read as text and parsed back, so in a given year the birth year is always
        // that year minus 14. tagForChildDirectedTreatment(true) marks the request as directed at
        // children.
        adRequest = new AdRequest.Builder().setBirthday(new GregorianCalendar(Integer.parseInt(dateAds) - 14, 1, 1).getTime()).tagForChildDirectedTreatment(true).build();
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
        // The banner is made visible only from onAdLoaded, so a failed load leaves it in whatever
        // state the layout gives it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The scan finished MainActivity, so Back opens it again.
     */
    @Override
    public void onBackPressed() {
        backToMain();
    }
}
