package loaders;

import android.content.Context;

/**
 * Loads this bank's rates into fx_rates.txt under "rbk".
 */
public class RbkLoader extends RatesLoader {
    @Override
    public void load(Context context) {
        saveUnderKey(context, "rbk.json", "rbk", "fx_rates.txt");
    }
}
