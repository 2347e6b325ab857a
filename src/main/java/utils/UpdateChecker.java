package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvatia.realcurrency.StartActivity;

/**
 * Decides whether the background update may run: at most once an hour, and only when online.
 */
public class UpdateChecker {
    private static final long UPDATE_INTERVAL = 3600000L;

    /**
     * True when the network is connected and the last background update is at least an hour old.
     * The time of the update that is then allowed is recorded under "LAST_UPDATE".
     */
    public static boolean canUpdate(Context context) {
        if (!StartActivity.isNetworkConnected(context)) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis();
        if (now - prefs.getLong("LAST_UPDATE", 0L) < UPDATE_INTERVAL) {
            return false;
        }
        prefs.edit().putLong("LAST_UPDATE", now).apply();
        return true;
    }
}
