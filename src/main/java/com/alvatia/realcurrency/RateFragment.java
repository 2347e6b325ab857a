/*
 * Shows the exchange-rate screen for whichever section the hosting StartActivity reports as
 * selected, falling back to the black-market section when hosted elsewhere. updateContent is the
 * single entry point: it swaps the pager adapter, sets the activity title, rebuilds the tabs and
 * refreshes the "update" line from the JSON held in StartActivity's static fields. The views it
 * uses are bound in onCreateView, so updateContent is first run from onActivityCreated, once they
 * exist.
 */
package com.alvatia.realcurrency;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import rates.BanksPagerAdapter;
import app.rates.RatesPagerAdapter;

import java.text.Format;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class RateFragment extends Fragment {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TextView updateText;
    private String title;

    /**
     * Maps a section menu id to its title string; any id outside banks, black market and national
     * bank yields an empty title.
     */
    private String getTitleForSelection(int selection) {
        int id;
        if (selection == R.id.banks) {
            id = R.string.banks;
        } else if (selection == R.id.black_market) {
            id = R.string.black_market;
        } else if (selection == R.id.nat_bank) {
            id = R.string.nat_bank;
        } else return "";
        return getString(id);
    }

    private void updateTimestamp() {
        int selection = R.id.black_market;
        if (getActivity() instanceof StartActivity) {
            selection = ((StartActivity) getActivity()).getSelection();
        }
        // ts stays 0 when the section is not banks or black market, or when parsing fails, which
        // leaves the date text empty.
        long ts = 0;
        if (selection == R.id.banks) {
            try {
                JSONObject json = new JSONObject(StartActivity.bankRates);
                // The bank feed's "ts" is read as seconds and scaled to milliseconds, e.g.
                // 1,700,000,000 becomes 1,700,000,000,000.
                ts = 1000 * json.getLong("ts");
            } catch (Exception e1) {}
        } else if (selection == R.id.black_market) {
            try {
                JSONObject json = new JSONObject(StartActivity.blackRates);
                // The black-market "time" field is used as milliseconds with no scaling.
                ts = json.getLong("time");
            } catch (Exception e1) {}
        }
        String ds = "";
        if (ts > 0) {
            try {
                Format formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
                // SimpleDateFormat accepts a Number and treats it as epoch milliseconds.
                ds = formatter.format(ts);
            } catch (Exception e) {}
        }
        updateText.setText(getString(R.string.update) + " " + ds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // to have menu
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rate_fragment, container, false);
        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.sliding_tabs);
        updateText = rootView.findViewById(R.id.update_txt);
        return rootView;
    }

    public void updateContent() {
        // Detached fragments have no activity to read the selection from or set a title on.
        if (getActivity() == null) return;
        // Replacing the adapter resets the pager, so the current page is saved here and restored
        // after the tabs are rebuilt.
        int p = viewPager.getCurrentItem();

        int selection = R.id.black_market;
        if (getActivity() instanceof StartActivity) {
            selection = ((StartActivity) getActivity()).getSelection();
        }
        if (selection == R.id.black_market) {
            viewPager.setAdapter(new RatesPagerAdapter(getActivity(), StartActivity.blackRates, getResources().getStringArray(R.array.cur_titles)));
        }
        if (selection == R.id.banks) {
            viewPager.setAdapter(new BanksPagerAdapter(getContext(), getArguments()));
        }

        // Near-me only changes the title; the existing adapter is kept.
        if (selection == R.id.near_me) {
            title = getString(R.string.near_me);
        } else {
            title = getTitleForSelection(selection);
        }
        getActivity().setTitle(title);

        // The national-bank section gets neither tabs, page restore nor a timestamp.
        if (selection != R.id.nat_bank) {
            tabLayout.setViewPager(viewPager);
            updateTimestamp();
            viewPager.setCurrentItem(p);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateContent();
    }

}
