/*
 * Checks the refresh button: each tap runs StartActivity.RefreshTask for the current section,
 * which downloads from the stub server that serveRates sets up, stores the answer in that
 * section's private file and shows it. setUp empties the static cached rate strings before
 * starting the activity, so no earlier test's figures appear. The tests cover the black market,
 * banks and national bank sections, a task whose activity has gone, no network, and a server that
 * fails or is stopped.
 */
package com.alvatia.realcurrency;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.rates.NbRatesFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class RefreshTest extends AppTestBase {
    private StartActivity a;

    @Before
    public void setUp() throws Exception {
        // These static fields outlive one test in the same JVM; clearing them makes the screen
        // start from its placeholder.
        StartActivity.blackRates = StartActivity.bankRates = StartActivity.natBankRates = "";
        serveRates();
        a = startActivity();
    }

    private void refresh() {
        a.findViewById(R.id.fab).performClick();
        idle();
    }

    private String file(String name) throws Exception {
        // Reads the app-private file by name through getFileStreamPath.
        return Files.readString(a.getFileStreamPath(name).toPath());
    }

    private static String stub(String name) throws Exception {
        // Reads a served fixture relative to the working directory; each stored file must equal
        // its fixture as text.
        return Files.readString(new File("stubs/rates", name).toPath());
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String updated(long ms) {
        // Formats ms with "dd.MM.yy HH:mm" in the default time zone, after the update string and a
        // space, as the label shows it.
        return a.getString(R.string.update) + " " + new SimpleDateFormat("dd.MM.yy HH:mm").format(ms);
    }

    private void assertBlackMarketShown() throws Exception {
        assertEquals(stub("black.json"), file("black_rates.txt"));
        assertEquals("27.55", text(R.id.ticker_value));
        assertEquals(updated(1797406200000L), text(R.id.update_txt));
    }

    /** Refresh button in the black market, banks and national bank sections. */
    @Test
    public void refreshLoadsSectionFileAndShowsIt() throws Exception {
        // The placeholder shows before any refresh.
        assertEquals("--------", text(R.id.ticker_value));
        a.findViewById(R.id.fab).performClick();
        // Before any frame runs the spin's start time is START_ON_FIRST_FRAME; after idle it is
        // Long.MIN_VALUE, the value Animation.cancel sets, so the spin stopped when the refresh
        // ended.
        Animation spin = a.findViewById(R.id.fab).getAnimation();
        assertEquals(Animation.START_ON_FIRST_FRAME, spin.getStartTime());
        idle();
        assertEquals(Long.MIN_VALUE, spin.getStartTime());
        assertBlackMarketShown();

        select(a, R.id.banks);
        refresh();
        assertEquals(stub("banks.json"), file("b_rates.txt"));
        // The banks pager's first page is a ListView whose item text joins the bank name and its
        // two rates.
        ListView usd = (ListView) ((ViewPager) a.findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals("Black Sea Bank\n27.50 / 27.90", usd.getItemAtPosition(0).toString());
        assertEquals(updated(1797408000000L), text(R.id.update_txt));

        select(a, R.id.nat_bank);
        refresh();
        assertEquals(stub("nbu.json"), file("n_rates.txt"));
        NbRatesFragment nb = (NbRatesFragment) a.getSupportFragmentManager().findFragmentByTag(NbRatesFragment.FRAGMENT_TAG);
        assertEquals(7, nb.getListAdapter().getCount());
        assertEquals(a.getString(R.string.update) + " 16.12.2026", 
                ((TextView) nb.requireView().findViewById(R.id.update_txt)).getText().toString());
    }

    /** A refresh whose activity is collected before it runs leaves it alone. */
    @Test
    public void refreshWithActivityGone() throws Exception {
        // Holding tasks in a list keeps the refresh from running. The constructor is reached by
        // reflection and made accessible, and clearing the weak activityRef before the task runs
        // acts like the activity being collected; the ticker must keep its placeholder.
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Constructor<StartActivity.RefreshTask> make = StartActivity.RefreshTask.class.getDeclaredConstructor(StartActivity.class);
        make.setAccessible(true);
        StartActivity.RefreshTask task = make.newInstance(a);
        task.execute(R.id.black_market);
        Field ref = StartActivity.RefreshTask.class.getDeclaredField("activityRef");
        ref.setAccessible(true);
        ((WeakReference<?>) ref.get(task)).clear();
        queued.forEach(Runnable::run);
        idle();
        assertEquals("--------", text(R.id.ticker_value));
    }

    /** Refresh with no network: the toast, nothing fetched. */
    @Test
    public void noNetworkShowsToastAndFetchesNothing() throws Exception {
        // A null active network means no connection, so the refresh stops at the toast.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        refresh();
        assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(a.getFileStreamPath("black_rates.txt").exists());
    }

    /** A server answering errors or down: file and screen keep their last figures. */
    @Test
    public void failedDownloadKeepsLastFigures() throws Exception {
        // The first refresh stores figures; then the server answers errors, and after that it is
        // stopped so the connection fails.
        refresh();
        failing = true;
        refresh();
        assertBlackMarketShown();
        server.stop(0);
        server = null;
        refresh();
        assertBlackMarketShown();
    }
}
