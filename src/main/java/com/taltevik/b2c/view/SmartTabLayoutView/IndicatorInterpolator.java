package com.taltevik.b2c.view.SmartTabLayoutView;

/**
 * How the indicator moves from a tab to the next while the pager scrolls. Each method maps the
 * page offset (0 at the current tab, 1 at the next) to a factor: the start edge moves by
 * getLeftEdge, the end edge by getRightEdge, and the thickness is scaled by getThickness.
 */
abstract class IndicatorInterpolator {

    /**
     * The leading edge runs ahead and the trailing one catches up, so the indicator stretches
     * while it moves and thins in proportion.
     */
    static final IndicatorInterpolator SMART = new IndicatorInterpolator() {
        @Override
        float getLeftEdge(float offset) {
            return (float) (1.0 - Math.cos(offset * Math.PI / 2.0));
        }

        @Override
        float getRightEdge(float offset) {
            return (float) Math.sin(offset * Math.PI / 2.0);
        }

        @Override
        float getThickness(float offset) {
            // 1 at both ends; at offset 0.5 the bar is about 1.41 tabs long and 1 / 1.41 thick.
            return 1.0F / (1.0F - getLeftEdge(offset) + getRightEdge(offset));
        }
    };

    /**
     * Both edges move with the offset and the thickness stays.
     */
    static final IndicatorInterpolator LINEAR = new IndicatorInterpolator() {
        @Override
        float getLeftEdge(float offset) {
            return offset;
        }

        @Override
        float getRightEdge(float offset) {
            return offset;
        }

        @Override
        float getThickness(float offset) {
            return 1.0F;
        }
    };

    /**
     * Takes the stl_indicatorInterpolation value: 1 (linear) gives LINEAR, anything else the
     * default SMART (0).
     */
    static IndicatorInterpolator of(int id) {
        return id == 1 ? LINEAR : SMART;
    }

    abstract float getLeftEdge(float offset);

    abstract float getRightEdge(float offset);

    abstract float getThickness(float offset);
}
