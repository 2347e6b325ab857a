/*
 * Displays a horizontally scrolling row of tab titles linked to a ViewPager. setViewPager rebuilds
 * one text tab per adapter page and installs an internal page listener that moves the indicator in
 * the strip and scrolls the row so the current tab sits a fixed offset from the left edge. Tapping
 * a tab selects its page, and page events are passed on to an optional listener set through this
 * class. Color settings are passed straight to the strip.
 */
package com.alvatia.realcurrency;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies tab colors. Set with {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Gap kept left of the selected tab when scrolling, in dp.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    private final SlidingTabStrip tabStrip;

    /**
     * The gap in pixels, e.g. 24 dp at density 2.0 gives 48 px.
     */
    private int titleOffset;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to the full width when the tabs are narrower than the
        // view.
        setFillViewport(true);

        float density = getResources().getDisplayMetrics().density;
        titleOffset = (int) (TITLE_OFFSET_DIPS * density);

        tabStrip = new SlidingTabStrip(context);

        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Last scroll state from the pager, read by onPageSelected.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = tabStrip.getChildCount();

            if ((tabCount == 0) || (position < 0) || (position >= tabCount)) {
                // No tabs, or we're not in a position to scroll
                return;
            }

            tabStrip.onPageScrolled(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Scrolls in step with the drag; e.g. an offset of 0.5 over a 200 px tab adds 100 px.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {

            // During a drag or settle, onPageScrolled already moves the indicator; only when the
            // pager is idle does a selection jump it here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0);
                scrollToTab(position, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The clicked view's index in the strip equals its page index, since tabs are added in
            // page order.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Aligns the row to the pager's current page once the view is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if ((tabStripChildCount == 0) || (tabIndex < 0) || (tabIndex >= tabStripChildCount)) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest is not offset, so it stays flush with the left edge; e.g. a
            // tab at left 300 with a 48 px offset scrolls to 252.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Sets the associated view pager.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first so repeated calls, such as from each updateContent, do not
        // add duplicate tabs.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // Replaces any listener already on the pager; outside code should register through
            // this class's setOnPageChangeListener instead.
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }

    /**
     * Creates the view used for each tab.
     */
    @SuppressLint("NewApi")
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);

        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // Loads the typeface from the assets folder for every tab that is created.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));

        TypedValue outValue = new TypedValue();
        // The theme's selectable background gives each tab its touch feedback.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);

        textView.setAllCaps(true);

        // 16 dp padding on all sides, converted with the screen density.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private void populateTabStrip() {

        final PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();
        try {
            // With no adapter, the exception from getCount is caught and the strip stays empty.
            for (int i = 0; i < adapter.getCount(); i++) {
                TextView tabView = createDefaultTabView(getContext());
                tabView.setText(adapter.getPageTitle(i));
                tabView.setOnClickListener(tabClickListener);
                tabStrip.addView(tabView);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setIndicatorColors(colors);
    }

    /**
     * Set the colors to be used for tab dividers.
     */
    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    /**
     * Set a {@link ViewPager.OnPageChangeListener} that also receives the pager's page change events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        // Receives the pager's events after the strip has handled them.
        this.pageChangeListener = pageChangeListener;
    }

}
