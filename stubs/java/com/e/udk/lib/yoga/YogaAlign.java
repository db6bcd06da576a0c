// Stand-in for the vendored Yoga Java API: align-items/-self/-content values, in Yoga's order.
package com.e.udk.lib.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaAlign {
    AUTO(YGAlignAuto),
    FLEX_START(YGAlignFlexStart),
    CENTER(YGAlignCenter),
    FLEX_END(YGAlignFlexEnd),
    STRETCH(YGAlignStretch),
    BASELINE(YGAlignBaseline),
    SPACE_BETWEEN(YGAlignSpaceBetween),
    SPACE_AROUND(YGAlignSpaceAround);

    /** The matching LWJGL Yoga constant. */
    final int yg;

    YogaAlign(int yg) {
        this.yg = yg;
    }

    /** Template ints are the ordinals above; an int outside them gives null, which the node setters ignore. */
    public static YogaAlign fromInt(int value) {
        YogaAlign[] all = values();
        return value >= 0 && value < all.length ? all[value] : null;
    }
}
