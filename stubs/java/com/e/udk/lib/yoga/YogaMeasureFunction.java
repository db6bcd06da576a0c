// Stand-in for the vendored Yoga Java API: measures a leaf node for Yoga.
package com.e.udk.lib.yoga;

public interface YogaMeasureFunction {
    /**
     * Called by Yoga during layout. {@code width}/{@code height} are NaN when their mode is
     * UNDEFINED. Returns the node's content size as {width, height}.
     */
    float[] measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
