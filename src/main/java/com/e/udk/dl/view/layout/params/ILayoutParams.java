/*
 * Contract for resolving layout attributes into pixels: callers set attributes by key, pass the
 * measure context through needAdjust, read sizes, and then clear the change flag.
 */
package com.e.udk.dl.view.layout.params;

import com.e.udk.dl.value.IValue;
import com.e.udk.dl.view.DLMeasureSize;

public interface ILayoutParams {

    /**
     * Negative markers that a resolved width or height may return in place of a pixel size.
     */
    int MATCH_PARENT = -1;
    int WRAP_CONTENT = -2;

    /**
     * Stores the measure context for later size reads, and returns whether any size depends on it.
     */
    boolean needAdjust(DLMeasureSize dlMeasureSize);

    /**
     * Returns false for a key this implementation does not handle.
     */
    boolean setAttribute(String key, IValue value);

    float getAspectRatio();

    int getWidth();

    int getHeight();

    int getMarginLeft();

    int getMarginRight();

    int getMarginTop();

    int getMarginBottom();

    int getGravity();

    int getMinWidth();

    int getMaxWidth();

    int getMinHeight();

    int getMaxHeight();

    int getParentWidth();

    int getParentHeight();

    int getRootWidth();

    int getRootHeight();

    DLMeasureSize getDlMeasureSize();

    boolean hasLayoutChanged();

    void clearLayoutChanged();
}
