// Stand-in for Google Mobile Ads' AdView: a banner slot that shows nothing, as every load gets no
// fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** There is no ad to fill the slot with (no fill), so it stays empty. */
    public void loadAd(AdRequest request) {
    }
}
