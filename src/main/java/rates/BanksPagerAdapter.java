/*
 * Builds each ViewPager page on demand as a ListView of BankRow items, parsed from the shared
 * StartActivity.bankRates JSON under the page title in lower case. Bank names come from the
 * activity's rate store, so the context must be a StartActivity. A tap on a row adds a
 * BankMapFragment for that bank into content_frame and puts it on the back stack. destroyItem
 * removes the page view that instantiateItem added to the container.
 */
package rates;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.alvatia.realcurrency.BankMapFragment;
import com.alvatia.realcurrency.CurrencyDatabase;
import com.alvatia.realcurrency.R;
import com.alvatia.realcurrency.StartActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One page per cur_titles entry, listing the banks of StartActivity.bankRates with their bid and
 * ask for that currency. A tap on a bank opens its branches on the map.
 */
public class BanksPagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] titles;

    /**
     * The args bundle is not read; the page count and the titles come only from the cur_titles
     * resource.
     */
    public BanksPagerAdapter(Context context, Bundle args) {
        this.context = context;
        this.titles = context.getResources().getStringArray(R.array.cur_titles);
    }

    /**
     * The banks for one currency; an empty or broken document gives none.
     */
    private ArrayList<BankRow> banksFor(String currency) {
        ArrayList<BankRow> rows = new ArrayList<>();
        CurrencyDatabase db = ((StartActivity) context).getRateStore();
        // Ruble rates get four decimals and the others get two, so a ruble rate of 0.37 shows as
        // 0.3700 while 27.5 shows as 27.50.
        String format = currency.equals("rub") ? "%.4f" : "%.2f";
        try {
            // The document is parsed again each time a page is built, so a page shows whatever
            // bankRates holds at that moment. A missing currency key throws here and gives an
            // empty page.
            JSONArray arr = new JSONObject(StartActivity.bankRates).getJSONArray(currency);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject rate = arr.getJSONObject(i);
                int id = rate.getInt("id");
                rows.add(new BankRow(id, db.getBankName(id), String.format(format, rate.getDouble("b")),
                        String.format(format, rate.getDouble("s"))));
            }
        } catch (Exception e) {
            // Any failure, such as a row without b or s, also drops the rows already parsed, so a
            // page gets either all of its banks or none.
            rows.clear();
        }
        return rows;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListView list = new ListView(context);
        // The list is final so that the click listener reads the same rows the adapter shows.
        final ArrayList<BankRow> rows = banksFor(titles[position].toLowerCase(Locale.ROOT));
        list.setAdapter(new ArrayAdapter<>(context, R.layout.bank_item2, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long l) {
                BankRow row = rows.get(index);
                ((StartActivity) context).getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_frame, BankMapFragment.newInstance(row.id, row.name))
                        .addToBackStack("")
                        .commit();
            }
        });
        container.addView(list);
        return list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    static class BankRow {
        final int id;
        final String name;
        final String bid;
        final String ask;

        BankRow(int id, String name, String bid, String ask) {
            this.id = id;
            this.name = name;
            this.bid = bid;
            this.ask = ask;
        }

        @Override
        public String toString() {
            // ArrayAdapter displays this text, so each row has two lines: the name, then bid /
            // ask.
            return name + "\n" + bid + " / " + ask;
        }
    }
}
