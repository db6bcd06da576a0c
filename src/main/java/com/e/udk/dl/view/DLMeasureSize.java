/*
 * Holds the parent and root dimensions, given to the constructor in the order parent width, parent
 * height, root width, root height, and set only there; relative sizes such as padding are resolved
 * to pixels against them.
 */
package com.e.udk.dl.view;

public class DLMeasureSize {

    private int mParentWidth;
    private int mParentHeight;
    private int mRootWidth;
    private int mRootHeight;

    public DLMeasureSize(int parentWidth, int parentHeight, int rootWidth, int rootHeight) {
        mParentWidth = parentWidth;
        mParentHeight = parentHeight;
        mRootWidth = rootWidth;
        mRootHeight = rootHeight;
    }

    public int getParentWidth() {
        return mParentWidth;
    }

    public int getParentHeight() {
        return mParentHeight;
    }

    public int getRootWidth() {
        return mRootWidth;
    }

    public int getRootHeight() {
        return mRootHeight;
    }
}
