/*
 * Builds Android margin layout params from a DLFlexLayoutParams, taking width and height from its
 * yoga node. The margins are not copied.
 */
package com.e.udk.dl.view.layout.params;

import android.view.ViewGroup;

import com.e.udk.lib.yoga.YogaValue;

public class FlexMarginLayoutParams extends ViewGroup.MarginLayoutParams {
    public FlexMarginLayoutParams(DLFlexLayoutParams layoutParams) {
        super(getLayoutSize(layoutParams.getYogaNode().getWidth()),
                getLayoutSize(layoutParams.getYogaNode().getHeight()));
    }

    /**
     * AUTO maps to WRAP_CONTENT and POINT is rounded, so 12.5 gives 13. PERCENT, UNDEFINED and any
     * other unit fall back to MATCH_PARENT.
     */
    private static int getLayoutSize(YogaValue v) {
        switch (v.unit) {
            case AUTO:
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            case POINT:
                return Math.round(v.value);
            case UNDEFINED:
            case PERCENT:
            default:
                return  ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

}
