package loaders;

import android.content.Context;

/**
 * Loads this bank's rates into fx_rates.txt under "monobank".
 */
public class MonobankLoader extends RatesLoader {
    @Override
    public void load(Context context) {
        saveUnderKey(context, "monobank.json", "monobank", "fx_rates.txt");
    }
}
