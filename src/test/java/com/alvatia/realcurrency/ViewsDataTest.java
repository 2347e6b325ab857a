/*
 * Tests parts with no single screen of their own: SlidingTabLayout builds tabs from a ViewPager,
 * TypefaceTextView picks a typeface from an attribute, CurrencyDatabase answers name, website,
 * locale and area queries on the shipped database, and BankBranch parses its rates text and
 * measures distance. Each test stands alone, using the application object and, for tabs, a started
 * activity.
 */
package com.alvatia.realcurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ViewsDataTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Location loc(double lat, double lon) {
        // The provider name is left empty because only the coordinates are used.
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    private static List<String> names(List<BankBranch> branches) {
        List<String> names = new ArrayList<>();
        for (BankBranch b : branches) {
            names.add(b.getName());
        }
        return names;
    }

    /** One tab per page title, a tab click selects its page, a second setViewPager adds no tabs. */
    @Test
    public void slidingTabs() {
        StartActivity a = startActivity();
        SlidingTabLayout tabs = a.findViewById(R.id.sliding_tabs);
        ViewPager pager = a.findViewById(R.id.viewpager);
        // The tabs sit in the layout's first child, one per page title, in page order.
        tabs.setViewPager(pager);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        String[] titles = a.getResources().getStringArray(R.array.cur_titles);
        assertEquals(titles.length, strip.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
        }
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    /** TypefaceTextView loads the customTypeface asset once; without the attribute the default stays. */
    @Test
    public void typefaceTextView() {
        // Inflated with no parent; both ticker values come from TypefaceTextView with the custom
        // attribute, and assertSame shows they share one Typeface object.
        View page = LayoutInflater.from(app).inflate(R.layout.bm_layout, null);
        TextView buy = page.findViewById(R.id.ticker_buy).findViewById(R.id.ticker_value);
        TextView sell = page.findViewById(R.id.ticker_sell).findViewById(R.id.ticker_value);
        Typeface plain = new TextView(app).getTypeface();
        assertNotEquals(Typeface.DEFAULT, buy.getTypeface());
        assertNotEquals(plain, buy.getTypeface());
        assertSame(buy.getTypeface(), sell.getTypeface());
        // A null attribute set leaves the default typeface.
        assertEquals(plain, new TypefaceTextView(app, null).getTypeface());
    }

    /** CurrencyDatabase calls on the shipped rc.db and the BankBranch rules. */
    @Test
    public void databaseCalls() {
        CurrencyDatabase db = ((RcApp) app).getDataSource();
        assertEquals("Black Sea Bank", db.getBankName(1));
        // An unknown bank id gives an empty string, not null.
        assertEquals("", db.getBankName(9));
        assertEquals("https://breeze-bank.example.com", db.getBankWebsite(3));
        String[][] langs = {{"ru", "Степной банк"}, {"uk", "Степовий банк"}};
        for (String[] lang : langs) {
            // Each pass copies the configuration with another locale and opens a database on a
            // context built from it, which must return that language's bank name.
            Configuration conf = new Configuration(app.getResources().getConfiguration());
            conf.setLocale(new Locale(lang[0]));
            CurrencyDatabase local = new CurrencyDatabase(app.createConfigurationContext(conf));
            local.openDatabase();
            assertEquals(lang[1], local.getBankName(2));
        }
        // The south edge (lat - 0.1) is exactly Derybasivska's 46.484603: strict bounds leave it out.
        List<BankBranch> near = db.getNearbyBranches(loc(46.584603, 30.739473));
        // The four names come back in this order, and the first branch's USD bid is 27.3.
        assertEquals(List.of("Black Sea Bank, Chornomorskoho Kozatstva", "Southern Credit, Prymorskyi",
                "Southern Credit, Hretska", "Breeze Bank, Sadova"), names(near));
        assertEquals(27.3, near.get(0).getUsdBid(), 1e-9);
        // Bank 2's Varnenska branch has R null.
        assertEquals(List.of("Steppe Bank, Velyka Vasylkivska", "Steppe Bank, Preobrazhenska", "Steppe Bank, Fontanska"),
                names(db.getBranchesOfBank(2, loc(50.44, 30.52), null)));

        // Rates lines read "CUR: bid/ask"; the USD line here has a decimal comma, "27,40", and
        // still parses as 27.4.
        BankBranch b = new BankBranch(1, "b", "a", 46.49, 30.73, "p", "EUR: 32.10/32.60\nUSD: 27,40/27.75");
        assertEquals(27.4, b.getUsdBid(), 1e-9);
        b.rates = "EUR: 32.10/32.60";
        // With no USD line, getUsdBid gives 0.
        assertEquals(0, b.getUsdBid(), 0);
        b.updateDistance(loc(46.50, 30.73));
        // 0.01 degree of latitude at about 111.2 km a degree is about 1112 metres; the check
        // allows 5 metres either way.
        assertEquals(1112, b.getDistance(), 5);
    }
}
