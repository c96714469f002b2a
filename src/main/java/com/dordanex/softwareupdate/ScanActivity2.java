/*
 * Runs the same update scan as ScanActivity, with 2000 ms per app instead of 2500 and a simpler
 * screen. The installed apps without the system flag are counted into sizeList, a rudder rotation
 * sized by that count is started, and a background thread passes each app to UpdateChecker,
 * waiting on the answered semaphore before moving on. The callbacks record updates in updatePk,
 * show the package name rather than the label, and release the semaphore. When the rotation ends,
 * the deduplicated list goes to AdsActivity. The stop button, the back button and a network error
 * only finish this screen and do not start MainActivity.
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
import com.skyfishjy.library.RippleBackground;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ScanActivity2 extends Activity implements UpdateCheckerResult {

    private AdView adView;
    private AdRequest adRequest;
    /**
     * Loaded in onCreate and shown right after finish when the user stops or goes back.
     */
    private InterstitialAd intAd;

    PackageManager manager ;
    PackageInfo info ;
    List<PackageInfo> packs;
    /**
     * Packages reported as having an update, filled by the two update callbacks and handed on when
     * the rotation ends.
     */
    List<String> updatePk = new ArrayList<>();
    /**
     * Used only to deduplicate updatePk at the end, which also loses the list's order.
     */
    HashSet<String> hashSet = new HashSet<>();
    List<ApplicationInfo> packages;
    /**
     * While true, the iv1 and iv2 animations keep starting each other.
     */
    private boolean flag = true;
    /**
     * Apps passed to the checker so far. The scan thread raises it and the callbacks show it.
     */
    int num = 0;
    /**
     * Number of non-system apps, counted once in onCreate and used for progress and for the
     * rotation length.
     */
    int sizeList = 0;
    private CircleProgressBar solid_progress;
    ImageButton ib_back;
    TextView stopBtn;
    ImageView icon;
    TextView namePk,numUpdate;
    Animation botUp,topDown;
    Thread thread;
    /** Released by each answer of the checker; the scan loop takes it before moving on. */
    Semaphore answered = new Semaphore(0);
    /**
     * pkName is the package currently being checked, and the callbacks read it because they get no
     * package argument. dateAds is the current year as text.
     */
    String pkName;String dateAds;
    ImageView iv1,iv2;

    int nUpdate=0,nNoUpdate=0;
    boolean shutdown = true;
    RippleBackground rippleBackground;
    private ImageView  im_rudder;
    /**
     * Milliseconds the loop sleeps per app, and half of one rudder turn.
     */
    int timeScan =2000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);

        MobileAds.initialize(this, getResources().getString(R.string.id_ads_mobile));
        dateAds = new SimpleDateFormat("yyyy").format(new Date());
        // The birthday is set to the current year minus 14, on month index 1 counted from zero.
        // The request is child-directed and is shared by the banner and the interstitial.
        adRequest = new AdRequest.Builder().setBirthday(new GregorianCalendar(Integer.parseInt(dateAds)-14,1,1).getTime()).tagForChildDirectedTreatment(true).build();
        adView = (AdView) findViewById(R.id.adsView);
        adView.loadAd(adRequest);
        // On load the banner is only made visible; no slide animation runs here.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        intAd = new InterstitialAd(this);
        intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
        intAd.loadAd(adRequest);

        icon = (ImageView) findViewById(R.id.icon_app);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);

        botUp = AnimationUtils.loadAnimation(this,R.anim.bot_up);
        topDown = AnimationUtils.loadAnimation(this,R.anim.top_down);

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
                // finish alone returns to the activity below this one in the task, and the
                // interstitial is shown after that.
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
                finish();
                intAd.show();
                overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right);
            }
        });

        // A single checker is reused for every app, and its results arrive through this activity's
        // UpdateCheckerResult methods.
        final UpdateChecker checker = new UpdateChecker(this, this);

        manager = getPackageManager();
        // Flag 0 requests no optional details; the scan needs only applicationInfo, packageName
        // and versionName.
        packs = manager.getInstalledPackages(0);
        // Count the installed non-system apps
        for (PackageInfo pi :packs){
            // This must match the scan loop's filter, since sizeList is the progress denominator
            // and sets the rotation length.
            if (pi != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ) {
                sizeList++;
                Log.e("pkgMgr", "" + sizeList);
            }
        }
        // The rotation reads sizeList, so it has to start after counting.
        simulateProgress();
        onScanStarted();

        // The loop stops only when every app has been handled or when onDestroy interrupts it.
        thread = new Thread() {
            public void run() {
                try {
                    for (PackageInfo pi : packs) {
                        if (pi != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            String name = pi.applicationInfo.loadLabel(manager).toString();
                            Log.e("pkgMgr", name.length() + "");
                            // Apps with an empty label are skipped and do not raise num, so
                            // progress stays under 100 if any counted app lacks a label. For
                            // example, with 12 counted apps and one of them unlabeled, the final
                            // value is 1100 / 12 = 91.
                            if (name != null && name.length() > 0) {
                                pkName = pi.packageName;
                                checker.setSuccessfulChecksRequired(2);
                                checker.start(pi.versionName, pi.packageName);
                                // num is raised only for apps that the count included, so sizeList
                                // is at least 1 whenever the division below runs.
                                num = num + 1;
                                // Multiplying first keeps integer precision. For example, with num
                                // 5 and sizeList 12 this gives 500 / 12 = 41.
                                final int progress = (100 * num) / sizeList;
                                // The progress bar is a view, so the update is posted to the UI
                                // thread, with the value captured in a final local.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        solid_progress.setProgress(progress);
                                    }
                                });
                                // After the wait, the loop also waits for the checker's report, so
                                // pkName is replaced by the next package only once it has come.
                                Thread.sleep(timeScan);
                                answered.acquire();
                                Log.e("pkgMgr", pi.packageName);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Reached when onDestroy interrupts the sleep or the acquire, and the thread
                    // then ends.
                    e.printStackTrace();
                }

            }
        };
        thread.start();
    }

    /**
     * Closing the screen is tied to the rotation, which runs sizeList/2 + 1 times at 2 * timeScan
     * ms each. For example, with 10 apps: 6 * 4000 = 24000 ms against the thread's 10 * 2000 =
     * 20000 ms.
     */
    private void simulateProgress() {
        final RotateAnimation rotate = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, .5f,RotateAnimation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(timeScan*2);
        rotate.setInterpolator(new LinearInterpolator());
        // Repeats are counted in addition to the first run. With sizeList 0 the rudder turns once,
        // for 4000 ms, and AdsActivity receives an empty list.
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
                Intent intent = new Intent(ScanActivity2.this,AdsActivity.class);
                // The cast holds because updatePk was built as an ArrayList.
                intent.putStringArrayListExtra("PkListUpdate", (ArrayList<String>) updatePk);
                startActivity(intent);
                // The screen can close while the thread is still scanning; onDestroy then
                // interrupts it.
                finish();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        im_rudder.startAnimation(rotate);
    }

    /**
     * Alternates two images. botUp on iv1 is followed by topDown on iv2 and then back again, for
     * as long as flag is true. Each animation shows its own image and hides the other as it
     * starts, so only one of the two is visible at a time.
     */
    public void onScanStarted(){
        iv1.startAnimation(botUp);

        topDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv2.setVisibility(View.VISIBLE);
                iv1.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (flag) {
                    iv1.startAnimation(botUp);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        botUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (flag) {
                    iv2.startAnimation(topDown);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The scan loop ends with the screen, however the screen was closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt wakes the thread from sleep or acquire, so it ends through its catch
        // block.
        thread.interrupt();
    }

    public void stopScan() {
        shutdown = false;
        Log.e("Stop ",""+num);
    }

    /**
     * When the package cannot be found, icon stays null and the image view is cleared.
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
    @Override
    public void foundUpdateAndShowIt(String last_version, String url) {
        // pkName is safe to read here, because the scan thread does not move it to the next app
        // until the release below lets its acquire return.
        updatePk.add(pkName);
        nUpdate += 1;
        numUpdate.setText("Update Wait : " + nUpdate);
        // Shows the package name rather than the app label, in the form "(num/sizeList) package".
        namePk.setText("("+num+"/"+sizeList+") "+pkName);
        showIcon(pkName);
        // Releasing one permit lets the waiting scan thread continue to the next app.
        answered.release();
    }

    @Override
    public void foundUpdateAndDontShowIt(String last_version, String url) {
        // Same handling as foundUpdateAndShowIt.
        updatePk.add(pkName);
        nUpdate += 1;
        numUpdate.setText("Update Wait : " + nUpdate);
        namePk.setText("("+num+"/"+sizeList+") "+pkName);
        showIcon(pkName);
        answered.release();
    }

    @Override
    public void returnUpToDate(String last_version, String url) {
        // Outcomes that are not updates only raise nNoUpdate and refresh the text and icon.
        nNoUpdate += 1;
        namePk.setText("("+num+"/"+sizeList+") "+pkName);
        showIcon(pkName);
        answered.release();
    }

    @Override
    public void returnMultipleApksPublished() {
        nNoUpdate += 1;
        namePk.setText("("+num+"/"+sizeList+") "+pkName);
        showIcon(pkName);
        answered.release();
    }

    @Override
    public void returnNetworkError() {
        nNoUpdate += 1;
        namePk.setText("("+num+"/"+sizeList+") "+pkName);
        showIcon(pkName);
        // Finishing ends the scan screen. The permit is released afterwards so a waiting thread
        // can move on until onDestroy interrupts it.
        finish();
        Toast.makeText(this,"Network Error!!!" ,Toast.LENGTH_SHORT).show();
        answered.release();
    }

    @Override
    public void returnAppUnpublished() {
        nNoUpdate += 1;
        namePk.setText("("+num+"/"+sizeList+") "+pkName);
        showIcon(pkName);
        answered.release();
    }

    @Override
    public void returnStoreError() {
        nNoUpdate += 1;
        namePk.setText("("+num+"/"+sizeList+") "+pkName);
        showIcon(pkName);
        answered.release();
    }
}
