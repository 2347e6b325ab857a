/*
 * Loads a banner into a given AdView using the banner_id unit, and loads an interstitial using the
 * interstitial_id unit. The interstitial's load callback stores the ad in the one instance field
 * or clears that field. Callers poll getInterstitial, which gives null until the asynchronous load
 * succeeds and again after a failed load.
 */
package rates;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.alvatia.realcurrency.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The banner and the interstitial that StartActivity shows.
 */
public class AdHelper {
    /**
     * This is written only from the load callback. Each loadAds call replaces it when the load
     * succeeds and sets it to null when the load fails.
     */
    private InterstitialAd interstitial;

    public static void initBanner(AdView adView) {
        adView.setAdUnitId(adView.getContext().getString(R.string.banner_id));
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads an interstitial and keeps it once it has loaded.
     */
    public void loadAds(Activity activity) {
        InterstitialAd.load(activity, activity.getString(R.string.interstitial_id),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitial = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        interstitial = null;
                    }
                });
    }

    /**
     * The loaded interstitial, or null.
     */
    public InterstitialAd getInterstitial() {
        return interstitial;
    }
}
