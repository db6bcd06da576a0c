package com.e.udk.dl.view.layout;

/**
 * Layout contract of one node: sizes, measure and layout of its native view, root-size
 * visibility ranges and applying changed params.
 */
public interface ILayoutEngine {

    /**
     * Width recorded by the last DL measure pass (spec size), px.
     */
    int getDLMeasuredWidth();

    /**
     * Height recorded by the last DL measure pass (spec size), px.
     */
    int getDLMeasuredHeight();

    /**
     * Root width range [min, max] in dp; outside it the node is hidden.
     */
    void setRootWidthRange(int[] range);

    /**
     * Root height range [min, max] in dp; outside it the node is hidden.
     */
    void setRootHeightRange(int[] range);

    /**
     * Apply changed padding and layout params to the native view.
     */
    void updateLayout();

    /**
     * Measured width of the native view, px.
     */
    int getMeasuredWidth();

    /**
     * Measured height of the native view, px.
     */
    int getMeasuredHeight();

    /**
     * Set the native width, px or a LayoutParams constant.
     */
    void setWidth(int width);

    /**
     * Set the native height, px or a LayoutParams constant.
     */
    void setHeight(int height);

    /**
     * Measure the native view.
     */
    void measure(int widthMeasureSpec, int heightMeasureSpec);

    /**
     * Lay out the native view.
     */
    void layout(int left, int top, int right, int bottom);
}
