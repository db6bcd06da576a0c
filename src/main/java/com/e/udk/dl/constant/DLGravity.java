package com.e.udk.dl.constant;

/**
 * Each value is a single bit, so values combine with OR. CENTER is 0x30, and "bottom|right" is
 * 0x02 | 0x08 = 0x0A. These are not the android.view.Gravity numbers.
 */
public interface DLGravity {

    /**
     * Constant indicating that the gravity of an object should be aligned to the top edge of its
     * container.
     */
    int TOP = 0x01;

    /**
     * Constant indicating that the gravity of an object should be aligned to the bottom edge of
     * its container.
     */
    int BOTTOM = 0x02;

    /**
     * Constant indicating that the gravity of an object should be aligned to the left edge of its
     * container.
     */
    int LEFT = 0x04;

    /**
     * Constant indicating that the gravity of an object should be aligned to the right edge of its
     * container.
     */
    int RIGHT = 0x08;

    /**
     * Constant indicating that the gravity of an object should be centered vertically within its
     * container.
     */
    int CENTER_VERTICAL = 0x10;

    /**
     * Constant indicating that the gravity of an object should be centered horizontally within
     * its container.
     */
    int CENTER_HORIZONTAL = 0x20;

    /**
     * Constant indicating that the gravity of an object should be centered vertically and
     * horizontally within its container.
     */
    int CENTER = CENTER_VERTICAL | CENTER_HORIZONTAL;
}
