package icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Icons of banks and currencies: PNG files in assets/icons, named by bank id or currency code.
 */
public class BankIconLoader {

    /**
     * The icon for a list row, or null when there is none.
     */
    public static Bitmap getBankIcon(String bankId, Context context) {
        return load(bankId, context);
    }

    /**
     * The icon for a bank's map marker, or null when there is none.
     */
    public static Bitmap getBankIconBitmap(String bankId, Context context) {
        return load(bankId, context);
    }

    /**
     * Reads icons/name.png (name in lower case), or gives null when there is no such icon.
     */
    public static Bitmap load(String name, Context context) {
        try (InputStream is = context.getAssets().open("icons/" + name.toLowerCase(Locale.ROOT) + ".png")) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }
}
