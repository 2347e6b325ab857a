package loaders;

import android.content.Context;

/**
 * Loads the national bank rates into n_rates.txt.
 */
public class NatBankRatesLoader extends RatesLoader {
    @Override
    public void load(Context context) {
        save(context, "nbu.json", "n_rates.txt");
    }
}
