/*
 * Checks StartActivity's main screen and drawer items under Robolectric: the initial layout and
 * disclaimer, sharing, switching language with a restart, the notification toggle, the privacy
 * link and switching sections. Each test starts with blackRates cleared and a fresh activity. It
 * asserts on views, on the default shared preferences and on the intents the shadow activity
 * records.
 */
package com.alvatia.realcurrency;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.TimeUnit;

import app.rates.NbRatesFragment;
import app.rates.RatesPagerAdapter;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MainScreenTest extends AppTestBase {
    private StartActivity a;

    @Before
    public void setUp() {
        // Cleared so that sharing starts with no rates and the first share holds only the suffix.
        StartActivity.blackRates = "";
        a = startActivity();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(a);
    }

    private static String title(StartActivity s) {
        return ((Toolbar) s.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** The main screen at start; the disclaimer's "No more" keeps it from showing again. */
    @Test
    public void start() {
        assertEquals("Black market", title(a));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        String[] names = {"USD", "EUR", "RUB"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(8, ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());
        assertEquals(a.getString(R.string.banner_id), ((AdView) a.findViewById(R.id.adView)).getAdUnitId());
        // The disclaimer dialog is shown on the first start. Its negative button is the "No more"
        // choice, which sets DISCLAIMER.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("DISCLAIMER", false));
        // A second start must not show a new dialog, so the latest dialog is still the old one.
        startActivity();
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    /** Share sends the link alone before any data, then the loaded rates and the link. */
    @Test
    public void share() throws Exception {
        // Before any rates are loaded, the shared text is this suffix alone.
        String link = "\n\nhttps://play.google.com/store/apps/details?id=com.alvatia.realcurrency";
        assertEquals(link, shared());
        serveRates();
        a.findViewById(R.id.fab).performClick();
        idle();
        // The expected text is built with the same formatter the app uses, from the rates the
        // refresh has just stored.
        String rates = RatesPagerAdapter.formatRates(a, StartActivity.blackRates);
        assertTrue(rates.startsWith("USD: "));
        assertEquals(rates + link, shared());
    }

    private String shared() {
        select(a, R.id.share);
        // Share starts a chooser that wraps a plain-text send intent, and this helper returns the
        // text of that inner intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Русский restarts in Russian (texts and bank names); English back. */
    @Test
    public void language() {
        StartActivity ru = pickLanguage(a, 1);
        assertEquals("Черный рынок", title(ru));
        assertEquals("Черноморбанк", ru.getRateStore().getBankName(1));
        StartActivity en = pickLanguage(ru, 0);
        assertEquals("Black market", title(en));
        assertEquals("Black Sea Bank", en.getRateStore().getBankName(1));
    }

    private StartActivity pickLanguage(StartActivity s, int which) {
        select(s, R.id.language);
        // Item 0 is English and item 1 is Russian, which the language test relies on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
        // The choice is stored as LANG, and the activity finishes and starts itself again. The
        // activity returned below is a fresh start that reads the new language.
        assertEquals(which, prefs().getInt("LANG", -1));
        assertTrue(s.isFinishing());
        assertEquals(StartActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        return startActivity();
    }

    /** The notifications dialog turns NOTIFY off and on. */
    @Test
    public void notifications() {
        select(a, R.id.notify);
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Each click flips the checkbox and writes NOTIFY at once.
        d.clickOnItem(0);
        assertFalse(prefs().getBoolean("NOTIFY", true));
        d.clickOnItem(0);
        assertTrue(prefs().getBoolean("NOTIFY", false));
    }

    /** Privacy opens its address only when something can open it. */
    @Test
    public void privacy() {
        // Drains the intents started earlier so that the next check sees only what privacy starts.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        select(a, R.id.privacy);
        // With nothing registered to handle the view intent, privacy starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(a.getString(R.string.privacy_url)));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = "Browser";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "browser";
        // Registers a fake browser for exactly this intent, so the intent now resolves.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, info);
        select(a, R.id.privacy);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());
    }

    /** A section item switches and closes the drawer; reselecting does nothing; back. */
    @Test
    public void sections() {
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        FragmentManager fm = a.getSupportFragmentManager();
        // The drawer is opened without animation, so the check can follow at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        select(a, R.id.nat_bank);
        assertNotNull(fm.findFragmentByTag(NbRatesFragment.FRAGMENT_TAG));
        // Closing the drawer is animated; a second of looper time and computeScroll let it settle
        // before the drawer is checked as shut.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        int count = fm.getFragments().size();
        // Reselecting the current section keeps the selection and adds no fragment.
        select(a, R.id.nat_bank);
        assertEquals(R.id.nat_bank, a.getSelection());
        assertEquals(count, fm.getFragments().size());
        select(a, R.id.black_market);
        assertNull(fm.findFragmentByTag(NbRatesFragment.FRAGMENT_TAG));
        assertEquals(R.id.black_market, a.getSelection());
        // Back at this point must not finish the activity.
        a.onBackPressed();
        assertFalse(a.isFinishing());
    }
}
