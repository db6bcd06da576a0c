// Stand-in for the vendored Yoga Java API: how a measure function should read the size it is given
// (same order as LWJGL's YGMeasureMode constants).
package com.e.udk.lib.yoga;

public enum YogaMeasureMode {
    /** No limit; the size is NaN. */
    UNDEFINED,
    /** The node must take exactly the size. */
    EXACTLY,
    /** The node may take up to the size. */
    AT_MOST;

    static YogaMeasureMode fromYg(int mode) {
        YogaMeasureMode[] all = values();
        return mode >= 0 && mode < all.length ? all[mode] : UNDEFINED;
    }
}
