// Stand-in for the vendored Yoga Java API: display values, in Yoga's order.
package com.e.udk.lib.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaDisplay {
    FLEX(YGDisplayFlex),
    NONE(YGDisplayNone);

    /** The matching LWJGL Yoga constant. */
    final int yg;

    YogaDisplay(int yg) {
        this.yg = yg;
    }

    /** Template ints are the ordinals above; an int outside them gives null, which the node setters ignore. */
    public static YogaDisplay fromInt(int value) {
        YogaDisplay[] all = values();
        return value >= 0 && value < all.length ? all[value] : null;
    }
}
