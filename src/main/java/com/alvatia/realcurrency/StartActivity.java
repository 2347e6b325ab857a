/*
 * Hosts the main screen: a toolbar and navigation drawer whose menu picks the rates view, a
 * floating button that refreshes rates in the background, and banner and interstitial ads. Rate
 * text is read from files in the data directory into the static strings. refreshData reloads them
 * and pushes them to the rate fragment and any national bank list. It runs on each resume, on each
 * broadcast the receiver gets while resumed, and after a refresh. The selected menu id links the
 * drawer, the refresh button and the saved instance state. Location permission is requested at
 * startup, and the last known location is kept once it is granted.
 */
package com.alvatia.realcurrency;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import rates.AdHelper;
import rates.AppSetup;
import app.rates.DisclaimerDialog;
import app.rates.NbRatesFragment;
import rates.NotifyFragment;
import app.rates.RatesPagerAdapter;
import loaders.BankRatesLoader;
import loaders.BlackMarketRatesLoader;
import loaders.NatBankRatesLoader;
import storage.RateFiles;

import com.alvatia.realcurrency.services.MessageService;
import com.alvatia.realcurrency.services.UpdateService;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class StartActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Created in onCreate; it supplies the interstitial shown before drawer navigation, and a null
     * interstitial is treated as none ready.
     */
    private AdHelper adHelper;
    /**
     * Matched in onRequestPermissionsResult; a final int with a constant initializer is a constant
     * expression, so it can serve as a case label there.
     */
    private final int permissionRequestCode = 978;
    private GoogleApiClient apiClient;
    private Location lastLocation;
    /**
     * Menu id of the current rates view. RefreshTask uses it to choose which loaders run, and it
     * is saved under SELECTION across recreation.
     */
    private int selection;
    /**
     * Looked up from the layout in onCreate; refreshData and the black market and banks menu case
     * both update it.
     */
    private RateFragment rateFragment;
    /**
     * Raw rate text last read by loadRates, public and static so it can be read without an
     * activity instance; each string stays empty until its file exists.
     */
    public static String blackRates = "";
    public static String fxRates = "";
    public static String bankRates = "";
    public static String natBankRates = "";
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set in onCreate before any file is read; loadRates joins it with fixed file names.
     */
    private String dataDir = "";
    private FloatingActionButton fab;
    private RotateAnimation spinAnimation;

    public StartActivity() {
    }

    /**
     * Maps a stored LANG of 1 to Russian, 2 to Ukrainian, and 0 or any other value to English,
     * then sets that as the default locale and on the resources. With no LANG key the system
     * locale is left alone. The index matches the list position saved by LanguageDialogFragment.
     */
    private void applyLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (prefs.contains("LANG")) {
            int lId = prefs.getInt("LANG", 0);
            Locale locale;
            Configuration config;
            switch (lId) {
                case 1:
                    locale = new Locale("ru");
                    break;
                case 2:
                    locale = new Locale("uk");
                    break;
                case 0:
                default:
                    locale = new Locale("en");
                    break;
            }
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    /**
     * Returns true only when a connectivity manager exists and its active network reports
     * CONNECTED; with no active network at all it returns false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo netInfo = connManager.getActiveNetworkInfo();
            result = netInfo != null
                    && netInfo.getState() == NetworkInfo.State.CONNECTED;
        }
        return result;
    }

    /**
     * Builds a plain text share made of the formatted black market rates, a blank line, and the
     * app's store page address.
     */
    private Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, RatesPagerAdapter.formatRates(StartActivity.this,
                blackRates) + "\n\nhttps://play.google.com/store/apps/details?id=com.alvatia.realcurrency");
        return intent;
    }

    /**
     * 1800 degrees is five full turns, so over 5000 ms the button spins one turn per second,
     * linearly and endlessly, until it is cancelled.
     */
    private void initSpinAnimation() {
        int degree = 1800;
        spinAnimation = new RotateAnimation(0, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(this, android.R.anim.linear_interpolator);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setFillAfter(true);
        spinAnimation.setDuration(5000);
    }

    /**
     * Each file is read only if present, so a missing file leaves the previous string unchanged.
     * Bank rates are also imported into the app's rate store.
     */
    private void loadRates(){
        if(RateFiles.exists(dataDir+"/black_rates.txt")){
            blackRates = RateFiles.read(dataDir+"/black_rates.txt");
        }
        if(RateFiles.exists(dataDir+"/b_rates.txt")){
            bankRates = RateFiles.read(dataDir+"/b_rates.txt");
            getRateStore().importRates(bankRates);
        }
        if(RateFiles.exists(dataDir+"/fx_rates.txt")){
            fxRates = RateFiles.read(dataDir+"/fx_rates.txt");
        }
        if(RateFiles.exists(dataDir+"/n_rates.txt")){
            natBankRates = RateFiles.read(dataDir+"/n_rates.txt");
        }
    }

    /**
     * Builds a client for location services only; onConnected runs once apiClient.connect
     * succeeds.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Asks the fused provider for the last location only while fine permission is held; a null
        // result keeps any earlier or restored location.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.getFusedLocationProviderClient(this)
                    .getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location loc) {
                            if (loc != null) {
                                lastLocation = loc;
                            }
                        }
                    });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * If fine location is missing, requests both location permissions, first showing an
     * explanatory dialog when the system says a rationale is due; that dialog's OK button sends
     * the request. If fine location is already held, builds and connects the location client. The
     * permission result calls this method again, so a grant reaches the connect branch.
     */
    public void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showMessageDialog(R.string.request_permission, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(StartActivity.this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                permissionRequestCode
                        );
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        permissionRequestCode
                );
            }
        } else {
            buildApiClient();
            apiClient.connect();
        }
    }

    /**
     * Reselecting the current item does nothing. Otherwise a loaded interstitial is shown, except
     * for the privacy item, and the switch runs 300 ms later. The drawer closes in either case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (selection == id) {
            return true;
        }
        InterstitialAd interstitial = adHelper.getInterstitial();
        if (interstitial != null && id != R.id.privacy) {
            interstitial.show(this);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    selectMenuItem(id);
                }
            }, 300);
        } else {
            selectMenuItem(id);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public CurrencyDatabase getRateStore() {
        return ((RcApp) getApplication()).getDataSource();
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public int getSelection() {
        return selection;
    }

    /**
     * An empty back stack restores the drawer icon and shows the refresh button. With entries, the
     * toolbar shows an up arrow that pops one entry, and the refresh button is hidden.
     */
    private void onFragmentStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.setToolbarNavigationClickListener(null);
            fab.show();
        } else {
            drawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            fab.hide();
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getSupportFragmentManager().popBackStack();
                                    }
                                }
            );
        }
    }

    /**
     * Reloads the rate files, then refreshes the rate fragment and, if attached, the national bank
     * fragment.
     */
    public void refreshData() {
        loadRates();
        if (rateFragment != null) {
            rateFragment.updateContent();
        }
        Fragment nbFragment = getSupportFragmentManager().findFragmentByTag(NbRatesFragment.FRAGMENT_TAG);
        if (nbFragment != null) {
            ((NbRatesFragment)nbFragment).loadBanks();
        }
    }

    /**
     * The three rate views and near-me set selection. The other items open a dialog, the share
     * chooser or a browser, and leave selection unchanged.
     */
    private void selectMenuItem(int id) {
        Intent link;
        switch (id) {
            // Both views use the base rate fragment, so any national bank or near-me fragment
            // layered over it is removed first.
            case R.id.black_market:
            case R.id.banks:
                selection = id;
                fab.show();
                Fragment m = getSupportFragmentManager().findFragmentByTag(NbRatesFragment.FRAGMENT_TAG);
                if(m != null){
                    getSupportFragmentManager().beginTransaction().remove(m).commit();
                }
                m = getSupportFragmentManager().findFragmentByTag(NearMeFragment.TAG);
                if(m != null){
                    getSupportFragmentManager().beginTransaction().remove(m).commit();
                }
                rateFragment.updateContent();
                break;
            // Added over content_frame without using the back stack; it stays until a black market
            // or banks selection removes it.
            case R.id.near_me:
                selection = id;
                fab.hide();
                Fragment nmf = NearMeFragment.newInstance();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_frame, nmf, NearMeFragment.TAG)
                        .commit();
                break;
            case R.id.nat_bank:
                selection = id;
                fab.show();
                Fragment nbf = NbRatesFragment.newInstance();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_frame, nbf, NbRatesFragment.FRAGMENT_TAG)
                        .commit();
                break;
            case R.id.share:
                link = Intent.createChooser(createShareIntent(), getString(R.string.share_with));
                startActivity(link);
                break;
            case R.id.language:
                (new LanguageDialogFragment()).show(getSupportFragmentManager(), null);
                break;
            case R.id.notify:
                (new NotifyFragment()).show(getSupportFragmentManager(), null);
                break;
            // Starts the browser only when some app can handle the link, since startActivity would
            // throw otherwise.
            case R.id.privacy:
                link = new Intent(Intent.ACTION_VIEW);
                link.setData(Uri.parse(getString(R.string.privacy_url)));
                if (link.resolveActivity(getPackageManager()) != null) {
                    startActivity(link);
                }
                break;
        }
    }

    /**
     * Registered only between onResume and onPause. Broadcasts sent while paused are missed, but
     * the next resume reloads the files anyway.
     */
    private BroadcastReceiver ratesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    /**
     * The dialog cannot be cancelled, so its OK button and listener are the only way out.
     */
    private void showMessageDialog(int resId, DialogInterface.OnClickListener listener){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(resId)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Back sends the whole task to the background without calling super, so back stack entries are
     * popped only by the toolbar arrow.
     */
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Theme and language are set before super.onCreate and setContentView so the inflated views
     * use them. The data directory must be set before onResume calls refreshData.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeLight);
        MobileAds.initialize(getApplicationContext());
        applyLanguage();
        super.onCreate(savedInstanceState);
        adHelper = new AdHelper();
        AppSetup.init(this);
        dataDir = RateFiles.getDataDir(this);
        RateFiles.setDataDir(dataDir);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intent intent = new Intent(this, UpdateService.class);
        startService(intent);
        setContentView(R.layout.start_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initSpinAnimation();
        fab = findViewById(R.id.fab);
        fab.setAnimation(spinAnimation);
        // Attaching the animation and then cancelling it leaves the button still until RefreshTask
        // starts the spin.
        spinAnimation.cancel();
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Refreshes only the current selection's rates; without a network connection a
                // toast is shown instead.
                if (isNetworkConnected(StartActivity.this)) {
                    (new RefreshTask(StartActivity.this))
                            .execute(selection);
                } else {
                    Toast.makeText(StartActivity.this, R.string.no_internet, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        AdHelper.initBanner(findViewById(R.id.adView));
        adHelper.loadAds(this);
        requestLocationPermission();
        rateFragment = (RateFragment) getSupportFragmentManager().findFragmentById(R.id.rate_fragment);
        // On a fresh start, shows the disclaimer unless its preference is already set and opens
        // the black market view. After recreation, selection and location come from the saved
        // state instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (savedInstanceState == null) {
                boolean isShown = prefs.getBoolean("DISCLAIMER", false);
                if (!isShown) {
                    (new DisclaimerDialog()).show(getFragmentManager(), null);
                }
                selectMenuItem(R.id.black_market);
            } else {
                selection = savedInstanceState.getInt("SELECTION");
                lastLocation = savedInstanceState.getParcelable("LOCATION");
            }
        }
        getSupportFragmentManager()
                .addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        onFragmentStackChanged();
                    }
                });
        // Subscribes to the push topic named by the message service.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().subscribeToTopic(MessageService.topic);
    }

    public void onDestroy() {
        super.onDestroy();
        // The client exists only after fine location was granted, hence the null check.
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    protected void onPause() {
        super.onPause();
        unregisterReceiver(ratesReceiver);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The second result, fine location, is checked, since the request path builds the
            // client only once fine location is granted and would ask again for coarse alone.
            case permissionRequestCode:
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationPermission();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onResume() {
        super.onResume();
        // Listens for this action string until onPause unregisters the receiver.
        registerReceiver(ratesReceiver, new IntentFilter("com.alvatia.realcurrency"));
        refreshData();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate.
        outState.putInt("SELECTION", selection);
        outState.putParcelable("LOCATION", lastLocation);
    }

    /**
     * Runs rate loaders off the main thread for one menu id, or all three for -1, locking the
     * current orientation and spinning the button meanwhile. It holds the activity only through a
     * weak reference, so every callback first looks it up again.
     */
    public static class RefreshTask extends AsyncTask<Integer, Void, Void> {

        private WeakReference<StartActivity> activityRef;

        private RefreshTask(StartActivity activity) {
            activityRef = new WeakReference<StartActivity>(activity);
        }

        // Keeps the current orientation fixed while rates are loading
        private void setLoadingOrientation(StartActivity a){
            if (a.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        private void setLoadingAnimation(boolean state, StartActivity a){
            if(state){
                a.fab.startAnimation(a.spinAnimation);
            } else {
                a.spinAnimation.cancel();
            }
        }

        private void resetOrientation(StartActivity a){
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        protected Void doInBackground(Integer... params) {
            StartActivity a = activityRef.get();
            // The activity may be gone by now, e.g. recreated while the task waited.
            if (a == null) return null;
            // A menu id not listed here, such as near-me, runs no loader, and the task only resets
            // the spin and orientation.
            if (params[0] == R.id.banks || params[0] == -1) {
                (new BankRatesLoader()).load(a);
            }
            if (params[0] == R.id.black_market || params[0] == -1) {
                (new BlackMarketRatesLoader()).load(a);
            }
            if (params[0] == R.id.nat_bank || params[0] == -1) {
                (new NatBankRatesLoader()).load(a);
            }
            return null;
        }

        /**
         * Restores user-controlled orientation, stops the spin and reloads the rate files into the
         * views.
         */
        protected void onPostExecute(Void result) {
            StartActivity a = activityRef.get();
            if (a == null) return;
            resetOrientation(a);
            setLoadingAnimation(false, a);
            a.refreshData();
        }

        protected void onCancelled() {
            StartActivity a = activityRef.get();
            if (a == null) return;
            resetOrientation(a);
            setLoadingAnimation(false, a);
        }

        protected void onPreExecute() {
            StartActivity a = activityRef.get();
            setLoadingOrientation(a);
            setLoadingAnimation(true, a);
        }
    }

    /**
     * Shows the languages with the stored index preselected. A pick saves its list position as
     * LANG and restarts the activity with its own intent, so applyLanguage runs again in onCreate.
     */
    public static class LanguageDialogFragment extends DialogFragment {

        private SharedPreferences prefs;

        private void restartActivity(){
            Intent intent = getActivity().getIntent();
            getActivity().finish();
            startActivity(intent);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int lId = 0;
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            if (prefs.contains("LANG")) {
                lId = prefs.getInt("LANG", 0);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.sel_lang)
                    .setSingleChoiceItems(R.array.langs, lId, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                            prefs.edit()
                                    .putInt("LANG", which)
                                    .apply();
                            restartActivity();
                        }
                    });
            return builder.create();
        }
    }

    public static class MessageDialogFragment extends DialogFragment {

        /**
         * The message is stored under the TITLE key but shown as the dialog body, with only an OK
         * button.
         */
        public static void showMessage(String message, FragmentManager fm) {
            MessageDialogFragment f = new MessageDialogFragment();
            Bundle b = new Bundle();
            b.putString("TITLE", message);
            f.setArguments(b);
            f.show(fm, null);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getArguments().getString("TITLE"))
                    .setPositiveButton(android.R.string.ok, null);
            return builder.create();
        }
    }
}
