package rates;

import android.app.Activity;

import com.google.firebase.FirebaseApp;

/**
 * Setup that StartActivity runs before the messaging library is used.
 */
public class AppSetup {
    /**
     * Initializes the default FirebaseApp, which FirebaseMessaging.getInstance() needs.
     */
    public static void init(Activity activity) {
        FirebaseApp.initializeApp(activity.getApplicationContext());
    }
}
