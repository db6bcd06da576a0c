// Stand-in for the vendored Yoga Java API: flex-direction values, in Yoga's order.
package com.e.udk.lib.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaFlexDirection {
    COLUMN(YGFlexDirectionColumn),
    COLUMN_REVERSE(YGFlexDirectionColumnReverse),
    ROW(YGFlexDirectionRow),
    ROW_REVERSE(YGFlexDirectionRowReverse);

    /** The matching LWJGL Yoga constant. */
    final int yg;

    YogaFlexDirection(int yg) {
        this.yg = yg;
    }

    /** Template ints are the ordinals above; an int outside them gives null, which the node setters ignore. */
    public static YogaFlexDirection fromInt(int value) {
        YogaFlexDirection[] all = values();
        return value >= 0 && value < all.length ? all[value] : null;
    }
}
