// Stand-in for the vendored Yoga Java API: position type in the two-value form "relative | absolute" (0, 1) that the templates use.
package com.e.udk.lib.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaPositionType {
    RELATIVE(YGPositionTypeRelative),
    ABSOLUTE(YGPositionTypeAbsolute);

    /** The matching LWJGL Yoga constant. */
    final int yg;

    YogaPositionType(int yg) {
        this.yg = yg;
    }

    /** Template ints are the ordinals above; an int outside them gives null, which the node setters ignore. */
    public static YogaPositionType fromInt(int value) {
        YogaPositionType[] all = values();
        return value >= 0 && value < all.length ? all[value] : null;
    }
}
