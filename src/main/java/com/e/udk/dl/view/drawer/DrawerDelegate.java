/*
 * Bundles the border/background drawer with any added drawers into one unit: setters pass straight
 * to the border drawer, and draw calls fan out in nested order. Added drawers run beforeDraw
 * before the background is painted and afterDraw after the border is stroked, so their
 * after-content output lies on top of the border.
 */
package com.e.udk.dl.view.drawer;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * 作为一个绘制单元，按照逻辑先顺序绘制其中的每个对象
 */
public class DrawerDelegate implements IDrawer {

    /**
     * Created in the constructor, so every setter can forward without a null check.
     */
    private final BorderDrawer mBorderDrawer;
    // 保存其中的每个对象，用来绘制
    private List<IDrawer> mDrawList;

    public DrawerDelegate() {
        mBorderDrawer = new BorderDrawer();
    }

    /**
     * 背景渐变色信息
     * 数组形态固定为： [int[], int, float[], float[]]
     * 分别表示：颜色列表、颜色模式、每个颜色的位置、其他信息
     *
     * @return 渐变信息发生改变时返回true，否则返回false
     */
    public boolean setBackgroundGradient(Object[] backgroundGradient) {
        return mBorderDrawer.setBackgroundGradient(backgroundGradient);
    }

    /**
     * 设置背景色
     *
     * @return 背景色发生变化且不存在渐变时，返回true，否则返回false
     */
    public boolean setBackgroundColor(int backgroundColor) {
        return mBorderDrawer.setBackgroundColor(backgroundColor);
    }

    /**
     * 设置阴影参数，数组形态为 [dx, dy, radius, color]
     */
    public boolean setShadow(int[] shadowParams) {
        return mBorderDrawer.setShadow(shadowParams);
    }

    /**
     * 设置描边颜色
     */
    public boolean setBorderColor(int borderColor) {
        return mBorderDrawer.setBorderColor(borderColor);
    }

    /**
     * 设置圆角大小，按照四个角顺序表示，小于0的数值不更新对应的角
     */
    public boolean setBorderRadius(int[] radiusDetails) {
        return mBorderDrawer.setBorderRadius(radiusDetails);
    }

    public boolean setBorderWidth(int borderWidth) {
        return mBorderDrawer.setBorderWidth(borderWidth);
    }

    @Override
    public void beforeDraw(Canvas canvas, int width, int height) {
        if (null != mDrawList) {
            for (IDrawer drawer : mDrawList) {
                drawer.beforeDraw(canvas, width, height);
            }
        }
        mBorderDrawer.beforeDraw(canvas, width, height);
    }

    @Override
    public void afterDraw(Canvas canvas, int width, int height) {
        // Border first, then the added drawers, the reverse of beforeDraw, so both orders nest
        // around the content.
        mBorderDrawer.afterDraw(canvas, width, height);
        if (null != mDrawList) {
            for (IDrawer drawer : mDrawList) {
                drawer.afterDraw(canvas, width, height);
            }
        }
    }

    @Override
    public boolean needDraw() {
        // Adding any drawer makes this true, whether or not that drawer reports needDraw itself.
        return mBorderDrawer.needDraw() || (mDrawList != null);
    }

    public void addDrawer(IDrawer drawer) {
        if (null == mDrawList) {
            // Created on the first add with room for two; null means none were added.
            mDrawList = new ArrayList<>(2);
        }
        mDrawList.add(drawer);
    }
}
