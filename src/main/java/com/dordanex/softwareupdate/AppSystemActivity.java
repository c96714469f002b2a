/*
 * Shows details of a system package named by the DetailAPK intent extra (icon, label, plain
 * version string and package name) with a store card and an update card, both of which open its
 * store page. It keeps no database state and offers no launch or uninstall action. A banner ad is
 * requested on creation and shown only once it loads. An UpdateChecker started with the installed
 * version calls back one of the UpdateCheckerResult methods, which turn the update card green and
 * enable it when an update is found, and gray and disabled otherwise. Going back only finishes
 * this screen.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class AppSystemActivity extends Activity implements UpdateCheckerResult{
    ImageView icon;
    TextView name, version, apk,updateMain,updateSubMain;
    ImageButton ib_back;
    CardView googleplay, update;
    PackageManager manager;
    PackageInfo info;
    String appDetail,dateAds;
    UpdateChecker checker;
    /**
     * Request code that onActivityResult compares against incoming results.
     */
    private int UNINSTALL_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        icon = (ImageView) findViewById(R.id.app_icon);
        name = (TextView) findViewById(R.id.app_name);
        version = (TextView) findViewById(R.id.app_version);
        apk = (TextView) findViewById(R.id.app_apk);
        updateMain = (TextView) findViewById(R.id.updateMain);
        updateSubMain = (TextView) findViewById(R.id.updateSubMain);
        googleplay = (CardView) findViewById(R.id.id_card);
        // A disabled view does not deliver clicks, so the store listener set below acts only if
        // the card is enabled again later.
        googleplay.setEnabled(false);
        update = (CardView) findViewById(R.id.update_card);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without starting another screen returns to whatever activity is below
                // this one in the task.
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        MobileAds.initialize(this, this.getResources().getString(R.string.id_ads_mobile));
        dateAds = new SimpleDateFormat("yyyy").format(new Date());
        // Same child-directed request as on the other detail screen: birthday on day 1 of month
        // index 1, which GregorianCalendar reads as February, fourteen years before the current
        // year.
        adRequest = new AdRequest.Builder()
                .setBirthday(new GregorianCalendar(Integer.parseInt(dateAds) - 14, 1, 1).getTime())
                .tagForChildDirectedTreatment(true)
                .build();
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
        // The listener is attached after loadAd and reveals the banner only when an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });


        appDetail = getIntent().getStringExtra("DetailAPK");

        manager = getPackageManager();
        try {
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
        // Shows versionName as it is, with no label prefix.
        version.setText(info.versionName);
        apk.setText(appDetail);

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


        // Opens the store app through the market scheme and falls back to the web page when no
        // activity handles that scheme.
        update.setOnClickListener(new View.OnClickListener() {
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

        checker = new UpdateChecker(this, this);
        //Successful checks required before an update is reported
        checker.setSuccessfulChecksRequired(2);
        // Reached only after the package lookup succeeded, since a missing package returns early
        // above, so info is set here.
        checker.start(info.versionName,appDetail);

    }

    /**
     * Both found-update callbacks set the same state: red texts and an enabled card with the green
     * background.
     */
    @Override
    public void foundUpdateAndShowIt(String last_version, String url) {
        updateMain.setText("Click to Update");
        updateSubMain.setText("Click Update Now");
        update.setEnabled(true);
        updateMain.setTextColor(Color.RED);
        updateSubMain.setTextColor(Color.RED);
        // getColor(int, Theme) exists from API 23 (M) on; older devices use the single-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            update.setCardBackgroundColor(getResources().getColor(R.color.green, getTheme()));
        else
            update.setCardBackgroundColor(getResources().getColor(R.color.green));
    }

    @Override
    public void foundUpdateAndDontShowIt(String last_version, String url) {
        updateMain.setText("Click to Update");
        updateSubMain.setText("Click Update Now");
        update.setEnabled(true);
        updateMain.setTextColor(Color.RED);
        updateSubMain.setTextColor(Color.RED);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            update.setCardBackgroundColor(getResources().getColor(R.color.green, getTheme()));
        else
            update.setCardBackgroundColor(getResources().getColor(R.color.green));
    }

    /**
     * This and the remaining callbacks disable the card and turn it gray, and differ only in the
     * subtitle they show.
     */
    @Override
    public void returnUpToDate(String last_version, String url) {
        updateMain.setText("No Update");
        updateSubMain.setText("Last Version: " + last_version);
        update.setEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            update.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        else
            update.setCardBackgroundColor(getResources().getColor(R.color.gray));
    }

    @Override
    public void returnMultipleApksPublished() {
        updateMain.setText("No Update");
        updateSubMain.setText("Error");
        update.setEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            update.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        else
            update.setCardBackgroundColor(getResources().getColor(R.color.gray));
    }

    @Override
    public void returnNetworkError() {
        updateMain.setText("No Update");
        updateSubMain.setText("Network Error");
        update.setEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            update.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        else
            update.setCardBackgroundColor(getResources().getColor(R.color.gray));
    }

    @Override
    public void returnAppUnpublished() {
        updateMain.setText("No Update");
        updateSubMain.setText("App unpublished");
        update.setEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            update.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        else
            update.setCardBackgroundColor(getResources().getColor(R.color.gray));
    }

    @Override
    public void returnStoreError() {
        updateMain.setText("No Update");
        updateSubMain.setText("Store Error");
        update.setEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            update.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        else
            update.setCardBackgroundColor(getResources().getColor(R.color.gray));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the uninstall request code is handled: RESULT_OK closes the screen and a cancel is
        // only logged.
        if (UNINSTALL_REQUEST_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                // user clicked ok the application will be uninstalled
                Log.i("App", "OK");
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                Log.i("App", "CANCEL");
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already starts closing the screen; finish is then followed by the
        // slide animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }


    /////////////////////////// Advertise configuration////////////////////////////////////////////////
    private AdRequest adRequest;
    AdView adView;
}
