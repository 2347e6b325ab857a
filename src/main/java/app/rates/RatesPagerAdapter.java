/*
 * Builds one page per title from a JSON object. Its "UAHrates" array holds buy and sell prices
 * with their changes "d1" and "d2" for each currency, and a top-level "forecast" holds a number.
 * Each page shows a buy ticker and a sell ticker coloured by the sign of the change, the first
 * page also shows a forecast icon, and tapping a page opens a calculator seeded with its buy and
 * sell rates. Static helpers turn the same JSON into a text summary and a rounded average.
 * Unparseable JSON leaves data null, and every page then falls back to zero values.
 */
package app.rates;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.alvatia.realcurrency.R;
import com.alvatia.realcurrency.StartActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatesPagerAdapter extends PagerAdapter {

    private Context context;
    private JSONObject data;
    private String[] titles;

    /**
     * The titles set the page count, and page i reads UAHrates[i], so the array needs at least as
     * many entries as there are titles or the extra pages fall back to zeros.
     */
    public RatesPagerAdapter(Context context, String result, String[] titles) {
        super();

        this.context = context;
        try {
            this.data = new JSONObject(result);
        } catch (JSONException e) {
            this.data = null;

        }
        this.titles = titles;
    }

    /**
     * Produces one line per name in cur_titles, joined with newlines, and the third entry uses
     * three decimals. Example with buy 27.5, d1 0.1, sell 27.8, d2 -0.05 in a dot locale: "name:
     * 27.50(+0.10) / 27.80(-0.05)". Any failure returns an empty string rather than a partial
     * list.
     */
    public static String formatRates(Context context, String result) {
        String[] names = context.getResources().getStringArray(R.array.cur_titles);
        String[] series = new String[names.length];
        try {
            JSONObject data = new JSONObject(result);

            for (int i = 0; i < names.length; i++) {
                JSONArray arr = data.getJSONArray("UAHrates");
                JSONObject rates = arr.getJSONObject(i);

                DecimalFormat bsFormat = new DecimalFormat(i == 2 ? "0.000" : "0.00");
                // The negative subpattern "-#" only supplies the prefix, so negatives use the
                // positive pattern's digits with a minus instead of a plus.
                DecimalFormat dFormat = new DecimalFormat(i == 2 ? "+0.000;-#" : "+0.00;-#");
                series[i] = names[i] + ": " + bsFormat.format(rates.getDouble("buy")) + "("
                        + dFormat.format(rates.getDouble("d1")) + ") / "
                        + bsFormat.format(rates.getDouble("sell")) +
                        "(" + dFormat.format(rates.getDouble("d2")) + ")";
            }

        } catch (Exception e) {
            return "";
        }

        return TextUtils.join("\n", series);
    }

    /**
     * Uses the same four keys as ratesAt, so the lookups in instantiateItem always find a value to
     * unbox.
     */
    private HashMap<String, Double> defaultValues() {
        HashMap<String, Double> res = new HashMap<String, Double>();
        res.put("buy", 0.0);
        res.put("sell", 0.0);
        res.put("d1", 0.0);
        res.put("d2", 0.0);
        return res;
    }

    /**
     * Returns the mean of buy and sell in hundredths, rounded: buy 27.50 and sell 27.80 give (2750
     * + 2780) / 2 = 2765. Only JSON errors are caught, and they give 0.
     */
    public static long averageRate(String result, int rateType) {
        try {
            JSONObject data = new JSONObject(result);
            JSONArray arr = data.getJSONArray("UAHrates");

            JSONObject obj = arr.getJSONObject(rateType);
            return Math.round((obj.getDouble("buy") * 100 + obj.getDouble("sell") * 100) / 2);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Returns 0 when data is missing or has no integer "forecast", and instantiateItem shows 0 as
     * the equal icon.
     */
    private int getForecast() {
        if (data != null) {
            try {
                return data.getInt("forecast");
            } catch (JSONException e) {
                return 0;
            }

        } else return 0;
    }

    /**
     * Any error, including an index beyond the array or a missing field, yields the all-zero
     * defaults instead.
     */
    private HashMap<String, Double> ratesAt(int index) {
        if (data == null) {
            return defaultValues();
        }

        try {
            HashMap<String, Double> res = new HashMap<String, Double>();
            JSONArray arr = data.getJSONArray("UAHrates");
            JSONObject obj = arr.getJSONObject(index);
            res.put("buy", obj.getDouble("buy"));
            res.put("sell", obj.getDouble("sell"));
            res.put("d1", obj.getDouble("d1"));
            res.put("d2", obj.getDouble("d2"));
            return res;
        } catch (Exception e) {
            return defaultValues();
        }
    }

    /**
     * A zero value is shown as dashes, and a zero change hides the change view and leaves both
     * texts blue. A positive change gets an up arrow above it and green text; a negative one gets
     * a down arrow below it and red text.
     */
    private void bindTicker(View v, double buy, double d, int fractionDigits) {
        String buyS = (buy == 0f) ? "--------" : String.format("%." + fractionDigits + "f", buy);
        String sellS = String.format("%." + fractionDigits + "f", d);

        TextView buyTv = v.findViewById(R.id.ticker_value);
        buyTv.setText(buyS);

        TextView sellTv = v.findViewById(R.id.delta_value);
        sellTv.setVisibility((d == 0.0) ? View.GONE : View.VISIBLE);

        int color = ContextCompat.getColor(context, R.color.ticker_color_blue);

        if (d != 0.0) {
            sellTv.setText(sellS);
            sellTv.setCompoundDrawablesWithIntrinsicBounds(0,
                    (d > 0.0) ? R.drawable.arrow_up : 0, 0,
                    (d < 0.0) ? R.drawable.arrow_down : 0);

            color = ContextCompat.getColor(context,
                    (d > 0.0) ?
                            R.color.ticker_color_green :
                            R.color.ticker_color_red);
        }

        sellTv.setTextColor(color);
        buyTv.setTextColor(color);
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
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.bm_layout, container, false);

        int fractionDigits = 2;
        if (position >= 2) {
            fractionDigits = 3;
        }

        final HashMap<String, Double> rates = ratesAt(position);
        View bidV = view.findViewById(R.id.ticker_buy);
        View sellV = view.findViewById(R.id.ticker_sell);
        bindTicker(bidV, rates.get("buy"), rates.get("d1"), fractionDigits);
        bindTicker(sellV, rates.get("sell"), rates.get("d2"), fractionDigits);

        TextView forecastV = view.findViewById(R.id.forecast);
        // Only the first page shows the forecast: -1 picks the down icon, 1 the up icon, and any
        // other value the equal icon.
        forecastV.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        if (forecastV.getVisibility() == View.VISIBLE) {
            try {
                int fcst = getForecast();
                forecastV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        fcst == -1 ? R.drawable.forecast_down :
                                (fcst == 1 ? R.drawable.forecast_up :
                                        R.drawable.forecast_equal), 0);
            } catch (Exception e) {
                forecastV.setVisibility(View.GONE);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page's buy price becomes the calculator's ask and its sell price the bid.
                // Both casts require the context to be a StartActivity.
                CalculatorFragment f = CalculatorFragment.newInstance(titles[position],
                        ((StartActivity) context).getTitle().toString(),
                        rates.get("buy"),
                        rates.get("sell")
                );

                ((StartActivity) context).getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_frame, f)
                        .addToBackStack("")
                        .commit();
            }
        });

        // The inflated view itself is the page key, which isViewFromObject matches by identity and
        // destroyItem removes.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }


}
