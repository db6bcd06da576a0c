// Stand-in for the vendored Yoga Java API: layout direction, in Yoga's order.
package com.e.udk.lib.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaDirection {
    INHERIT(YGDirectionInherit),
    LTR(YGDirectionLTR),
    RTL(YGDirectionRTL);

    /** The matching LWJGL Yoga constant. */
    final int yg;

    YogaDirection(int yg) {
        this.yg = yg;
    }

    /** Template ints are the ordinals above; an int outside them gives null, which the node setters ignore. */
    public static YogaDirection fromInt(int value) {
        YogaDirection[] all = values();
        return value >= 0 && value < all.length ? all[value] : null;
    }
}
