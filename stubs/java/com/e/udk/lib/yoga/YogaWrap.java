// Stand-in for the vendored Yoga Java API: flex-wrap values, in Yoga's order.
package com.e.udk.lib.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaWrap {
    NO_WRAP(YGWrapNoWrap),
    WRAP(YGWrapWrap),
    WRAP_REVERSE(YGWrapReverse);

    /** The matching LWJGL Yoga constant. */
    final int yg;

    YogaWrap(int yg) {
        this.yg = yg;
    }

    /** Template ints are the ordinals above; an int outside them gives null, which the node setters ignore. */
    public static YogaWrap fromInt(int value) {
        YogaWrap[] all = values();
        return value >= 0 && value < all.length ? all[value] : null;
    }
}
