/*
 * Exercises the banks section against the stub server. Setup clears bankRates, serves stubs/rates,
 * opens the banks drawer item and taps the fab so the rates are fetched and the pages rebuilt. The
 * tests then build pages directly through the adapter, open a bank's map from a row, and go back
 * with the toolbar's up button. They also feed broken documents to both the adapter and the rate
 * store's importRates.
 */
package com.alvatia.realcurrency;

import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import rates.BanksPagerAdapter;

public class BanksTest extends AppTestBase {
    private StartActivity a;

    @Before
    public void refreshBanks() throws Exception {
        // Cleared so that the refresh, not a value left in the static field by an earlier test,
        // fills the pages.
        StartActivity.bankRates = "";
        serveRates();
        a = startActivity();
        select(a, R.id.banks);
        a.findViewById(R.id.fab).performClick();
        idle();
    }

    private ViewPager pager() {
        return a.findViewById(R.id.viewpager);
    }

    private ListView page(int i) {
        // Builds a fresh page in a throwaway container, so each call reads bankRates as it stands
        // at that moment.
        return (ListView) pager().getAdapter().instantiateItem(new FrameLayout(a), i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The banks pages after a refresh, with the "updated" line. */
    @Test
    public void banksPages() {
        String[] names = {"Black Sea Bank", "Steppe Bank", "Breeze Bank", "Lyman Bank", "Southern Credit"};
        // The first row of each page: the title, then bid and ask as the adapter formats them,
        // with four decimals for RUB.
        String[][] first = {{"USD", "27.50", "27.90"}, {"EUR", "32.40", "32.95"}, {"RUB", "0.3700", "0.3950"}};
        for (int p = 0; p < 3; p++) {
            ListView list = page(p);
            assertEquals(first[p][0], pager().getAdapter().getPageTitle(p));
            assertEquals(5, list.getCount());
            for (int i = 0; i < 5; i++) assertTrue(list.getItemAtPosition(i).toString().contains(names[i]));
            String row = list.getItemAtPosition(0).toString();
            assertTrue(row, row.contains(first[p][1]) && row.contains(first[p][2]));
        }
        // The expected update line formats a fixed millisecond value with dd.MM.yy HH:mm in the
        // default time zone. It must match the text the activity puts into update_txt after the
        // refresh.
        assertEquals(a.getString(R.string.update) + " " + new SimpleDateFormat("dd.MM.yy HH:mm").format(1797408000000L),
                text(a.getWindow().getDecorView(), R.id.update_txt));
    }

    /** A bank tap shows its branches nearest first, with its rates; back restores the drawer. */
    @Test
    public void bankMapAndBack() {
        // Clicking row 0 runs the adapter's listener, which adds a BankMapFragment for that bank
        // to the back stack.
        page(0).performItemClick(null, 0, 0);
        idle();
        BankMapFragment map = (BankMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        String[] branches = {"Derybasivska", "Tiraspolska", "Chornomorskoho Kozatstva", "Frantsuzkyi", "Khreshchatyk"};
        String rates = "USD: 27.50/27.90\nEUR: 32.40/32.95\nRUB: 0.3700/0.3950";
        List<Marker> markers = map.getMap().getMarkers();
        RecyclerView list = map.getView().findViewById(R.id.bank_list);
        // The RecyclerView is measured and laid out by hand, with room for all five rows to become
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        assertEquals(5, markers.size());
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("Black Sea Bank, " + branches[i], markers.get(i).getTitle());
            assertEquals(rates, markers.get(i).getSnippet());
            assertEquals("Black Sea Bank, " + branches[i], text(list.getChildAt(i), R.id.branch_name));
            assertEquals(rates, text(list.getChildAt(i), R.id.rate_data));
        }
        assertEquals(new LatLng(46.484603, 30.739473), map.getMap().getCameraPosition().target);
        FloatingActionButton fab = a.findViewById(R.id.fab);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertTrue(fab.isOrWillBeHidden());
        Drawable up = toolbar.getNavigationIcon();
        // While the map is on top, the toolbar shows an up icon instead of the drawer arrow.
        assertTrue(up != null && !(up instanceof DrawerArrowDrawable));
        // The navigation button is the toolbar's ImageButton child, and clicking it pops the map.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(pager().getAdapter() instanceof BanksPagerAdapter);
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
        assertTrue(fab.isOrWillBeShown());
    }

    /** Faults: broken documents give empty pages; R null skipped; importRates replaces RATES, or logs and keeps them. */
    @Test
    public void brokenDocuments() {
        // Both an empty string and a row without b or s must leave every page empty.
        for (String doc : new String[] {"", "{\"usd\": [{\"id\": 1}]}"}) {
            StartActivity.bankRates = doc;
            for (int p = 0; p < 3; p++) assertEquals(0, page(p).getCount());
        }
        CurrencyDatabase db = a.getRateStore();
        // Bank 2 has three branches before any import.
        assertEquals(3, db.getBranchesOfBank(2, new Location(""), "").size());
        // This import gives usd and rub rates for bank 1 and an empty eur array. Afterwards bank 1
        // shows only the currencies present, with RUB at four decimals, and bank 2 has no
        // branches.
        db.importRates("{\"usd\": [{\"id\": 1, \"b\": 28.1, \"s\": 28.4}], \"eur\": [], \"rub\": [{\"id\": 1, \"b\": 0.3712, \"s\": 0.4}]}");
        assertEquals("USD: 28.10/28.40\nRUB: 0.3712/0.4000", db.getBranchesOfBank(1, new Location(""), "").get(0).getRates());
        assertTrue(db.getBranchesOfBank(2, new Location(""), "").isEmpty());
        // This smaller document makes importRates log under DATABASE ERROR, and bank 1 keeps the
        // rates from the previous import.
        db.importRates("{\"usd\": [{\"id\": 2, \"b\": 1, \"s\": 2}]}");
        assertFalse(ShadowLog.getLogsForTag("DATABASE ERROR").isEmpty());
        assertEquals("USD: 28.10/28.40\nRUB: 0.3712/0.4000", db.getBranchesOfBank(1, new Location(""), "").get(0).getRates());
    }
}
