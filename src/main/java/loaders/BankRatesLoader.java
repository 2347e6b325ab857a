package loaders;

import android.content.Context;

/**
 * Loads the bank rates into b_rates.txt.
 */
public class BankRatesLoader extends RatesLoader {
    @Override
    public void load(Context context) {
        save(context, "banks.json", "b_rates.txt");
    }
}
