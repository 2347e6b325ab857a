/*
 * Draws the decoration under a row of tab title views: a colored indicator below the selected tab,
 * a thin border along the whole bottom edge and vertical dividers between titles. onPageScrolled
 * stores the current tab and the fraction scrolled toward the next one, and onDraw uses both to
 * slide and color-blend the indicator between the two tabs. Colors come from a custom TabColorizer
 * when one is set, otherwise from the built-in colorizer whose palettes repeat by position.
 * Setting either palette through the strip drops the custom colorizer.
 */
package com.alvatia.realcurrency;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

  private final int bottomBorderThickness;
  private final Paint bottomBorderPaint;

  private final int selectedIndicatorThickness;
  private final Paint selectedIndicatorPaint;

  private final Paint dividerPaint;
  private final float dividerHeight;

  /**
   * Tab the indicator starts from; onDraw passes it to getChildAt, so it must be a valid child
   * index whenever children exist.
   */
  private int selectedPosition;
  /**
   * Fraction of the way toward the next tab; any value above 0 moves and blends the indicator
   * toward selectedPosition + 1.
   */
  private float positionOffset;

  private SlidingTabLayout.TabColorizer customTabColorizer;
  private final SimpleTabColorizer defaultTabColorizer;

  private final int bottomBorderColor;

  SlidingTabStrip(Context context) {
    this(context, null);
  }

  SlidingTabStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    // LinearLayout skips onDraw by default; without this call none of the decorations would be
    // painted.
    setWillNotDraw(false);

    final float density = getResources().getDisplayMetrics().density;

    TypedValue outValue = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
    final int themeForegroundColor = outValue.data;

    // The border takes the theme foreground color with its alpha replaced by 0x26, so its tint
    // follows the theme.
    bottomBorderColor = modulateColorAlpha(themeForegroundColor, (byte) 0x26);

    defaultTabColorizer = new SimpleTabColorizer();
    defaultTabColorizer.setIndicatorColors(0xFF33B5E5);

    defaultTabColorizer
            .setDividerColors(modulateColorAlpha(themeForegroundColor, (byte) 0x20));
    bottomBorderThickness = (int) (2 * density);
    bottomBorderPaint = new Paint();

    bottomBorderPaint.setColor(bottomBorderColor);
    selectedIndicatorThickness = (int) (8 * density);
    selectedIndicatorPaint = new Paint();

    // Fraction of the strip height that each divider spans; onDraw clamps it to 0..1 and centers
    // the divider vertically.
    dividerHeight = 0.5f;
    dividerPaint = new Paint();
    dividerPaint.setStrokeWidth((int) (1 * density));
  }

  /**
   * Weighted mix per channel: ratio 1 gives color1 and ratio 0 gives color2, e.g. red 200 and 100
   * at ratio 0.25 gives 50 + 75 = 125. Alpha is not mixed; the result is fully opaque.
   */
  private static int blendColors(int color1, int color2, float ratio) {
    final float inverseRatio = 1f - ratio;
    float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
    float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
    float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
    return Color.rgb((int) r, (int) g, (int) b);
  }

  /**
   * Keeps the red, green and blue of color and replaces only its alpha.
   */
  private static int modulateColorAlpha(int color, byte alpha) {
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }

  void onPageScrolled(int position, float positionOffset) {
    selectedPosition = position;
    this.positionOffset = positionOffset;
    invalidate();
  }

  void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
    this.customTabColorizer = customTabColorizer;
    invalidate();
  }

  void setDividerColors(int... colors) {
    // The custom colorizer is cleared because it takes priority in onDraw and would otherwise hide
    // the new colors.
    customTabColorizer = null;
    defaultTabColorizer.setDividerColors(colors);
    invalidate();
  }

  void setIndicatorColors(int... colors) {
    customTabColorizer = null;
    defaultTabColorizer.setIndicatorColors(colors);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    final int height = getHeight();
    final int childCount = getChildCount();
    // With height 48 and dividerHeight 0.5 this gives 24 pixels.
    final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);

    SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null
            ? customTabColorizer
            : defaultTabColorizer;

    // Thick colored underline below the current selection
    if (childCount > 0) {
      View selectedTitle = getChildAt(selectedPosition);
      int left = selectedTitle.getLeft();
      int right = selectedTitle.getRight();
      int color = tabColorizer.getIndicatorColor(selectedPosition);

      // Blending only happens mid-scroll and when a next tab exists; on the last tab the indicator
      // stays under it.
      if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
        int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
        if (color != nextColor) {
          // positionOffset weights the next tab's color, so at 0.5 the two colors mix evenly.
          color = blendColors(nextColor, color, positionOffset);
        }

        // Draw the selection partway between the tabs
        View nextTitle = getChildAt(selectedPosition + 1);
        // Linear interpolation of each edge: left 0 and next left 100 at offset 0.3 gives 30.
        left = (int) (positionOffset * nextTitle.getLeft() +
                (1.0f - positionOffset) * left);
        right = (int) (positionOffset * nextTitle.getRight() +
                (1.0f - positionOffset) * right);
      }

      selectedIndicatorPaint.setColor(color);

      canvas.drawRect(left, height - selectedIndicatorThickness, right,
              height, selectedIndicatorPaint);
    }

    // Thin underline along the entire bottom edge
    canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height,
            bottomBorderPaint);

    // Vertical separators between the titles
    int separatorTop = (height - dividerHeightPx) / 2;

    // Stops one short of childCount so no divider follows the last tab; each divider is drawn on a
    // child's right edge.
    for (int i = 0; i < childCount - 1; i++) {
      View child = getChildAt(i);
      dividerPaint.setColor(tabColorizer.getDividerColor(i));
      canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
              separatorTop + dividerHeightPx, dividerPaint);
    }
  }

  /**
   * Simple helper class for providing the colors which should be used for
   * indicator color and divider color.
   */
  private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
    private int[] mIndicatorColors;
    private int[] mDividerColors;

    @Override
    public final int getIndicatorColor(int position) {
      // Modulo repeats the palette: with two colors, position 3 uses index 1. Each array must hold
      // at least one color.
      return mIndicatorColors[position % mIndicatorColors.length];
    }

    @Override
    public final int getDividerColor(int position) {
      return mDividerColors[position % mDividerColors.length];
    }

    void setDividerColors(int... colors) {
      mDividerColors = colors;
    }

    void setIndicatorColors(int... colors) {
      mIndicatorColors = colors;
    }
  }
}
