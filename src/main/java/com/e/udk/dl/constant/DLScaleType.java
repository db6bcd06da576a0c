package com.e.udk.dl.constant;

/**
 * Consecutive ints from 0 to 4. This CENTER is a scale type equal to 4, unrelated to
 * DLGravity.CENTER.
 */
public interface DLScaleType {

    /**
     * Scale in X and Y independently, so that src matches dst exactly. This may change the aspect
     * ratio of the src.
     */
    int FIT_XY = 0;

    /**
     * Compute a scale that will maintain the original src aspect ratio, but will also ensure that
     * src fits entirely inside dst. At least one axis (X or Y) will fit exactly. The result is a
     * "letterbox" style presentation.
     */
    int FIT_CENTER = 1;

    /**
     * Compute a scale that will maintain the original src aspect ratio, but will also ensure that
     * src fits entirely inside dst. At least one axis (X or Y) will fit exactly.
     * The result is a "zoomed" style presentation.
     */
    int CENTER_CROP = 2;

    /**
     * Compute a horizontal scale that will maintain the original src aspect ratio.Take into
     * account that the dst aspect may change as the width changes, so size the height to
     * acheive the correct aspect ratio given dst's width
     */
    int FILL_TOP = 3;

    int CENTER = 4;
}
