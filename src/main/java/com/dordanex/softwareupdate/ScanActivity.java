/*
 * Scans the installed apps that lack the system flag for store updates, shows the progress, and
 * then hands the packages that have updates to AdsActivity. onCreate counts those apps into
 * sizeList, starts a rudder rotation whose length comes from that count, and starts a background
 * thread that passes each app to UpdateChecker in turn. Each checker callback records the answer
 * for the package held in pkName, refreshes the labels and icon, and releases the answered
 * semaphore so the thread can move on. The screen ends when the rotation ends, or earlier through
 * the stop button, the back button or a network error, and each of those three returns to
 * MainActivity.
 */
package com.dordanex.softwareupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;
import com.dordanex.softwareupdate.db.SQLite;
import com.skyfishjy.library.RippleBackground;
import com.dordanex.softwareupdate.waveview.WaveView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Checks each installed non-system app with UpdateChecker, one every timeScan ms or once its
 * answer has come, if later, and shows progress. When the rudder rotation ends, the packages
 * that have updates go to AdsActivity.
 */
public class ScanActivity extends Activity implements UpdateCheckerResult {

    private AdView adView;
    private AdRequest adRequest;
    /**
     * Interstitial loaded in onCreate with the same request as the banner, and shown when the user
     * leaves through the stop button or the back button.
     */
    private InterstitialAd intAd;

    PackageManager manager ;
    PackageInfo info ;
    SQLite dbUpdate;
    List<PackageInfo> packs;
    /**
     * Package names reported as having an update, appended by the two update callbacks and sent on
     * to AdsActivity when the rotation ends.
     */
    List<String> updatePk = new ArrayList<>();
    /**
     * Used only to strip duplicates from updatePk at the end, which also drops the list's original
     * order.
     */
    HashSet<String> hashSet = new HashSet<>();
    List<ApplicationInfo> packages;
    /**
     * While true, the two iv0 slide animations keep starting each other.
     */
    private boolean flag = true;
    /**
     * Apps handed to the checker so far. The scan thread raises it and the callbacks read it for
     * the "(num/sizeList)" text.
     */
    int num = 0;
    /**
     * Count of non-system apps, fixed in onCreate before the rotation and the thread start.
     */
    int sizeList = 0;
    private CircleProgressBar solid_progress;
    ImageButton ib_back;
    TextView stopBtn;
    ImageView icon;
    TextView namePk,numUpdate;
    WaveView waveView;
    Animation activityTop,activityBottom,botUp,topDown;
    Thread thread;
    /** Released by each answer of the checker; the scan loop takes it before moving on. */
    Semaphore answered = new Semaphore(0);
    LinearLayout layoutAds;
    /**
     * The checker callbacks take no package argument, so they read the package being checked from
     * pkName. dateAds holds the current year as four digits.
     */
    String pkName;String dateAds;
    ImageView iv0,iv1,iv2;

    int nUpdate=0,nNoUpdate=0;
    /**
     * Set by stopScan and read once by the scan thread, before its loop begins.
     */
    boolean shutdown =false;
    RippleBackground rippleBackground;
    private ImageView  im_rudder;
    /**
     * Minimum milliseconds spent on each app, and also half the length of one rudder turn.
     */
    int timeScan =2500;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);

        waveView = (WaveView) findViewById(R.id.wave_view);
        layoutAds = (LinearLayout) findViewById(R.id.layout_ads);

        MobileAds.initialize(this, getResources().getString(R.string.id_ads_mobile));
        dateAds = new SimpleDateFormat("yyyy").format(new Date());
        // The birthday is the current year minus 14, on day 1 of month index 1 (February, since
        // GregorianCalendar counts months from zero). The request is also tagged for
        // child-directed treatment, and the banner and the interstitial both use it.
        adRequest = new AdRequest.Builder().setBirthday(new GregorianCalendar(Integer.parseInt(dateAds)-14,1,1).getTime()).tagForChildDirectedTreatment(true).build();
        adView = (AdView) findViewById(R.id.adsView);
        adView.loadAd(adRequest);
        // Once the banner loads it is made visible, and a single slide-up animation runs on both
        // the ad layout and the wave view.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                Animation bottomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_ads);
                layoutAds.startAnimation(bottomIn);
                waveView.startAnimation(bottomIn);

            }
        });

        intAd = new InterstitialAd(this);
        intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
        intAd.loadAd(adRequest);

        icon = (ImageView) findViewById(R.id.icon_app);
        iv0 = (ImageView) findViewById(R.id.iv0);

        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);

        botUp = AnimationUtils.loadAnimation(this,R.anim.bot_up);
        topDown = AnimationUtils.loadAnimation(this,R.anim.top_down);
        activityTop = AnimationUtils.loadAnimation(this,R.anim.activity_top_in);
        activityBottom = AnimationUtils.loadAnimation(this,R.anim.activity_bottom_out);

        rippleBackground=(RippleBackground)findViewById(R.id.content);
        rippleBackground.startRippleAnimation();
        im_rudder=(ImageView)findViewById(R.id.im_rudder);
        solid_progress = (CircleProgressBar)findViewById(R.id.solid_progress);
        namePk = (TextView) findViewById(R.id.namePk);
        numUpdate= (TextView) findViewById(R.id.numUpdate);

        stopBtn = (TextView) findViewById(R.id.btn_stop);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the scan for MainActivity and shows the interstitial. The scan thread is
                // then ended by the interrupt in onDestroy.
                Intent intent = new Intent(ScanActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
                intAd.show();
                overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right);
            }
        });
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the stop button.
                Intent intent = new Intent(ScanActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
                intAd.show();
                overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right);
            }
        });

        // One checker serves the whole scan and reports each result back to this activity through
        // the UpdateCheckerResult callbacks.
        final UpdateChecker checker = new UpdateChecker(this, this);

        manager = getPackageManager();
        // Flag 0 asks for no optional package details. The loop below needs only applicationInfo,
        // packageName and versionName.
        packs = manager.getInstalledPackages(0);
        // Count the installed non-system apps
        for (PackageInfo pi :packs){
            // This must use the same filter as the scan loop. sizeList is the denominator for the
            // progress bar and sets the rotation length.
            if (pi != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ) {
                sizeList++;
                Log.e("pkgMgr", "" + sizeList);
            }
        }
        // This must run after counting, because the rotation's repeat count is read from sizeList.
        simulateProgress();
        onScanStarted();

        // The scan runs off the UI thread because it sleeps and blocks on the semaphore. Progress
        // goes back to the UI thread through runOnUiThread.
        thread = new Thread() {
            public void run() {
                try {
                    // shutdown is checked once here. A stop that comes after this point does not
                    // leave the loop; only the interrupt from onDestroy does.
                    if (!shutdown) {
                        for (PackageInfo pi : packs) {
                            if (pi != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                String name = pi.applicationInfo.loadLabel(manager).toString();
                                Log.e("pkgMgr", name.length() + "");
                                // Apps with an empty label are skipped without raising num, so
                                // progress reaches 100 only when every counted app has a label.
                                // For example, with 8 counted apps and one of them unlabeled, the
                                // last value is 700 / 8 = 87.
                                if (name != null && name.length() >0) {
                                    // pkName is shared with the callbacks, so it moves to the
                                    // next package only once this package's answer has come.
                                    pkName = pi.packageName;
                                    // Set again before each start, because the same checker object
                                    // is reused for every app.
                                    checker.setSuccessfulChecksRequired(2);
                                    checker.start(pi.versionName, pi.packageName);
                                    // num grows only for an app that the count also included, so
                                    // sizeList is at least 1 whenever the division below runs.
                                    num = num + 1;
                                    // Multiplying before dividing keeps integer precision. For
                                    // example, with num 3 and sizeList 8 this gives 300 / 8 = 37.
                                    final int progress = (100 * num) / sizeList;
                                    // setProgress touches a view, so the call is posted to the UI
                                    // thread. The final local progress carries the value into the
                                    // Runnable.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            solid_progress.setProgress(progress);
                                        }
                                    });
                                    // Sleeping paces the scan, and an answer that comes later is
                                    // still waited for.
                                    Thread.sleep(timeScan);
                                    answered.acquire();
                                    Log.e("pkgMgr", pi.packageName);
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt from onDestroy, arriving during either the sleep or the
                    // acquire, lands here and ends the thread.
                    e.printStackTrace();
                }

            }
        };
        thread.start();
    }

    /**
     * The rotation, not the scan thread, decides when the scan screen closes. It runs sizeList/2 +
     * 1 times at 2 * timeScan ms each, which always outlasts the thread's sizeList sleeps. For
     * example, with 10 apps: 6 * 5000 = 30000 ms against 10 * 2500 = 25000 ms. With 7 apps: 4 *
     * 5000 = 20000 ms against 17500 ms.
     */
    private void simulateProgress() {
        final RotateAnimation rotate = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, .5f,RotateAnimation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(timeScan*2);
        rotate.setInterpolator(new LinearInterpolator());
        // The repeat count is the number of extra runs, so sizeList/2 repeats give sizeList/2 + 1
        // turns. With no apps the rudder still turns once, for 5000 ms, and AdsActivity receives
        // an empty list.
        rotate.setRepeatCount(sizeList/2);

        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Remove duplicate package names before passing the list on
                hashSet.addAll(updatePk);
                updatePk.clear();
                updatePk.addAll(hashSet);
                Intent intent = new Intent(ScanActivity.this,AdsActivity.class);
                // The cast works because updatePk was created as an ArrayList.
                intent.putStringArrayListExtra("PkListUpdate", (ArrayList<String>) updatePk);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_left);
                // The screen closes here even if the scan thread has not finished. onDestroy then
                // interrupts that thread.
                finish();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        im_rudder.startAnimation(rotate);
    }

    /**
     * Starts an endless swap on iv0: the end of activityBottom starts activityTop, and the end of
     * activityTop starts activityBottom again, for as long as flag is true. Both listeners make
     * iv0 visible as each animation starts, and the first run is started directly here.
     */
    public void onScanStarted(){
        iv0.startAnimation(activityBottom);

        activityTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv0.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (flag) {
                    iv0.startAnimation(activityBottom);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        activityBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv0.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (flag) {
                    iv0.startAnimation(activityTop);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Only sets shutdown and logs how many apps were reached. It does not interrupt the thread.
     */
    public void stopScan() {
        shutdown = true;
        Log.e("Stop ",""+num);
    }

    /**
     * If the package can no longer be found, the lookup fails, icon stays null, and the image view
     * is cleared.
     */
    public void showIcon(String pkgName) {
        Drawable icon = null;
        try {
            icon = getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.icon.setImageDrawable(icon);
    }
    /**
     * All result callbacks show "(num/sizeList) label", for example "(3/8) Maps", for the package
     * in pkName.
     */
    @Override
    public void foundUpdateAndShowIt(String last_version, String url) {
        try {
            // The package info is fetched again from pkName only to get the app label for the
            // status text.
            info = manager.getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both update callbacks add the package to updatePk and raise the count shown as "Update
        // Wait".
        updatePk.add(pkName);
        nUpdate += 1;
        numUpdate.setText("Update Wait : " + nUpdate);
        namePk.setText("("+num+"/"+sizeList+") "+info.applicationInfo.loadLabel(getPackageManager()).toString());
        showIcon(pkName);
        // Releasing one permit lets the scan thread's acquire return, and only after that does the
        // thread set pkName to the next app.
        answered.release();
    }

    @Override
    public void foundUpdateAndDontShowIt(String last_version, String url) {
        try {
            info = manager.getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Handled exactly like foundUpdateAndShowIt.
        updatePk.add(pkName);
        nUpdate += 1;
        numUpdate.setText("Update Wait : " + nUpdate);
        namePk.setText("("+num+"/"+sizeList+") "+info.applicationInfo.loadLabel(getPackageManager()).toString());
        showIcon(pkName);
        answered.release();
    }

    @Override
    public void returnUpToDate(String last_version, String url) {
        try {
            info = manager.getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This outcome, like every other outcome that is not an update, only raises nNoUpdate and
        // leaves updatePk unchanged.
        nNoUpdate += 1;
        namePk.setText("("+num+"/"+sizeList+") "+info.applicationInfo.loadLabel(getPackageManager()).toString());
        showIcon(pkName);
        answered.release();
    }

    @Override
    public void returnMultipleApksPublished() {
        try {
            info = manager.getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        nNoUpdate += 1;
        namePk.setText("("+num+"/"+sizeList+") "+info.applicationInfo.loadLabel(getPackageManager()).toString());
        showIcon(pkName);
        answered.release();
    }

    @Override
    public void returnNetworkError() {
        try {
            info = manager.getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        nNoUpdate += 1;
        namePk.setText("("+num+"/"+sizeList+") "+info.applicationInfo.loadLabel(getPackageManager()).toString());
        showIcon(pkName);
        // A network error ends the scan early and returns to MainActivity. The permit is still
        // released, so a waiting thread can move on until onDestroy interrupts it.
        startActivity(new Intent(ScanActivity.this,MainActivity.class));
        finish();
        Toast.makeText(this,"Network Error!!!" ,Toast.LENGTH_SHORT).show();
        answered.release();
    }

    @Override
    public void returnAppUnpublished() {
        try {
            info = manager.getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        nNoUpdate += 1;
        namePk.setText("("+num+"/"+sizeList+") "+info.applicationInfo.loadLabel(getPackageManager()).toString());
        showIcon(pkName);
        answered.release();
    }

    @Override
    public void returnStoreError() {
        try {
            info = manager.getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        nNoUpdate += 1;
        namePk.setText("("+num+"/"+sizeList+") "+info.applicationInfo.loadLabel(getPackageManager()).toString());
        showIcon(pkName);
        answered.release();
    }

    /**
     * The scan loop ends with the screen, however the screen was closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt wakes the thread from sleep or acquire, and the thread then ends in its
        // catch block.
        thread.interrupt();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, this sets shutdown, opens MainActivity and shows the
        // interstitial, like the two buttons do.
        super.onBackPressed();
        stopScan();
        Intent intent = new Intent(ScanActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
        intAd.show();
        overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right);
    }
}
