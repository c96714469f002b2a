/*
 * Shows one installed package, named by the DetailAPK intent extra, with its icon, label, version
 * and package name, and offers cards to open its store page, launch it, update it or uninstall it.
 * On creation it reads every row of the SQLite store to find the id of the row holding this
 * package name, and the update and uninstall paths later delete that row. It then starts an
 * UpdateChecker with the installed version, and whichever UpdateCheckerResult method the checker
 * calls rewrites the update texts and toggles the update image. A native content ad is requested
 * once and put into a frame when it arrives. Both the back button and the system back key open the
 * list screen.
 */
package com.dordanex.softwareupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;
import com.dordanex.softwareupdate.db.SQLite;
import com.dordanex.softwareupdate.db.SQLiteData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AppActivity extends Activity implements UpdateCheckerResult{
    ImageView icon,update;
    TextView name, version, apk,updateMain,updateSubMain;
    ImageButton ib_back;
    CardView googleplay, start, uninstall;
    PackageManager manager;
    PackageInfo info;
    String appDetail,date,dateAds;
    UpdateChecker checker;
    /**
     * Request code that ties the uninstall intent started below to its result in onActivityResult.
     */
    private int UNINSTALL_REQUEST_CODE = 1;
    SQLite dbUpdate;
    /**
     * dbIdList and dbPkNameList are filled in step, so index i in both lists refers to the same
     * stored row, and countDb holds their common length.
     */
    ArrayList<Integer> dbIdList = new ArrayList<>();
    ArrayList<String> dbPkNameList = new ArrayList<>();
    int countDb = 0;
    /**
     * Id of the stored row for this package, or 0 when no row matches; the update click and a
     * confirmed uninstall both pass it to deleteitem.
     */
    int idDb = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        icon = (ImageView) findViewById(R.id.app_icon);
        name = (TextView) findViewById(R.id.app_name);
        version = (TextView) findViewById(R.id.app_version);
        apk = (TextView) findViewById(R.id.app_apk);
        updateMain = (TextView) findViewById(R.id.updateMain);
        updateSubMain = (TextView) findViewById(R.id.updateSubMain);
        googleplay = (CardView) findViewById(R.id.id_card);
        googleplay.setEnabled(true);
        start = (CardView) findViewById(R.id.start_card);
        update = (ImageView) findViewById(R.id.update_card);
        uninstall = (CardView) findViewById(R.id.uninstall_card);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AppActivity.this,ListApplicationActivity.class);
                startActivity(i);
                finish();
                // Called after finish so the slide animation applies to this switch back to the
                // list screen.
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        //Advertising
        MobileAds.initialize(this, this.getResources().getString(R.string.id_ads_mobile));
        // The current year as a four-digit string: a year y gives a birthday on day 1 of month
        // index 1, which GregorianCalendar reads as February, of year y − 14, and the request is
        // tagged as child-directed.
        dateAds = new SimpleDateFormat("yyyy").format(new Date());
        adRequest = new AdRequest.Builder()
                .setBirthday(new GregorianCalendar(Integer.parseInt(dateAds) - 14, 1, 1).getTime())
                .tagForChildDirectedTreatment(true)
                .build();
        // loadNativeAds passes adRequest to the loader, so it has to run only after the request is
        // built above.
        loadNativeAds();

        // Package name that every lookup, store link and update check below is keyed on.
        appDetail = getIntent().getStringExtra("DetailAPK");

        //Sqlite
        dbUpdate = new SQLite(this);
        if (dbUpdate != null) {
            List<SQLiteData> arrayListdb = dbUpdate.getAllitems();
            countDb = arrayListdb.size();
            // Copies each row's id and package name into the parallel lists, in the order
            // getAllitems returns the rows.
            for (SQLiteData cn : arrayListdb) {
                dbIdList.add(cn.getId());
                dbPkNameList.add(cn.getPkName());
                Log.e("dbList", "ID : " + dbIdList + "\n:: Name : " + dbPkNameList);
            }
            if (dbPkNameList != null)
                for (int i = 0; i < countDb; i++) {
                    // The loop does not stop at a match, so if several rows hold this package name
                    // the last one's id is kept; if none match, idDb stays 0.
                    if (dbPkNameList.get(i).equals(appDetail)) {
                        idDb = dbIdList.get(i);
                        Log.e("dbList", "" + idDb);
                    }
                }
        }

        manager = getPackageManager();
        try {
            // Flags 0 fetch only basic package info, which is enough for versionName and
            // applicationInfo used below.
            info = manager.getPackageInfo(
                    appDetail, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The package is gone, so there is nothing to show: the screen closes.
            finish();
            return;
        }

        Drawable appicon = null;
        try {
            appicon = getPackageManager().getApplicationIcon(appDetail);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        icon.setImageDrawable(appicon);
        name.setText(info.applicationInfo.loadLabel(
                getPackageManager()).toString());
        version.setText("Version: " + info.versionName);
        apk.setText(appDetail);

        // Opens the store app through the market scheme; when no activity handles that scheme,
        // ActivityNotFoundException switches to the web page for the same package id.
        googleplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + appDetail)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + appDetail)));
                }
            }
        });

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                // getLaunchIntentForPackage returns null for a package with no launcher entry, and
                // the NullPointerException catch is aimed at that case.
                Intent i = getPackageManager().getLaunchIntentForPackage(appDetail);
                startActivity(i);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored row is deleted before the store opens, so the entry is gone even if
                // the user then leaves the store without updating.
                dbUpdate.deleteitem(idDb);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + appDetail)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + appDetail)));
                }
            }
        });

        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + appDetail));
                // EXTRA_RETURN_RESULT asks the uninstaller for a result code, which arrives in
                // onActivityResult under UNINSTALL_REQUEST_CODE.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
            }
        });

        checker = new UpdateChecker(this, this);
        //Successful checks required before an update is reported
        checker.setSuccessfulChecksRequired(2);
        // Runs only once the package lookup has succeeded, because the early return above skips it
        // when info is missing; the outcome arrives through the UpdateCheckerResult methods below.
        checker.start(info.versionName, appDetail);

    }

    /**
     * Both found-update callbacks set the same state (enabled update image, white subtitle, update
     * drawable), so showing or not showing the update makes no difference here.
     */
    @Override
    public void foundUpdateAndShowIt(String last_version, String url) {
        updateMain.setText("New Update Avaliable");
        updateSubMain.setText("Click Update Now");
        update.setEnabled(true);
        updateSubMain.setTextColor(Color.WHITE);
        update.setImageResource(R.drawable.btn_update);
    }

    @Override
    public void foundUpdateAndDontShowIt(String last_version, String url) {
        updateMain.setText("New Update Avaliable");
        updateSubMain.setText("Click Update Now");
        update.setEnabled(true);
        updateSubMain.setTextColor(Color.WHITE);
        update.setImageResource(R.drawable.btn_update);
    }

    /**
     * This and the remaining callbacks disable the update image and switch to the no-update
     * drawable, and differ only in the subtitle; here it shows the version the checker reports.
     */
    @Override
    public void returnUpToDate(String last_version, String url) {
        updateMain.setText("No Update");
        updateSubMain.setText("Last Version: " + last_version);
        update.setEnabled(false);
        update.setImageResource(R.drawable.btn_no_update);

    }

    @Override
    public void returnMultipleApksPublished() {
        updateMain.setText("No Update");
        updateSubMain.setText("Error");
        update.setEnabled(false);
        update.setImageResource(R.drawable.btn_no_update);

    }

    @Override
    public void returnNetworkError() {
        updateMain.setText("No Update");
        updateSubMain.setText("Network Error");
        update.setEnabled(false);
        update.setImageResource(R.drawable.btn_no_update);
    }

    @Override
    public void returnAppUnpublished() {
        updateMain.setText("No Update");
        updateSubMain.setText("App unpublished");
        update.setEnabled(false);
        update.setImageResource(R.drawable.btn_no_update);
    }

    @Override
    public void returnStoreError() {
        updateMain.setText("No Update");
        updateSubMain.setText("Store Error");
        update.setEnabled(false);
        update.setImageResource(R.drawable.btn_no_update);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the uninstall request is handled: RESULT_OK deletes this package's row, opens the
        // list screen and closes this one, while a cancel is only logged.
        if (UNINSTALL_REQUEST_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                // user clicked ok the application will be uninstalled
                Log.i("App", "OK");
                dbUpdate.deleteitem(idDb);
                startActivity(new Intent(this, ListApplicationActivity.class));
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            } else if (resultCode == RESULT_CANCELED) {
                Log.i("App", "CANCEL");
            }
        }

    }

    /**
     * Returns to a new list screen with the same slide as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(AppActivity.this,ListApplicationActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }


    /////////////////////////// Advertise configuration////////////////////////////////////////////////
    private AdRequest adRequest;
    AdView adView;
    /**
     * Builds a loader that accepts only content-type native ads, using default video options; the
     * empty failure callback leaves the frame as it was when no ad loads.
     */
    public void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader.Builder(this, this.getResources().getString(R.string.id_ads_native));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adsNativeView);
                // The ad view is inflated without a parent and only then added to the frame, after
                // removeAllViews, so each new ad replaces the last one instead of stacking.
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content, null);
                populateContentAdView(ad, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }).build();
        adLoader.loadAd(adRequest);
    }

    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // Asset views are registered first so the getters below return them, and setNativeAd comes
        // last, once every asset is filled.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Some assets are guaranteed to be in every NativeContentAd.
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is shown; an empty list leaves the image view as it was inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // INVISIBLE rather than GONE keeps the logo's space, so the other assets stay in place
        // when an ad has no logo.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }
}
