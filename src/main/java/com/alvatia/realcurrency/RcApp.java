/*
 * Sets up the application process: the currency database, the ads SDK and an app-open ad that is
 * shown each time the app returns to the foreground. Activity-lifecycle callbacks record the most
 * recently started activity in currentActivity, and the process-lifecycle onStart hands that
 * activity to AppOpenAdManager. The manager keeps at most one loaded ad together with its load
 * time, a loading flag and a showing flag; an ad older than four hours counts as unavailable. Each
 * shown or failed ad is cleared and a new load is started, so an ad is usually ready for the next
 * foreground.
 */
package com.alvatia.realcurrency;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

public final class RcApp extends android.app.Application
        implements android.app.Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /**
     * Last started activity that was not started while an ad was on screen; used as the host for
     * the next app-open ad.
     */
    private Activity currentActivity;
    private AppOpenAdManager appOpenAdManager;

    //Database
    public CurrencyDatabase dataSource;

    public CurrencyDatabase getDataSource() {
        return dataSource;
    }

    public void setDataSource(CurrencyDatabase dataSource) {
        this.dataSource = dataSource;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
     }

    public void onActivityPaused(Activity activity) {
     }

    public void onActivityResumed(Activity activity) {
     }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
     }

    /**
     * Shows an app open ad whenever the app comes to the foreground.
     */
    @Override
    public void onStart(LifecycleOwner owner) {
        // Runs when the whole process moves to the foreground, not per activity, so the ad appears
        // once per return to the app.
        DefaultLifecycleObserver.super.onStart(owner);
        Activity activity = currentActivity;
        // Before any activity has started there is no host, and no ad is shown.
        if (activity != null) {
            appOpenAdManager.showAdIfAvailable(activity);
        }
    }

    public void onStop(LifecycleOwner owner) {
     }

    public void onResume(LifecycleOwner owner) {
     }

    public void onPause(LifecycleOwner owner) {
     }

    public void onDestroy(LifecycleOwner owner) {
    }

    /**
     * While an ad is showing, the ad's own full-screen activity starts; skipping it keeps
     * currentActivity pointing at an app activity.
     */
    public void onActivityStarted(Activity activity) {
        // Remember the started activity unless an ad is on screen.
        if (!appOpenAdManager.isShowingAd()) {
            currentActivity = activity;
        }
    }

    public void onActivityStopped(Activity activity) {
    }


    public static final native String zabdhj();

    @Override
    public void onCreate() {
        super.onCreate();
        System.loadLibrary("native-lib");

        // The database object must exist before getDataSource is used further down.
        setDataSource(new CurrencyDatabase(this));

        registerActivityLifecycleCallbacks(this);


        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, status -> onInitializationComplete(status));

        // Registers this class as observer of the process lifecycle, which delivers the onStart
        // above.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // onActivityStarted and onStart both read this manager, so it is created here in onCreate.
        appOpenAdManager = new AppOpenAdManager();

        CurrencyDatabase dataSource = getDataSource();
        dataSource.openDatabase();

        // A database reported as newly created is discarded and replaced by the copy shipped in
        // the app's assets, then opened again.
        if (dataSource.isNewlyCreated()) {
            dataSource.deleteDatabase();
            try {
                dataSource.copyDatabaseFromAssets();
            } catch (IOException e) {
                // A failed copy is only logged; the database is still reopened afterwards.
                e.printStackTrace();
            }
            dataSource.openDatabase();
        }
    }

    private static void onInitializationComplete(InitializationStatus it) {
    }

    /**
     * Interface definition for a callback to be invoked when an app
     * open ad is complete.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }


    /**
     * Inner class that loads and shows app open ads.
     */
    final class AppOpenAdManager {
        /**
         * The single cached ad; null after it has been shown or has failed to show.
         */
        private AppOpenAd appOpenAd;
        private boolean isLoadingAd;
        private boolean isShowingAd;
        /**
         * Wall-clock milliseconds of the last successful load; stays 0 until then.
         */
        private long loadTime;

        /**
         * Checks whether the ad was loaded less than n hours ago.
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            // Example: loaded three hours ago gives 10,800,000 ms, below 4 × 3,600,000 =
            // 14,400,000, so true.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000L;
            return dateDifference < numMilliSecondsPerHour * numHours;
        }

        private boolean isAdAvailable() {
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4L);
        }

        public boolean isShowingAd() {
            return isShowingAd;
        }

        /**
         * The two guards keep a second request from starting while one is in flight or while a
         * fresh ad is already cached.
         */
        public void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (!isLoadingAd && !isAdAvailable()) {
                isLoadingAd = true;
                AdRequest request = (new AdRequest.Builder()).build();

                AppOpenAd.load(
                        context,
                        context.getString(R.string.app_open_id),
                        request,
                        1,
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Clearing the flag on failure lets the next loadAd call retry.
                                isLoadingAd = false;
                                Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
                            }

                            @Override
                            public void onAdLoaded(AppOpenAd ad) {
                                appOpenAd = ad;
                                isLoadingAd = false;
                                // Stamps the load time used by the four-hour freshness check.
                                loadTime = (new Date()).getTime();
                                Log.d("AppOpenAdManager", "onAdLoaded.");
                            }
                        }
                );
            }
        }

        public void setShowingAd(boolean showingAd) {
            isShowingAd = showingAd;
        }

        /**
         * Shows the ad if one isn't already showing.
         */
        public void showAdIfAvailable(Activity activity) {
            // Called from onStart, where nothing needs to run after the ad, so a listener that
            // does nothing is passed.
            showAdIfAvailable(activity, new NoOpCompleteListener());
        }

        /**
         * The listener is called at once when no ad is ready, or after the ad closes or fails to
         * show; it is not called when an ad is already on screen.
         */
        public void showAdIfAvailable(final Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (this.isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
            } else {
                // If the app open ad is not available yet, invoke the callback then load the ad.
                if (!this.isAdAvailable()) {
                    Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                    onShowAdCompleteListener.onShowAdComplete();
                    // Loads with the current activity so an ad is ready for the next foreground.
                    this.loadAd(activity);
                } else {
                    Log.d("AppOpenAdManager", "Will show ad.");

                    AppOpenAd currentAd = this.appOpenAd;

                    Objects.requireNonNull(currentAd);
                    currentAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        /**
                         * Called when fullscreen content is dismissed.
                         */
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // Dismissal clears the showing flag, which lets onActivityStarted
                            // track activities again.
                            setShowingAd(false);
                            Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        /**
                         * Called when fullscreen content failed to show.
                         */
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            setShowingAd(false);
                            Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        /**
                         * Called when fullscreen content is shown.
                         */
                        public void onAdShowedFullScreenContent() {
                            Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                        }

                    });

                    // Marked as showing before show is called, so the ad activity's start is not
                    // recorded as currentActivity.
                    this.isShowingAd = true;
                    AppOpenAd ad = Objects.requireNonNull(this.appOpenAd);
                    ad.show(activity);
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
    public static final RcApp.Companion Companion = new RcApp.Companion(null);
}
