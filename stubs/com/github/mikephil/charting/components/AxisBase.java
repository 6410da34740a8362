// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components): styling is not kept.
package com.github.mikephil.charting.components;

/**
 * Every setter here stores nothing, unlike MPAndroidChart, which keeps each setting for drawing.
 */
public abstract class AxisBase extends ComponentBase {

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }
}
