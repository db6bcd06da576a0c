// Stand-in for the vendored Yoga Java API: creates nodes backed by LWJGL's Yoga.
package com.e.udk.lib.yoga;

public class YogaNodeFactory {
    public static YogaNode create() {
        return new YogaNode();
    }
}
