/*
 * Lists national bank exchange rates parsed from a JSON array held by StartActivity, keeps only
 * currencies whose codes appear in a fixed list, and sorts them by name. Each row shows the name,
 * the rate to six decimals and an icon loaded by code. Tapping a row opens a calculator for that
 * rate with a zero bid. The list is cleared and rebuilt each time the activity is created, so a
 * retained instance does not gain duplicate entries.
 */
package app.rates;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.alvatia.realcurrency.R;
import com.alvatia.realcurrency.StartActivity;

import icons.BankIconLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NbRatesFragment extends ListFragment implements AdapterView.OnItemClickListener {

    public static String FRAGMENT_TAG = "NB_FRAG";
    /**
     * Comma-joined lowercase codes; loadBanks keeps an entry when its lowercased code occurs as
     * text anywhere in this string.
     */
    private String currencyCodes = "aed,amd,aud,azn,bdt,bgn,brl,byn,cad,chf,clp,cny,czk,dkk,dzd,egp,eur,gbp,gel,hkd,hrk,huf,idr,ils,inr,iqd,irr,isk,jpy,kgs,krw,kwd,kzt,lbp,lyd,mad,mdl,mnt,mxn,myr,nok,nzd,pen,pkk,pln,ron,rsd,rub,sar,sek,sgd,syp,thb,tjs,tmt,tnd,togo,try,twd,usd,uzs,vnd,zar";
    /**
     * The adapter shares this backing list, so adapter positions and indexes into it match.
     */
    private ArrayList<BankRate> banks;
    /**
     * Overwritten by every kept entry, so it ends up holding the date of the last one kept.
     */
    private String exchangeDate;

    private TextView updateText;

    public static NbRatesFragment newInstance() {
        NbRatesFragment f = new NbRatesFragment();

        f.setRetainInstance(true);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        banks = new ArrayList<>();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nb_frag, container, false);
        updateText = view.findViewById(R.id.update_txt);
        return view;
    }

    /**
     * Each element must carry "txt", "cc", "rate" and "exchangedate". A parse failure jumps to the
     * catch, leaving the entries read so far unsorted, and the adapter is still installed with
     * them. The update line is written only when some kept entry supplied a date.
     */
    public void loadBanks() {
        banks.clear();
        try {

            JSONArray arr = new JSONArray(StartActivity.natBankRates);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObj = arr.getJSONObject(i);
                String cName = jsonObj.getString("txt");
                String cCode = jsonObj.getString("cc");
                if (currencyCodes.contains(cCode.toLowerCase())) {
                    double cRate = jsonObj.getDouble("rate");
                    exchangeDate = jsonObj.getString("exchangedate");
                    BankRate rate = new BankRate(cCode, cName, cRate);
                    banks.add(rate);
                }
            }
            Collections.sort(banks, new Comparator<BankRate>() {
                @Override
                public int compare(BankRate lhs, BankRate rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Needs updateText and a context, so it can only run after onCreateView.
        setListAdapter(new BankAdapter(getContext()));
        if (exchangeDate != null) {
            updateText.setText(getString(R.string.update) + " " + exchangeDate);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int adapterPos, long l) {
        BankRate rate = banks.get(adapterPos);
        // The zero bid makes CalculatorFragment derive the bid from the amount instead of dividing
        // by it.
        CalculatorFragment f = CalculatorFragment.newInstance(rate.getCode(), getString(R.string.nat_bank), rate.getRate(), 0.0);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_frame, f)
                .addToBackStack("")
                .commit();
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        String title = getResources().getStringArray(R.array.menu_items)[2];
        getActivity().setTitle(title);
        getListView().setOnItemClickListener(this);
        // The list view and the update text exist only at this point, so loading waits for this
        // callback rather than onCreate.
        loadBanks();
    }

    class BankRate {
        private String name;
        private String code;
        private double rate;

        public BankRate(String code, String cName, double cRate) {
            this.code = code;
            name = cName;
            rate = cRate;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public double getRate() {
            return rate;
        }

        public String formatRate() {
            // Uses the default locale; for example, a rate of 27.5 becomes "27.500000" where the
            // separator is a dot.
            return String.format("%.6f", rate);
        }
    }

    class BankAdapter extends ArrayAdapter<BankRate> {

        final int layoutId;

        BankAdapter(Context context) {
            super(context, R.layout.bank_item2, banks);
            layoutId = R.layout.nat_bank;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Rows are recycled: a new row caches its three child views in its tag, and a reused
            // row takes them back from the tag instead of searching again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.nat_bank, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = convertView.findViewById(R.id.curr_name);
                viewHolder.rateView = convertView.findViewById(R.id.rate_value);
                viewHolder.flagView = convertView.findViewById(R.id.flag_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.bind(banks.get(position));

            return convertView;
        }

        class ViewHolder {
            private TextView nameView;
            private TextView rateView;
            private ImageView flagView;

            void bind(BankRate rate) {
                nameView.setText(rate.getName());
                rateView.setText(rate.formatRate());

                // The icon is looked up by currency code on every bind, including for recycled
                // rows.
                Bitmap bmp = BankIconLoader.load(rate.getCode(), getContext());
                if (bmp != null) {
                    flagView.setImageBitmap(bmp);
                }
            }
        }
    }
}
