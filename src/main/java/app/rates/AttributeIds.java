package app.rates;

import com.alvatia.realcurrency.R;

/**
 * Attribute sets that custom views read from their layouts.
 */
public class AttributeIds {
    /**
     * Index 0 is the asset path of the font.
     */
    public static final int[] TYPEFACE_TEXT_VIEW = R.styleable.TypefaceTextView;
}
