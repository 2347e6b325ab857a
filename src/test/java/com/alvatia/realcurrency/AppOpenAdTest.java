/*
 * Counts AppOpenAdManager log lines to check that every return to the foreground requests an app
 * open ad, even after the previous request failed with no fill.
 */
package com.alvatia.realcurrency;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class AppOpenAdTest extends AppTestBase {
    private static long logged(String message) {
        return ShadowLog.getLogsForTag("AppOpenAdManager").stream().filter(l -> l.msg.equals(message)).count();
    }

    /** Coming to the foreground asks for an app open ad, again after a failed load. */
    @Test
    public void foregroundAsksForAd() {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        // The counts are taken after the first start, so each round compares only the increase
        // since then.
        long asked = logged("The app open ad is not ready yet.");
        long failed = logged("onAdFailedToLoad: No fill.");
        for (int round = 1; round <= 2; round++) {
            c.pause().stop();
            // Advances the looper by more than 700 ms while the activity is stopped, before the
            // activity comes back.
            ShadowLooper.idleMainLooper(701, TimeUnit.MILLISECONDS);
            c.restart().resume();
            idle();
            assertEquals(asked + round, logged("The app open ad is not ready yet."));
            assertEquals(failed + round, logged("onAdFailedToLoad: No fill."));
        }
    }
}
