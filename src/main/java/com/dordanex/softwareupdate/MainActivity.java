/*
 * Runs the app's home screen. It shows how many apps are installed, split into user and system
 * apps, and it opens other screens from buttons and a navigation drawer. onCreate sets things up
 * in this order: crash reporting, drawer, banner and interstitial ads, animations, app counts, the
 * launch counter for the rating prompt, the gift-box ad and a recurring background job. The
 * gift-box icon behaves according to checkGiftAds, which the second banner's load callback sets.
 * The pulsing-border runnable lives on the handler that onDestroy empties. The launcher badge
 * count is cleared on pause, stop and destroy.
 */
package com.dordanex.softwareupdate;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dordanex.softwareupdate.navigation.DrawerCallbacks;
import com.dordanex.softwareupdate.navigation.NavigationDrawerFragment;
import com.dordanex.softwareupdate.ratingstar.FiveStarsDialog;
import com.skyfishjy.library.RippleBackground;
import com.dordanex.softwareupdate.service.MyService;
import com.dordanex.softwareupdate.utils.PersistentUser;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends Activity implements DrawerCallbacks {

    /**
     * Static, so it outlives this instance and is seen by every MainActivity created in the same
     * process. It is set only after a successful commit and cleared when the rating dialog is
     * shown. launchCount is static too, so an instance that skips the read still has the count.
     */
    public static boolean valueOfLaunchCountModified;

    /**
     * Assigned only in the launch-count branch of onCreate, so it stays null in a process where
     * that branch has not run yet.
     */
    public static SharedPreferences preferences;
    public static boolean checkStartBadger;
    ImageView homeCenter;
    ImageView home_cicle_border;
    TextView show_application, appList, symList, nameDev;
    PackageManager manager;
    List<ApplicationInfo> packages;
    List<PackageInfo> packs;
    List<String> listPk = new ArrayList<String>();
    int sizeList;
    static int launchCount;
    Context mContext;
    Handler handler;
    RelativeLayout ins_btn, sys_btn, rl_scan;
    RippleBackground rippleBackground;
    private Toolbar mToolbar;
    private NavigationDrawerFragment mNavigationNavDrawerFragment;
    /**
     * Stays false until the adsView banner reports loaded. It decides whether tapping the gift
     * icon reveals the gift layout or shows the interstitial instead.
     */
    boolean checkGiftAds = false;
    AdRequest adRequest;
    RelativeLayout giftAdsLayout;
    TextView giftBoxExit;
    /**
     * rope drives the endless wobble on the gift icon; ropeGift holds the most recent animation
     * played on the gift layout, so the click handler can stop it before starting another.
     */
    YoYo.YoYoString rope, ropeGift;
    AdView adsView;
    InterstitialAd intAd;
    FirebaseJobDispatcher dispatcher;
    Job myJob;
    String dateAds;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is registered first, before any layout or view work in this method.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        mContext = this;

        /*/--- set toolbar-----*/
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mNavigationNavDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        // Needs the drawer layout and toolbar from the inflated layout, so it must come after
        // setContentView.
        mNavigationNavDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);

        MobileAds.initialize(this, getResources().getString(R.string.id_ads_mobile));
        dateAds = new SimpleDateFormat("yyyy").format(new Date());
        // The birthday is the current year minus 14; GregorianCalendar months are zero-based, so
        // month 1 gives 1 February. If the year is Y, the birthday is 1 February of Y-14. The same
        // request is also tagged for child-directed treatment and reused by every ad load below.
        adRequest = new AdRequest.Builder().setBirthday(new GregorianCalendar(Integer.parseInt(dateAds) - 14, 1, 1).getTime()).tagForChildDirectedTreatment(true).build();
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
        // The banner is made visible only from this callback, once an ad has actually loaded.
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_ads);
            }
        });
        intAd = new InterstitialAd(this);
        intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
        // Loaded up front so it can be shown when the gift icon is tapped before the gift banner
        // has loaded.
        intAd.loadAd(adRequest);

        rippleBackground = (RippleBackground) findViewById(R.id.content);
        rippleBackground.startRippleAnimation();

        nameDev = (TextView) findViewById(R.id.name_dev);
        nameDev.setText("Developer by ExampleDev");

        homeCenter = (ImageView) findViewById(R.id.home_center);
        // keep the center icon rotating
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);
        homeCenter.startAnimation(animation); //to start animation

        home_cicle_border = (ImageView) findViewById(R.id.home_cicle_border);

        show_application = (TextView) findViewById(R.id.show_application);
        appList = (TextView) findViewById(R.id.app_list);
        symList = (TextView) findViewById(R.id.sym_list);

        rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
        rl_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ScanActivity.class);
                startActivity(i);
                // Finishing here takes the home screen off the back stack, so back from the scan
                // screen does not return to it.
                finish();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        ins_btn = (RelativeLayout) findViewById(R.id.ins_btn);
        ins_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ListApplicationActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        sys_btn = (RelativeLayout) findViewById(R.id.sys_btn);
        sys_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two buttons, this one does not finish, so back from the system
                // list returns to this screen.
                Intent intent = new Intent(mContext, ListSystemActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        animateCircle();
        // count all installed applications
        manager = this.getPackageManager();
        // Counts every installed application, system ones included; this total is the base for the
        // system figure below.
        packages = manager.getInstalledApplications(PackageManager.GET_META_DATA);
        sizeList = packages.size();
        show_application.setText("" + sizeList);

        // collect labelled, non-system packages
        packs = manager.getInstalledPackages(0);

        for (PackageInfo pinfo : packs) {
            if (pinfo != null) {
                // A clear FLAG_SYSTEM bit marks a package as user-installed.
                if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    CharSequence label = pinfo.applicationInfo.loadLabel(manager);
                    Log.e("pkgMgr", "" + label.length());
                    // Only user packages with a non-empty label are added to listPk.
                    if (label != null && label.toString().length() > 0) {
                        listPk.add(pinfo.packageName);
                        Log.e("pkgMgr", "" + pinfo.packageName);
                    }
                }
            }
        }
        appList.setText(listPk.size() + " App");
        // The system figure is derived rather than counted: with 120 installed and 35 in listPk it
        // shows 85. Any user package skipped for an empty label also falls into this figure.
        symList.setText((sizeList - listPk.size()) + " App");

        // Once the user has rated, both the counter and the prompt are skipped.
        if (!PersistentUser.isRating(mContext)) {

            // The count is read and bumped only on the first creation in a process, or on the
            // first creation after the dialog was shown. Recreations in between reuse the static
            // value and are not counted.
            if (!valueOfLaunchCountModified) {
                // retrieve data
                preferences = getPreferences(MODE_PRIVATE);
                launchCount = preferences.getInt("launchCount", 0);

                // The pre-increment stores the new count. commit writes synchronously and returns
                // false on failure, in which case the flag stays false, the dialog below is
                // skipped and the next creation re-reads the old stored value.
                if (preferences.edit().putInt("launchCount", ++launchCount).commit()) {
                    valueOfLaunchCountModified = true;
                }
                Log.e("launchCount", launchCount + "-" + valueOfLaunchCountModified);
            }
            // Worked example: a stored 2 becomes 3, and 3 % 3 == 0, so the dialog shows; launches
            // 1, 2, 4 and 5 do not show it.
            if (launchCount % 3 == 0) {
                // Because it needs the flag, the dialog appears only on the creation that actually
                // bumped the count, not on a later recreation holding the same multiple of 3.
                if (valueOfLaunchCountModified) {
                    valueOfLaunchCountModified = false;
                    ShowDialog();
                    Log.e("launchCountFinish", launchCount + "-" + valueOfLaunchCountModified);
                }
            }
        }
        loadAdsGiftBox();
        setStartBadger();
    }

    public void setStartBadger() {
        // GooglePlayDriver schedules through Google Play services.
        dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));

        myJob = dispatcher.newJobBuilder()
                // the JobService that will be called
                .setService(MyService.class)
                // uniquely identifies the job
                .setTag("MyServiceSoftwareUpdateExampleDev")
                // recurring job
                .setRecurring(true)
                // replace any job with the same tag
                .setReplaceCurrent(true)
                .setLifetime(Lifetime.FOREVER)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                // run once an hour
                .setTrigger(Trigger.executionWindow(60 * 60, 60 * 60))
                .build();

        // mustSchedule throws if scheduling fails, instead of returning a result code.
        dispatcher.mustSchedule(myJob);
    }

    /**
     * Fades the border between about 0.2 and 1 in steps of 0.05 every 80 ms. One direction takes
     * about 16 steps, roughly 1.3 s. The runnable reposts itself until onDestroy removes it.
     */
    private void animateCircle() {
        handler = new Handler();
        Runnable r = new Runnable() {
            boolean flag = false;
            // flag and alpha are fields of the runnable, so their values carry over from one post
            // to the next. The fade starts at 0.5 and first moves downward.
            float alpha = 0.5f;

            public void run() {
                home_cicle_border.setAlpha(alpha);
                // The bounds are checked after setAlpha, so the applied value runs a step past
                // each bound, down to about 0.15 and up to just over 1, before it turns.
                if (alpha < 0.2f) {
                    flag = true;
                }
                if (alpha > 1) {
                    flag = false;
                }
                if (flag) {
                    alpha += 0.05f;
                } else {
                    alpha -= 0.05f;
                }
                handler.postDelayed(this, 80);
            }
        };
        // The same handler is emptied in onDestroy, which stops the self-reposting loop.
        handler.postDelayed(r, 80);
    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Positions follow the drawer's item order. Any other position does nothing, and cases 2
        // and 3 leave the drawer open.
        switch (position) {
            case 0:
                startActivity(new Intent(mContext, ListApplicationActivity.class));
                finish();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                mNavigationNavDrawerFragment.closeDrawer();
                break;
            case 1:
                startActivity(new Intent(mContext, ListSystemActivity.class));
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                mNavigationNavDrawerFragment.closeDrawer();
                break;
            case 2:
                // Opens the system device-info settings screen in a new task.
                startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 3:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Your subject here");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Your body here");
                startActivity(Intent.createChooser(shareIntent, "Share using"));
                break;
            case 4:
                startActivity(new Intent(this, FeedbackActivity.class));
                mNavigationNavDrawerFragment.closeDrawer();
                break;
            case 5:
                startActivity(new Intent(this, UserAgreementActivity.class));
                mNavigationNavDrawerFragment.closeDrawer();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // shut.
        if (mNavigationNavDrawerFragment.isDrawerOpen()) {
            mNavigationNavDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public void ShowDialog() {
        // The support email from resources is passed to the dialog along with this activity.
        FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this, getText(R.string.feedback_support_email).toString());
        fiveStarsDialog
                .setTitle("Rate your experience")
                .setRateText("How would you rate our app?")
                .setForceMode(false)
                .setUpperBound(4)
                .showAfter(0);
    }

    /**
     * Reuses the shared adRequest. Its load callback is the only place checkGiftAds becomes true.
     */
    public void loadNativeAds() {
        adsView = (AdView) findViewById(R.id.adsView);
        adsView.loadAd(adRequest);
        adsView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                checkGiftAds = true;
                adsView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void loadAdsGiftBox() {
        loadNativeAds();
        // for gift box
        giftAdsLayout = (RelativeLayout) findViewById(R.id.gift_ads_layout);
        // Played straight away, this flips the gift layout out and sets it to GONE at the end, so
        // the gift area starts hidden until the icon is tapped.
        ropeGift = YoYo.with(Techniques.FlipOutX).duration(1000).pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                giftAdsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).playOn(giftAdsLayout);
        ImageView imgAdsGiftBox = (ImageView) findViewById(R.id.icon_tab);
        imgAdsGiftBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the gift banner has loaded, the gift layout zooms in with the exit control;
                // otherwise the interstitial loaded in onCreate is shown.
                if (checkGiftAds) {
                    // The previous animation on the gift layout is stopped first, so it does not
                    // keep running alongside the new one.
                    ropeGift.stop();
                    ropeGift = YoYo.with(Techniques.ZoomInDown).duration(1000).pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            giftAdsLayout.setVisibility(View.VISIBLE);
                            // giftBoxExit is assigned further down in this method, but the click
                            // can only happen after the method returns, so it is set by then.
                            giftBoxExit.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    }).playOn(giftAdsLayout);
                } else {
                    intAd.show();
                }

            }
        });
        rope = YoYo.with(Techniques.Tada).duration(2000).repeat(YoYo.INFINITE).pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT).interpolate(new AccelerateDecelerateInterpolator()).playOn(imgAdsGiftBox);
        // for icon gift exit
        giftBoxExit = (TextView) findViewById(R.id.icon_gift_exit);
        // Hidden until the gift layout is revealed by a tap on the icon.
        giftBoxExit.setVisibility(View.GONE);
        giftBoxExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooms the layout out and hides it at the end. checkGiftAds stays true, so the
                // next tap on the icon reveals it again.
                ropeGift = YoYo.with(Techniques.ZoomOutUp).duration(1000).pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        giftAdsLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(giftAdsLayout);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The launcher badge count is cleared whenever this screen leaves the foreground.
        ShortcutBadger.removeCount(MainActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ShortcutBadger.removeCount(MainActivity.this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShortcutBadger.removeCount(MainActivity.this);
        // Removing every callback and message stops the border runnable from reposting and
        // touching views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
