// Stand-in for the vendored Yoga Java API: the unit of a YogaValue, in Yoga's order.
package com.e.udk.lib.yoga;

public enum YogaUnit {
    UNDEFINED, POINT, PERCENT, AUTO;

    /** From an LWJGL YGUnit constant (same order); anything newer reads as UNDEFINED. */
    static YogaUnit fromYg(int unit) {
        YogaUnit[] all = values();
        return unit >= 0 && unit < all.length ? all[unit] : UNDEFINED;
    }
}
