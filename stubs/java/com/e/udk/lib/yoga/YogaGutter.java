// Stand-in for the vendored Yoga Java API: gap axes, in Yoga's order.
package com.e.udk.lib.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaGutter {
    COLUMN(YGGutterColumn),
    ROW(YGGutterRow),
    ALL(YGGutterAll);

    /** The matching LWJGL Yoga constant. */
    final int yg;

    YogaGutter(int yg) {
        this.yg = yg;
    }
}
