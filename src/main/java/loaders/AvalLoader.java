package loaders;

import android.content.Context;

/**
 * Loads this bank's rates into fx_rates.txt under "aval".
 */
public class AvalLoader extends RatesLoader {
    @Override
    public void load(Context context) {
        saveUnderKey(context, "aval.json", "aval", "fx_rates.txt");
    }
}
