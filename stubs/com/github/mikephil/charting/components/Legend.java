// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): styling is not kept.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * Each enum holds one constant here, whereas MPAndroidChart's have several.
     */
    public enum LegendForm { LINE }

    public enum LegendVerticalAlignment { BOTTOM }

    public enum LegendHorizontalAlignment { LEFT }

    public enum LegendOrientation { HORIZONTAL }

    public void setForm(LegendForm form) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean drawInside) {
    }
}
