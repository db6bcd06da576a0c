package com.e.udk.dl.view;

import android.graphics.Canvas;

import com.e.udk.dl.view.viewroot.IViewAction;

/**
 * Adds Android-style draw, measure and layout to IViewAction. measure takes packed MeasureSpec
 * ints, and layout takes the four edges.
 */
public interface IViewNode extends IViewAction {

    /**
     * 绘制
     */
    void draw(Canvas canvas);

    /**
     * 测量
     *
     * @param widthMeasureSpec  宽测量信息
     * @param heightMeasureSpec 高测量信息
     */
    void measure(int widthMeasureSpec, int heightMeasureSpec);

    /**
     * 布局
     *
     * @param changed 是否发生了变化
     * @param l       左
     * @param t       上
     * @param r       右
     * @param b       下
     */
    void layout(boolean changed, int l, int t, int r, int b);

    /**
     * 测量尺寸
     */
    int getMeasuredWidth();

    /**
     * 测量尺寸
     */
    int getMeasuredHeight();

    /**
     * 移除占用的资源
     */
    void clear();
}
