/*
 * Paints a view's decoration around its content: beforeDraw clips to rounded corners, casts an
 * optional shadow and fills the background with a solid color or a cached gradient shader, and
 * afterDraw strokes the border over what was drawn in between. The setters only store values and
 * report whether a redraw is needed. The gradient-changed flag links the two halves: a setter
 * raises it and beforeDraw clears it once the new shader is in use.
 */
package com.e.udk.dl.view.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.e.udk.dl.utils.CanvasUtils;

import java.util.Arrays;

/**
 * 负责绘制Canvas的背景、边框等形态
 */
class BorderDrawer implements IDrawer {
    protected Paint mBackgroundPaint;
    /**
     * Created lazily by afterDraw as an anti-aliased stroke; width and color are reapplied on each
     * call, so setter changes show without recreating it.
     */
    protected Paint mBorderPaint;

    // 背景渐变色
    protected Object[] mBackgroundGradient = null;

    // 背景颜色
    protected int mBackgroundColor = 0;

    // 圆角尺寸
    protected int[] mBorderRadius = null;

    // 边框线大小
    protected int mBorderWidth = 0;

    // 边框线颜色
    protected int mBorderColor = Color.BLACK;

    // 渐变是否发生了变化
    private boolean mBackgroundGradientChanged = false;
    // 渐变的Shader对象
    private Shader mGradientShader;
    // 上次绘制画布宽度
    private int mLastDrawWidth;
    // 上次绘制画布高度
    private int mLastDrawHeight;
    // 阴影相关参数: dx、dy、radius、color
    private int[] mShadowParams;

    /**
     * Compares the first four entries of the old and new arrays, arrays by content and other
     * entries by reference, and raises the flag on the first difference. The flag stays raised
     * until beforeDraw rebuilds the shader, so equal data still returns true while an earlier
     * change hasn't been drawn. Swapping between null and a gradient counts as a change.
     */
    public boolean setBackgroundGradient(Object[] backgroundGradient) {
        // 渐变信息发生了改变时才返回true，否则返回false
        final Object[] old = mBackgroundGradient;
        // The same array again leaves the flag as it is, like equal contents below.
        if (backgroundGradient != old) {
            if (old != null && backgroundGradient != null) {
                for (int i = 0; i < 4; i++) {
                    final Object oi = old[i];
                    if (oi instanceof int[]) {
                        if (!Arrays.equals((int[]) oi, (int[]) backgroundGradient[i])) {
                            mBackgroundGradientChanged = true;
                            break;
                        }
                    } else if (oi instanceof float[]) {
                        if (!Arrays.equals((float[]) oi, (float[]) backgroundGradient[i])) {
                            mBackgroundGradientChanged = true;
                            break;
                        }
                    } else if (oi != backgroundGradient[i]) {
                        mBackgroundGradientChanged = true;
                        break;
                    }
                }
            } else {
                mBackgroundGradientChanged = true;
            }
            this.mBackgroundGradient = backgroundGradient;
        }
        return mBackgroundGradientChanged;
    }

    public boolean setBackgroundColor(int backgroundColor) {
        // 背景色发生变化且不存在渐变的时候才返回true
        if (backgroundColor == mBackgroundColor) {
            return false;
        }
        this.mBackgroundColor = backgroundColor;
        // While a gradient is set the fill uses its shader, so a new color alone asks for no
        // redraw.
        return mBackgroundGradient == null;
    }

    public boolean setShadow(int[] shadowDetails) {
        // Compared by array identity only, so the same array with edited contents returns false.
        if (mShadowParams == shadowDetails) {
            return false;
        }
        mShadowParams = shadowDetails;
        return true;
    }

    public boolean setBorderColor(int borderColor) {
        if (borderColor == mBorderColor) {
            return false;
        }
        mBorderColor = borderColor;
        return true;
    }

    public boolean setBorderRadius(int[] radiusDetails) {
        // 圆角发生变化时才返回true，否则返回false
        if (radiusDetails == null || radiusDetails.length < 4 || radiusDetails == mBorderRadius) {
            return false;
        }
        boolean updated = false;

        // The first accepted array is stored as given, so later calls write their values into that
        // same array.
        if (mBorderRadius == null) {
            // 尚未设置过圆角数值，需要更新为当前的圆角数值
            mBorderRadius = radiusDetails;
            return true;
        }

        for (int i = 0; i < 4; i++) {
            final int ri = radiusDetails[i];
            // A negative entry leaves its corner as it is, e.g. stored [8,8,8,8] and input
            // [-1,4,-1,-1] give [8,4,8,8] and return true.
            if (ri >= 0 && ri != mBorderRadius[i]) {
                mBorderRadius[i] = ri;
                updated = true;
            }
        }
        return updated;
    }

    public boolean setBorderWidth(int borderWidth) {
        // 边框宽度发生变化时才返回true，否则返回false
        if (borderWidth == mBorderWidth) {
            return false;
        }
        mBorderWidth = borderWidth;
        return true;
    }

    public void beforeDraw(Canvas canvas, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }

        // No clip while a shadow is set, since the shadow falls outside the shape and the clip
        // would hide it.
        if (mBorderRadius != null && mShadowParams == null) {
            CanvasUtils.clipCanvas(canvas, width, height, mBorderWidth, mBorderRadius);
        }

        if (mShadowParams != null) {
            Paint paint = new Paint();
            // setShadowLayer takes radius, dx, dy, color, hence the reordering; the shape is
            // filled with a new Paint's default color so the layer has something to cast from.
            paint.setShadowLayer(mShadowParams[2], mShadowParams[0], mShadowParams[1], mShadowParams[3]);
            RectF rect = new RectF(0, 0, width, height);
            if (mBorderRadius != null) {
                // Only the first two radius entries are used, as the x and y radii of every
                // corner.
                canvas.drawRoundRect(rect, mBorderRadius[0], mBorderRadius[1], paint);
            } else {
                canvas.drawRect(rect, paint);
            }
        }

        // A color of 0 with no gradient means no fill; returning here also leaves the cached size
        // as it was.
        if (mBackgroundGradient == null && mBackgroundColor == 0) {
            return;
        } else if (mBackgroundPaint == null) {
            mBackgroundPaint = new Paint();
            mBackgroundPaint.setAntiAlias(true);
        }
        if (mBackgroundGradient != null) {
            // 需要支持渐变色
            if (mGradientShader != null && !mBackgroundGradientChanged
                    && mLastDrawWidth == width && mLastDrawHeight == height) {
            } else {
                // The shader is built in pixels of the current size, so it is rebuilt when the
                // gradient changed or the size differs from the last fill; otherwise the cached
                // one is reused.
                mGradientShader = GradientUtils.calculateGradientShader(mBackgroundGradient, width, height);
            }
            // 绘制用渐变Shader
            mBackgroundPaint.setShader(mGradientShader);
            mBackgroundGradientChanged = false;
        } else {
            // A shader from an earlier gradient would cover the color.
            mBackgroundPaint.setShader(null);
            mBackgroundPaint.setColor(mBackgroundColor);
        }
        mLastDrawWidth = width;
        mLastDrawHeight = height;

        // 绘制背景
        CanvasUtils.drawBackground(canvas, mBackgroundPaint, width, height, mBorderWidth, mBorderRadius);
    }

    public void afterDraw(Canvas canvas, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }

        // A width of 0 or less draws no border, even with a color and radii set.
        if (mBorderWidth > 0) {
            if (mBorderPaint == null) {
                mBorderPaint = new Paint();
                mBorderPaint.setStyle(Paint.Style.STROKE);
                mBorderPaint.setAntiAlias(true);
            }
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
            CanvasUtils.drawBorder(canvas, mBorderPaint, width, height, mBorderWidth, mBorderRadius);
        }
    }


    /**
     * A radius alone counts, since it still clips the canvas.
     */
    public boolean needDraw() {
        return mBackgroundColor != 0 || mBorderWidth != 0 || mBorderRadius != null
                || mBackgroundGradient != null || mShadowParams != null;
    }
}
