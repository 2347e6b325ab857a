/*
 * Text view that applies a font loaded from the asset path given in its customTypeface XML
 * attribute. Each Typeface is cached by path in a static map shared by all instances, so each
 * asset is loaded only once per process.
 */
package com.alvatia.realcurrency;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TypefaceTextView extends TextView {
    private static Map< String, Typeface > typefaceCache;

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (typefaceCache == null) {
            typefaceCache = new HashMap<>();
        }

        // The layout preview skips asset loading and uses the default font.
        if (isInEditMode()) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);

        if (a != null) {
            String typefaceAssetPath = a.getString(R.styleable.TypefaceTextView_customTypeface);

            if (typefaceAssetPath != null) {
                Typeface typeface;
                if (typefaceCache.containsKey(typefaceAssetPath)) {
                    typeface = typefaceCache.get(typefaceAssetPath);
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
                    typefaceCache.put(typefaceAssetPath, typeface);
                }
                setTypeface(typeface);
            }
            // The styled attributes are recycled only after the path has been read.
            a.recycle();
        }
    }
}
