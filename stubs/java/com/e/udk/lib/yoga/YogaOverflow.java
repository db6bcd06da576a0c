// Stand-in for the vendored Yoga Java API: overflow values, in Yoga's order.
package com.e.udk.lib.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaOverflow {
    VISIBLE(YGOverflowVisible),
    HIDDEN(YGOverflowHidden),
    SCROLL(YGOverflowScroll);

    /** The matching LWJGL Yoga constant. */
    final int yg;

    YogaOverflow(int yg) {
        this.yg = yg;
    }

    /** Template ints are the ordinals above; an int outside them gives null, which the node setters ignore. */
    public static YogaOverflow fromInt(int value) {
        YogaOverflow[] all = values();
        return value >= 0 && value < all.length ? all[value] : null;
    }
}
