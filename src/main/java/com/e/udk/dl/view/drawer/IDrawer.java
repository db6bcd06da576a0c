package com.e.udk.dl.view.drawer;

import android.graphics.Canvas;

/**
 * 每个绘制对象需要实现这样的接口
 * before和after方法分别表示，在内容绘制前、后进行调用干预
 */
public interface IDrawer {

    /**
     * 在绘制前，对绘制effect进行修改
     */
    void beforeDraw(Canvas canvas, int width, int height);

    /**
     * 在绘制后，进行边框、遮罩等绘制
     */
    void afterDraw(Canvas canvas, int width, int height);

    /**
     * 需要绘制的内容不为空时返回true，否则返回false
     */
    boolean needDraw();
}
