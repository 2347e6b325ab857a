package com.alvatia.realcurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.rates.CalculatorFragment;
import app.rates.NbRatesFragment;

import org.junit.Before;
import org.junit.Test;

public class NbCalcTest extends AppTestBase {
    private StartActivity activity;

    @Before
    public void setUp() throws Exception {
        StartActivity.blackRates = StartActivity.bankRates = StartActivity.natBankRates = StartActivity.fxRates = "";
        serveRates();
        activity = startActivity();
    }

    private void refresh() {
        activity.findViewById(R.id.fab).performClick();
        idle();
    }

    private void keys(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void assertFields(String input, String ask, String bid) {
        View v = activity.getWindow().getDecorView();
        assertEquals(input + " " + ask + " " + bid, text(v, R.id.input) + " " + text(v, R.id.ask) + " " + text(v, R.id.bid));
    }

    /** Opens the calculator from the black market page at position 1 (EUR) after a refresh. */
    private void openEurCalc() {
        refresh();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                idle();
                return;
            }
        }
    }

    /** The national bank list after a refresh; a row tap opens the calculator, back returns. */
    @Test
    public void natBankListAndRowTap() {
        select(activity, R.id.nat_bank);
        refresh();
        FragmentManager fm = activity.getSupportFragmentManager();
        NbRatesFragment nb = (NbRatesFragment) fm.findFragmentByTag(NbRatesFragment.FRAGMENT_TAG);
        ListView list = nb.getListView();
        ListAdapter adapter = list.getAdapter();
        String[] names = {"Долар США", "Злотий", "Канадський долар", "Російський рубль", "Фунт стерлінгів",
                "Швейцарський франк", "Євро"};
        double[] rates = {27.412345, 7.654321, 20.345678, 0.378912, 38.123456, 30.987654, 32.567891};
        assertEquals(names.length, adapter.getCount());
        for (int i = 0; i < names.length; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(names[i], text(row, R.id.curr_name));
            assertEquals(String.format("%.6f", rates[i]), text(row, R.id.rate_value));
        }
        assertEquals(activity.getString(R.string.update) + " 16.12.2026", text(nb.requireView(), R.id.update_txt));

        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        idle();
        assertTrue(fm.findFragmentById(R.id.content_frame) instanceof CalculatorFragment);
        assertEquals("National bank", activity.getTitle().toString());
        assertEquals("PLN", text(activity.getWindow().getDecorView(), R.id.inputLabel));
        keys(R.id.button1);
        assertFields("1", "7.65", "0");
        // With a zero bid, a bid typed in gives no amount.
        keys(R.id.bid, R.id.button5);
        assertFields("1", "7.65", "0");

        fm.popBackStack();
        idle();
        assertTrue(fm.findFragmentById(R.id.content_frame) instanceof NbRatesFragment);
        assertEquals(names.length, nb.getListView().getAdapter().getCount());
    }

    /** A black market page tap opens the calculator with the page's buy as ask and sell as bid. */
    @Test
    public void blackMarketPageTap() {
        openEurCalc();
        assertEquals("Black market", activity.getTitle().toString());
        assertEquals("EUR", text(activity.getWindow().getDecorView(), R.id.inputLabel));
        keys(R.id.button1);
        assertFields("1", "32.4", "32.7");
    }

    /** The linked fields and the keypad rules (dot, two decimals, delete, clear). */
    @Test
    public void calculatorRules() {
        openEurCalc();
        keys(R.id.button1, R.id.button0, R.id.button0);
        assertFields("100", "3,240", "3,270");
        keys(R.id.ask, R.id.buttonC, R.id.button6, R.id.button4, R.id.button8, R.id.button0);
        assertFields("200", "6,480", "6,540");
        keys(R.id.bid, R.id.buttonC, R.id.button3, R.id.button2, R.id.button7, R.id.button0);
        assertFields("100", "3,240", "3,270");
        // Grouped text is read back as a number.
        keys(R.id.input, R.id.buttonC, R.id.button2, R.id.button000, R.id.button0);
        assertFields("20,000", "648,000", "654,000");
        // A pending dot is hidden, a second dot is ignored, a third fraction digit is dropped.
        keys(R.id.buttonC, R.id.button1, R.id.buttonDot, R.id.buttonDot);
        assertFields("1", "32.4", "32.7");
        keys(R.id.button5, R.id.button2, R.id.button3);
        assertEquals("1.52", text(activity.getWindow().getDecorView(), R.id.input));
        // Deleting back to the dot leaves it pending, so the next digit goes after it.
        keys(R.id.buttonDel, R.id.buttonDel, R.id.button7);
        assertEquals("1.7", text(activity.getWindow().getDecorView(), R.id.input));
        // Delete on a single character clears.
        keys(R.id.buttonDel, R.id.buttonDel);
        assertFields("1", "32.4", "32.7");
        keys(R.id.buttonDel);
        assertFields("0", "0", "0");
        // A pending dot stays in its field when another field is picked.
        keys(R.id.button1, R.id.buttonDot, R.id.bid, R.id.button5);
        assertFields("1", "32.45", "32.75");
    }

    /** A rotation keeps the calculator's values and selection, and the keypad edits the new views. */
    @Test
    public void rotation() {
        openEurCalc();
        keys(R.id.ask, R.id.buttonC, R.id.button6, R.id.button4, R.id.button8);
        Fragment calc = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        activity.recreate();
        idle();
        activity = (StartActivity) calc.requireActivity();
        keys(R.id.button0);
        assertFields("200", "6,480", "6,540");
    }
}
