package loaders;

import android.content.Context;

/**
 * Loads the black market rates into black_rates.txt.
 */
public class BlackMarketRatesLoader extends RatesLoader {
    @Override
    public void load(Context context) {
        save(context, "black.json", "black_rates.txt");
    }
}
