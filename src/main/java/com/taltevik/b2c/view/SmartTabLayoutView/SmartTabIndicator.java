/*
 * Draws the selection indicator, the top and bottom border lines and the vertical dividers for a
 * row of tab views that it holds as children. The constructor reads the styled attributes once
 * into final fields and paints. The colour setters and setInterpolator change which colours and
 * edge motion are used, then request a redraw. Callers drive movement through onPageScrolled,
 * which stores the current position and the offset toward the next tab. Each draw pass then
 * interpolates the indicator's edges, thickness and colour between those two children, painting
 * under the children or over them depending on drawOnTop.
 */
package com.taltevik.b2c.view.SmartTabLayoutView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.taltevik.b2c.R;

class SmartTabIndicator extends LinearLayout {
    private final Paint indicatorPaint;
    private final Paint dividerPaint;
    private final Paint borderPaint;
    private final RectF indicatorRect = new RectF();
    private final ColorArrayProvider defaultColorProvider;
    private final int indicatorThickness;
    private final int indicatorWidth;
    private final int indicatorGravity;
    private final int topBorderHeight;
    private final int topBorderColor;
    private final int bottomBorderHeight;
    private final int bottomBorderColor;
    private final float indicatorCornerRadius;
    private final float dividerHeightRatio;
    private final boolean equalWidth;
    private final boolean useTabContentWidth;
    private final boolean drawTopBorderFirst;
    private final boolean drawOnTop;
    private final int dividerThickness;
    private IndicatorInterpolator interpolator;
    private SmartTabLayout.TabColorProvider customColorProvider;
    private int position;
    private float positionOffset;
    private int lastSettledPosition;

    SmartTabIndicator(Context context, AttributeSet attrs) {
        super(context);
        // LinearLayout skips onDraw by default; clearing this flag is what lets decorations be
        // painted from onDraw when drawOnTop is false.
        setWillNotDraw(false);
        float density = this.getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        // The theme foreground colour is the base for the default border and divider colours,
        // which keep its RGB and take a low alpha.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        int themeForegroundColor = outValue.data;
        int defaultBottomBorderHeight = (int)(2.0F * density);
        int defaultSelectedIndicatorThickness = (int)(8.0F * density);
        float defaultSelectedIndicatorRadius = 0.0F * density;
        int defaultBorderBottomColor = withAlpha(themeForegroundColor, (byte)38);
        int defaultBorderTopHeight = (int)(0.0F * density);
        int defaultBorderTopColor = withAlpha(themeForegroundColor, (byte)38);
        int defaultDividerColor = withAlpha(themeForegroundColor, (byte)32);
        int defaultDividerThickness = (int)(1.0F * density);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.stl_SmartTabLayout);
        this.equalWidth = typedArray.getBoolean(R.styleable.stl_SmartTabLayout_stl_equalWidth, false);
        this.useTabContentWidth = typedArray.getBoolean(R.styleable.stl_SmartTabLayout_stl_indicatorWithoutPadding, false);
        this.drawTopBorderFirst = typedArray.getBoolean(R.styleable.stl_SmartTabLayout_stl_indicatorInFront, false);
        int indicatorInterpolationId = typedArray.getInt(R.styleable.stl_SmartTabLayout_stl_indicatorInterpolation, 0);
        this.indicatorGravity = typedArray.getInt(R.styleable.stl_SmartTabLayout_stl_indicatorGravity, 0);
        int selectedIndicatorColor = typedArray.getColor(R.styleable.stl_SmartTabLayout_stl_indicatorColor, -13388315);
        int selectedIndicatorColorsId = typedArray.getResourceId(R.styleable.stl_SmartTabLayout_stl_indicatorColors, -1);
        this.indicatorThickness = typedArray.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_indicatorThickness, defaultSelectedIndicatorThickness);
        // getLayoutDimension accepts a size or match_parent/wrap_content; the -1 default equals
        // match_parent, which drawIndicator treats as spanning the whole tab, while 0 turns the
        // indicator off.
        this.indicatorWidth = typedArray.getLayoutDimension(R.styleable.stl_SmartTabLayout_stl_indicatorWidth, -1);
        this.indicatorCornerRadius = typedArray.getDimension(R.styleable.stl_SmartTabLayout_stl_indicatorCornerRadius, defaultSelectedIndicatorRadius);
        this.topBorderColor = typedArray.getColor(R.styleable.stl_SmartTabLayout_stl_overlineColor, defaultBorderBottomColor);
        this.topBorderHeight = typedArray.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_overlineThickness, defaultBorderTopHeight);
        this.bottomBorderColor = typedArray.getColor(R.styleable.stl_SmartTabLayout_stl_underlineColor, defaultBorderTopColor);
        this.bottomBorderHeight = typedArray.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_underlineThickness, defaultBottomBorderHeight);
        int dividerColor = typedArray.getColor(R.styleable.stl_SmartTabLayout_stl_dividerColor, defaultDividerColor);
        int dividerColorsId = typedArray.getResourceId(R.styleable.stl_SmartTabLayout_stl_dividerColors, -1);
        // Fixed at half the strip's height; drawDividers centres each divider vertically.
        this.dividerHeightRatio = 0.5F;
        this.dividerThickness = typedArray.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_dividerThickness, defaultDividerThickness);
        this.drawOnTop = typedArray.getBoolean(R.styleable.stl_SmartTabLayout_stl_drawDecorationAfterTab, false);
        typedArray.recycle();
        // A colour-array resource, when one is given, replaces the single colour;
        // ColorArrayProvider cycles through it by tab position.
        int[] indicatorColors = selectedIndicatorColorsId == -1?new int[]{selectedIndicatorColor}:this.getResources().getIntArray(selectedIndicatorColorsId);
        int[] dividerColors = dividerColorsId == -1?new int[]{dividerColor}:this.getResources().getIntArray(dividerColorsId);
        this.defaultColorProvider = new ColorArrayProvider();
        this.defaultColorProvider.setColors(indicatorColors);
        this.defaultColorProvider.setDividerColors(dividerColors);
        // ANTI_ALIAS_FLAG smooths rounded corners and divider lines.
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the divider paint needs a stroke width, because dividers are drawn as lines while
        // the borders and the indicator are filled rects.
        this.dividerPaint.setStrokeWidth(this.dividerThickness);
        // The integer style attribute selects the curve that moves the indicator edges while
        // scrolling.
        this.interpolator = IndicatorInterpolator.of(indicatorInterpolationId);
    }

    /**
     * Keeps the RGB channels of rgb and replaces only the alpha, so alpha 38 out of 255 gives a
     * faint version of the theme foreground.
     */
    private static int withAlpha(int rgb, byte alpha) {
        int r = Color.red(rgb);
        int g = Color.green(rgb);
        int b = Color.blue(rgb);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Linear mix weighted toward color1 by ratio: with ratio 0.25, red 200 in color1 and 0 in
     * color2 gives 200*0.25 + 0*0.75 = 50; alpha is not mixed, so Color.rgb returns a fully opaque
     * result.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        float inverseRatio = 1.0F - ratio;
        float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
        float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
        float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
        return Color.rgb((int)r, (int)g, (int)b);
    }

    void setInterpolator(IndicatorInterpolator interpolator) {
        this.interpolator = interpolator;
        this.invalidate();
    }

    void setCustomColorProvider(SmartTabLayout.TabColorProvider colorProvider) {
        this.customColorProvider = colorProvider;
        this.invalidate();
    }

    /**
     * Dropping the custom provider makes getColorProvider return the default array provider again.
     */
    void setIndicatorColors(int... colors) {
        this.customColorProvider = null;
        this.defaultColorProvider.setColors(colors);
        this.invalidate();
    }

    /**
     * As with setIndicatorColors, the custom provider is cleared, so the default provider then
     * supplies both the indicator and the divider colours.
     */
    void setDividerColors(int... colors) {
        this.customColorProvider = null;
        this.defaultColorProvider.setDividerColors(colors);
        this.invalidate();
    }

    /**
     * position is the page on the left and positionOffset grows from 0 toward 1 as the next page
     * slides in; this pair is all that the draw pass reads, so only a redraw is requested.
     */
    void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        if(positionOffset == 0.0F && this.lastSettledPosition != this.position) {
            this.lastSettledPosition = this.position;
        }

        this.invalidate();
    }

    boolean isEqualWidth() {
        return this.equalWidth;
    }

    SmartTabLayout.TabColorProvider getColorProvider() {
        return this.customColorProvider != null?this.customColorProvider:this.defaultColorProvider;
    }

    /**
     * Painted before the children, so the tab views cover the decorations.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(!this.drawOnTop) {
            this.drawIndicatorsAndBorders(canvas);
        }

    }

    /**
     * Painted after super has drawn the children, so the decorations lie on top of the tabs.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(this.drawOnTop) {
            this.drawIndicatorsAndBorders(canvas);
        }

    }

    /**
     * With drawTopBorderFirst the borders are painted before the indicator, which then covers
     * them; otherwise they are painted after it. Dividers always come last.
     */
    private void drawIndicatorsAndBorders(Canvas canvas) {
        int height = this.getHeight();
        int width = this.getWidth();
        int childCount = this.getChildCount();
        SmartTabLayout.TabColorProvider colorProvider = this.getColorProvider();
        boolean rtl = TabUtils.isLayoutRtl(this);
        if(this.drawTopBorderFirst) {
            this.drawTopBorder(canvas, 0, width);
            this.drawBottomBorder(canvas, 0, width, height);
        }

        // With no tabs there is nothing to anchor the indicator to, so only the borders and
        // dividers are drawn.
        if(childCount > 0) {
            View selectedTitle = this.getChildAt(this.position);
            int selectedLeft = TabUtils.getStart(selectedTitle, this.useTabContentWidth);
            int selectedRight = TabUtils.getEnd(selectedTitle, this.useTabContentWidth);
            // In left-to-right layouts the start and end values are exchanged, so selectedRight
            // holds the start and selectedLeft the end; the blending below and the argument order
            // of drawIndicator both rely on this pairing.
            if(!rtl) {
                int left = selectedLeft;
                selectedLeft = selectedRight;
                selectedRight = left;
            }

            int color = colorProvider.getIndicatorColor(this.position);
            float thickness = this.indicatorThickness;
            // Interpolation runs only mid-scroll when a next tab exists; at offset 0, or on the
            // last tab, the indicator sits exactly on the current tab.
            if(this.positionOffset > 0.0F && this.position < this.getChildCount() - 1) {
                int nextColor = colorProvider.getIndicatorColor(this.position + 1);
                // blendColors weights its first argument by the offset, so the colour moves from
                // the current tab's colour toward the next tab's as the offset nears 1.
                if(color != nextColor) {
                    color = blendColors(nextColor, color, this.positionOffset);
                }

                // The interpolator gives a separate progress value for each edge plus a thickness
                // factor, so the two edges can move at different rates.
                float leftF = this.interpolator.getLeftEdge(this.positionOffset);
                float rightF = this.interpolator.getRightEdge(this.positionOffset);
                float thicknessF = this.interpolator.getThickness(this.positionOffset);
                View nextTitle = this.getChildAt(this.position + 1);
                int nextLeft = TabUtils.getStart(nextTitle, this.useTabContentWidth);
                int nextRight = TabUtils.getEnd(nextTitle, this.useTabContentWidth);
                // Each edge is a linear mix toward the matching edge of the next tab: an edge at
                // 100, a next edge at 300 and a factor of 0.5 give 100*0.5 + 300*0.5 = 200.
                if(rtl) {
                    selectedRight = (int)(selectedRight * (1.0F - rightF) + nextRight * rightF);
                    selectedLeft = (int)(selectedLeft * (1.0F - leftF) + nextLeft * leftF);
                } else {
                    selectedRight = (int)(selectedRight * (1.0F - leftF) + nextLeft * leftF);
                    selectedLeft = (int)(selectedLeft * (1.0F - rightF) + nextRight * rightF);
                }

                // The thickness is scaled by the interpolator factor; drawIndicator centres the
                // bar on the same line, so it shrinks or grows in place.
                thickness *= thicknessF;
            }

            // Passed right-then-left so that, after the exchange above, drawIndicator's left
            // parameter receives the start edge in left-to-right layouts.
            this.drawIndicator(canvas, selectedRight, selectedLeft, height, thickness, color);
        }

        if(!this.drawTopBorderFirst) {
            this.drawTopBorder(canvas, 0, width);
            this.drawBottomBorder(canvas, 0, this.getWidth(), height);
        }

        this.drawDividers(canvas, height, childCount);
    }

    private void drawDividers(Canvas canvas, int height, int childCount) {
        if(this.dividerThickness > 0) {
            // The ratio is clamped to 0–1 of the height: with 0.5 and a height of 48, the divider
            // is 24 px tall and runs from 12 to 36.
            int dividerHeightPx = (int)(Math.min(Math.max(0.0F, this.dividerHeightRatio), 1.0F) * height);
            SmartTabLayout.TabColorProvider dividerColorProvider = this.getColorProvider();
            int dividerTop = (height - dividerHeightPx) / 2;
            int dividerBottom = dividerTop + dividerHeightPx;
            boolean rtl = TabUtils.isLayoutRtl(this);

            // One divider goes between each pair of neighbours, so n tabs get n-1 lines and the
            // last tab gets none.
            for(int i = 0; i < childCount - 1; ++i) {
                View child = this.getChildAt(i);
                int startEdge = TabUtils.getStartEdge(child);
                int x = TabUtils.getEndOffset(child);
                // x is the child's start edge moved by its end offset, backward in right-to-left
                // layouts and forward otherwise.
                if(rtl) {
                    x = startEdge - x;
                } else {
                    x += startEdge;
                }

                this.dividerPaint.setColor(dividerColorProvider.getDividerColor(i));
                canvas.drawLine(x, dividerTop, x, dividerBottom, this.dividerPaint);
            }

        }
    }

    private void drawIndicator(Canvas canvas, int left, int right, int height, float thickness, int color) {
        // A configured thickness of zero or a width of 0 turns off the indicator entirely.
        if(this.indicatorThickness > 0 && this.indicatorWidth != 0) {
            float top;
            float bottom;
            // Gravity places the full-thickness bar at the top (1), the centre (2) or the bottom
            // (default), then centres the current thickness on that line. For the bottom, with
            // height 48, indicatorThickness 8 and current thickness 4: top = 48 - 4 - 2 = 42 and
            // bottom = 46.
            switch(this.indicatorGravity) {
                case 1:
                    top = this.indicatorThickness / 2.0F;
                    top -= thickness / 2.0F;
                    bottom = top + thickness;
                    break;
                case 2:
                    top = height / 2.0F;
                    top -= thickness / 2.0F;
                    bottom = top + thickness;
                    break;
                default:
                    top = height - this.indicatorThickness / 2.0F;
                    top -= thickness / 2.0F;
                    bottom = top + thickness;
            }

            this.indicatorPaint.setColor(color);
            // -1 (match_parent) spans the interpolated tab edges exactly.
            if(this.indicatorWidth == -1) {
                this.indicatorRect.set(left, top, right, bottom);
            } else {
                // Any other width is centred by trimming equal amounts from both sides; abs makes
                // this independent of which edge is larger. A 120 px span with width 40 trims 40
                // px from each side.
                float diffWidth = (Math.abs(left - right) - this.indicatorWidth) / 2.0F;
                this.indicatorRect.set(left + diffWidth, top, right - diffWidth, bottom);
            }

            // A positive radius rounds the corners; the default of 0 draws a plain rect.
            if(this.indicatorCornerRadius > 0.0F) {
                canvas.drawRoundRect(this.indicatorRect, this.indicatorCornerRadius, this.indicatorCornerRadius, this.indicatorPaint);
            } else {
                canvas.drawRect(this.indicatorRect, this.indicatorPaint);
            }

        }
    }

    /**
     * Drawn only when the thickness is positive, as a band starting at y 0.
     */
    private void drawTopBorder(Canvas canvas, int left, int right) {
        if(this.topBorderHeight > 0) {
            this.borderPaint.setColor(this.topBorderColor);
            canvas.drawRect(left, 0.0F, right, this.topBorderHeight, this.borderPaint);
        }

    }

    /**
     * Drawn only when the thickness is positive, filling the last bottomBorderHeight pixels of the
     * strip.
     */
    private void drawBottomBorder(Canvas canvas, int left, int right, int height) {
        if(this.bottomBorderHeight > 0) {
            this.borderPaint.setColor(this.bottomBorderColor);
            canvas.drawRect(left, height - this.bottomBorderHeight, right, height, this.borderPaint);
        }

    }

    /**
     * The default provider, backed by plain colour arrays. Positions wrap with modulo, so with
     * three colours tab 4 uses index 1; each array needs at least one entry.
     */
    private static class ColorArrayProvider implements SmartTabLayout.TabColorProvider {
        private int[] colors;
        private int[] dividerColors;

        private ColorArrayProvider() {
        }

        @Override
        public final int getIndicatorColor(int position) {
            return this.colors[position % this.colors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return this.dividerColors[position % this.dividerColors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }

        void setDividerColors(int... dividerColors) {
            this.dividerColors = dividerColors;
        }
    }
}
