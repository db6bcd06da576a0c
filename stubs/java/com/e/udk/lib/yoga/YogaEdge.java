// Stand-in for the vendored Yoga Java API: box edges, in Yoga's order.
package com.e.udk.lib.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaEdge {
    LEFT(YGEdgeLeft),
    TOP(YGEdgeTop),
    RIGHT(YGEdgeRight),
    BOTTOM(YGEdgeBottom),
    START(YGEdgeStart),
    END(YGEdgeEnd),
    HORIZONTAL(YGEdgeHorizontal),
    VERTICAL(YGEdgeVertical),
    ALL(YGEdgeAll);

    /** The matching LWJGL Yoga constant. */
    final int yg;

    YogaEdge(int yg) {
        this.yg = yg;
    }
}
