/*
 * String codes "1" to "7", one per named view type constant.
 */
package com.e.udk.dl.constant;

public interface ViewType {
    String FRAME_LAYOUT_COMPRESSED = "1";
    String LINEAR_LAYOUT_COMPRESSED = "2";
    String TEXT_VIEW_COMPRESSED = "3";
    String IMAGE_VIEW_COMPRESSED = "4";
    String SCROLL_VIEW = "5";
    String FLEX_LAYOUT = "6";
    String MARQUEE_VIEW = "7";
}
