/*
 * Converts an amount of one currency using a fixed ask rate and a fixed bid rate from its
 * arguments. It shows three linked fields: the amount, its value at the ask rate and its value at
 * the bid rate. Tapping a field selects it and records which one is being edited. The keypad edits
 * only the selected field's text, and after every key updateValues recomputes the other two fields
 * from it and reformats all three. The instance is retained across configuration changes, so the
 * selection, mode and pending separator outlive the views, and onActivityCreated must set a
 * selected view before any keypad press.
 */
package app.rates;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvatia.realcurrency.R;

import java.text.DecimalFormat;

public class CalculatorFragment extends Fragment {

    /**
     * The three editable displays are replaced on each onCreateView; once onActivityCreated has
     * run, selectedView points at one of them.
     */
    private TextView inputView;
    private TextView askView;
    private TextView bidView;
    /**
     * True when the edited text ends in the decimal separator. The formatter drops a trailing
     * separator when updateValues rewrites the field, so this flag re-adds it at the start of the
     * next key press.
     */
    private boolean decimalPending = false;
    /**
     * The default locale's decimal separator as a one-character string, filled in onCreate; the
     * keypad and parseAmount both build and split text with it.
     */
    private String decimalSeparator = "";


    private TextView selectedView;

    /**
     * Which field drives updateValues: 0 the amount, 1 the ask value, 2 the bid value. Its initial
     * 0 matches the default selection of the amount field.
     */
    private int rateMode;
    private double askValue;
    private double bidValue;
    /**
     * Built in onCreate with the default locale, grouping by three and at most two fraction
     * digits; every displayed value passes through it.
     */
    private DecimalFormat formatter;

    private View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A separator pending in the field left behind does not carry over to another one.
            if (selectedView != v) {
                decimalPending = false;
            }
            if (selectedView != null) {
                selectedView.setBackgroundResource(R.drawable.text_bg);
            }
            // The old highlight is cleared before the new one is set, so only one field shows the
            // selected background.
            selectedView = (TextView) v;
            selectedView.setBackgroundResource(R.drawable.text_bg_sel);

            switch (v.getId()) {
                case R.id.input:
                    rateMode = 0;
                    break;
                case R.id.ask:
                    rateMode = 1;
                    break;
                case R.id.bid:
                    rateMode = 2;
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trace: the field shows "12" and the dot key is pressed, so str becomes "12.",
            // decimalPending is set and updateValues redisplays "12". Pressing 5 then rebuilds
            // "12." from the flag and appends to give "12.5".
            String str = selectedView.getText().toString();
            if (decimalPending) {
                str = str + decimalSeparator;
            }
            // Digit keys append only while fewer than two digits follow the separator, matching
            // the formatter's two fraction digits.
            int maxDigitsInFractionPart = 2;

            int decimalPos = str.indexOf(decimalSeparator);

            int fractionLength = 0;
            if (decimalPos != -1) {
                fractionLength = str.length() - decimalPos - 1;
            }

            switch (v.getId()) {
                case R.id.button0:
                    if (fractionLength < maxDigitsInFractionPart) str = str + "0";
                    break;
                case R.id.button1:
                    if (fractionLength < maxDigitsInFractionPart) str = str + "1";
                    break;
                case R.id.button2:
                    if (fractionLength < maxDigitsInFractionPart) str = str + "2";
                    break;
                case R.id.button3:
                    if (fractionLength < maxDigitsInFractionPart) str = str + "3";
                    break;
                case R.id.button4:
                    if (fractionLength < maxDigitsInFractionPart) str = str + "4";
                    break;
                case R.id.button5:
                    if (fractionLength < maxDigitsInFractionPart) str = str + "5";
                    break;
                case R.id.button6:
                    if (fractionLength < maxDigitsInFractionPart) str = str + "6";
                    break;
                case R.id.button7:
                    if (fractionLength < maxDigitsInFractionPart) str = str + "7";
                    break;
                case R.id.button8:
                    if (fractionLength < maxDigitsInFractionPart) str = str + "8";
                    break;
                case R.id.button9:
                    if (fractionLength < maxDigitsInFractionPart) str = str + "9";
                    break;
                case R.id.button00:
                    if (fractionLength < maxDigitsInFractionPart) str = str + "00";
                    break;
                case R.id.button000:
                    if (fractionLength < maxDigitsInFractionPart) str = str + "000";
                    break;
                case R.id.buttonDot:
                    // A separator is added only when none is pending and none is already in the
                    // text, so a value holds at most one.
                    if (!decimalPending && decimalPos == -1) str = str + decimalSeparator;
                    break;
                case R.id.buttonDel:
                    // Deleting from "12." (with the pending separator appended) leaves "12" and
                    // clears the flag. Deleting the last character resets the field to "0" rather
                    // than leaving it empty, which parseAmount would turn into NaN.
                    if (str.length() > 1) {
                        str = str.substring(0, str.length() - 1);
                        break;
                    }
                    // a single remaining character falls through to clearing
                case R.id.buttonC:
                    str = "0";
                    break;
                default:
                    break;
            }


            // Recomputed from the final text, so a deleted or cleared separator no longer counts
            // as pending.
            decimalPending = str.endsWith(decimalSeparator);
            selectedView.setText(str);
            updateValues();
        }

    };

    /**
     * The selected field is the source; it is converted to the amount and then to the other rate,
     * while fields the mode writes nothing to keep their parsed text. Example with ask 27.5 and
     * bid 27.1: typing 100 in the amount gives 2,750 and 2,710. Typing 2,750 in the ask field
     * (mode 1) gives the amount 100 and the bid 2,710.
     */
    private void updateValues() {
        double input = parseAmount(inputView.getText().toString());
        double ask = parseAmount(askView.getText().toString());
        double bid = parseAmount(bidView.getText().toString());
        switch (rateMode) {
            case 0:
                ask = input * askValue;
                bid = input * bidValue;
                break;
            case 1:
                input = ask / askValue;
                bid = input * bidValue;
                break;
            case 2:
                // A zero bid (the national bank gives one rate) cannot give the amount, so the bid
                // is recomputed from the amount instead.
                if (bidValue == 0) {
                    bid = input * bidValue;
                    break;
                }
                input = bid / bidValue;
                ask = input * askValue;
                break;
        }
        inputView.setText(formatter.format(input));
        askView.setText(formatter.format(ask));
        bidView.setText(formatter.format(bid));
    }

    /**
     * Packs the currency label, screen title and both rates into the argument bundle read in
     * onCreate, onCreateView and onActivityCreated. Retaining the instance keeps the selected
     * field and mode through a rotation.
     */
    public static CalculatorFragment newInstance(String currency, String rates, double ask, double bid) {
        CalculatorFragment f = new CalculatorFragment();
        f.setRetainInstance(true);

        Bundle bundle = new Bundle();
        bundle.putDouble("BID", bid);
        bundle.putDouble("ASK", ask);
        bundle.putString("UNIT", currency);
        bundle.putString("TITLE", rates);

        f.setArguments(bundle);

        return f;
    }

    /**
     * The formatter's grouping separators are dropped and its decimal separator becomes a dot, then
     * everything but digits and dots is dropped: "1,234.5" (en) and "1 234,5" (ru) become 1234.5.
     * Empty text or more than one dot yields NaN.
     */
    private double parseAmount(String s) {
        s = s.replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()), "")
                .replace(decimalSeparator, ".");
        String result = "";
        for (int i = 0; i < s.length(); i++) {
            // Only digits and dots pass, so a minus sign is dropped too and a parsed amount is
            // never negative.
            if (s.charAt(i) == '.' || Character.isDigit(s.charAt(i))) {
                result = result + s.charAt(i);
            }
        }
        try {
            return Double.valueOf(result);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance. onCreate must run before any parse or format,
        // because the formatter and separator are set here.
        askValue = getArguments().getDouble("ASK");
        bidValue = getArguments().getDouble("BID");
        formatter = new DecimalFormat();
        formatter.setGroupingSize(3);
        formatter.setGroupingUsed(true);
        formatter.setMaximumFractionDigits(2);
        // Appending the char to the empty string turns it into the one-character separator string.
        decimalSeparator += formatter.getDecimalFormatSymbols().getDecimalSeparator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // The font is loaded from assets on each view creation and applied to the three fields and
        // every keypad button.
        Typeface robotoTF = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

        View view = inflater.inflate(R.layout.calc, container, false);

        ((TextView) view.findViewById(R.id.inputLabel)).setText(getArguments().getString("UNIT"));

        inputView = view.findViewById(R.id.input);
        // All three fields share selectListener, and all keypad buttons below share
        // keypadListener, which tells them apart by view id.
        inputView.setOnClickListener(selectListener);
        inputView.setTypeface(robotoTF);

        askView = view.findViewById(R.id.ask);
        askView.setOnClickListener(selectListener);
        askView.setTypeface(robotoTF);

        bidView = view.findViewById(R.id.bid);
        bidView.setOnClickListener(selectListener);
        bidView.setTypeface(robotoTF);

        view.findViewById(R.id.button0).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.button0)).setTypeface(robotoTF);

        view.findViewById(R.id.button00).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.button00)).setTypeface(robotoTF);

        view.findViewById(R.id.button000).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.button000)).setTypeface(robotoTF);

        view.findViewById(R.id.button1).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.button1)).setTypeface(robotoTF);

        view.findViewById(R.id.button2).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.button2)).setTypeface(robotoTF);

        view.findViewById(R.id.button3).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.button3)).setTypeface(robotoTF);

        view.findViewById(R.id.button4).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.button4)).setTypeface(robotoTF);

        view.findViewById(R.id.button5).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.button5)).setTypeface(robotoTF);

        view.findViewById(R.id.button6).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.button6)).setTypeface(robotoTF);

        view.findViewById(R.id.button7).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.button7)).setTypeface(robotoTF);

        view.findViewById(R.id.button8).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.button8)).setTypeface(robotoTF);

        view.findViewById(R.id.button9).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.button9)).setTypeface(robotoTF);

        view.findViewById(R.id.buttonC).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.buttonC)).setTypeface(robotoTF);

        view.findViewById(R.id.buttonDel).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.buttonDel)).setTypeface(robotoTF);

        view.findViewById(R.id.buttonDot).setOnClickListener(keypadListener);
        ((Button) view.findViewById(R.id.buttonDot)).setTypeface(robotoTF);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        getActivity().setTitle(getArguments().getString("TITLE"));
        if (selectedView == null) {
            // On first attach the amount field becomes the selection, matching the initial
            // rateMode of 0.
            selectedView = inputView;
        } else {
            // After a rotation the retained selection is the old layout's view, so the new view
            // with its id takes the selection and the highlight.
            inputView.setBackgroundResource(R.drawable.text_bg);
            selectedView = getView().findViewById(selectedView.getId());
            selectedView.setBackgroundResource(R.drawable.text_bg_sel);
        }
    }

}
