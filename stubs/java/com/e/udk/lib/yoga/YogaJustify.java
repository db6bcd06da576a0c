// Stand-in for the vendored Yoga Java API: justify-content values, in Yoga's order.
package com.e.udk.lib.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaJustify {
    FLEX_START(YGJustifyFlexStart),
    CENTER(YGJustifyCenter),
    FLEX_END(YGJustifyFlexEnd),
    SPACE_BETWEEN(YGJustifySpaceBetween),
    SPACE_AROUND(YGJustifySpaceAround),
    SPACE_EVENLY(YGJustifySpaceEvenly);

    /** The matching LWJGL Yoga constant. */
    final int yg;

    YogaJustify(int yg) {
        this.yg = yg;
    }

    /** Template ints are the ordinals above; an int outside them gives null, which the node setters ignore. */
    public static YogaJustify fromInt(int value) {
        YogaJustify[] all = values();
        return value >= 0 && value < all.length ? all[value] : null;
    }
}
