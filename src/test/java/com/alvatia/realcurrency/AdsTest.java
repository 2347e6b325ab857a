/*
 * Checks how StartActivity's drawer navigation waits for an interstitial. With no ad, the section
 * changes at once. With a test ad injected through fillNextLoad, the ad is shown and the fragment
 * swap is delayed by exactly 300 ms of main looper time.
 */
package com.alvatia.realcurrency;

import static org.junit.Assert.*;

import android.app.Activity;

import app.rates.NbRatesFragment;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class AdsTest extends AppTestBase {
    /**
     * A stub whose show only counts calls, so the test can see whether the activity showed the ad
     * without any full-screen content.
     */
    private static class TestAd extends InterstitialAd {
        int shown;

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        }

        public void show(Activity activity) {
            shown++;
        }
    }

    private static Object nb(StartActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag(NbRatesFragment.FRAGMENT_TAG);
    }

    /** With no interstitial (no fill) a drawer item switches at once. */
    @Test
    public void noInterstitialSwitchesAtOnce() {
        StartActivity a = startActivity();
        select(a, R.id.nat_bank);
        assertNotNull(nb(a));
    }

    /** A loaded interstitial is shown and the switch follows 300 ms later; not for privacy. */
    @Test
    public void interstitialBeforeSwitch() {
        TestAd ad = new TestAd();
        InterstitialAd.fillNextLoad(ad);
        StartActivity a = startActivity();
        select(a, R.id.privacy);
        assertEquals(0, ad.shown);
        select(a, R.id.nat_bank);
        assertEquals(1, ad.shown);
        // Advancing 299 ms must leave the swap pending, and one more millisecond must run it;
        // together these fix the delay at 300 ms.
        ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS);
        assertNull(nb(a));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertNotNull(nb(a));
    }
}
