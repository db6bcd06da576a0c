/*
 * Draws the path of a finger over a view, configured from a JSON object. create reads the type and
 * returns null when it is 0; otherwise the constructor builds a stroke paint from the size, color
 * and dash entries. The owner forwards touch events: for the trace type, start begins a subpath
 * and move extends it and invalidates the view, while end keeps or clears the path by the fade-out
 * value. afterDraw strokes the recorded path over the content.
 */
package com.e.udk.dl.view.drawer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.dl.value.ValuesParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绘制方式：
 * 0：不绘制任何内容
 * 1：跟随用户手指进行绘制
 */
public class TouchVisualizationDrawer implements IDrawer {
    private static final String KEY_TYPE = "tvt";
    private static final String KEY_COLOR = "tvc";
    private static final String KEY_SIZE = "tvs";
    private static final String KEY_DASHED = "tvd";
    private static final String KEY_FADE_OUT = "tvfo";
    // 代表触摸移动才进行绘制
    private static final int VALUE_TYPE_TRACE = 1;
    // 代表不进行绘制(冗余)
    private static final int VALUE_TYPE_NONE = 0;
    // 代表不消失，保留最后形态
    private static final int VALUE_FADE_OUT_NO = -1;
    // 代表立即结束
    private static final int VALUE_FADE_OUT_END = 0;
    /**
     * A type other than 0 or 1 is created but records and draws nothing.
     */
    private final int mType;
    private final int mFadeOut;
    private final Paint mPaint;
    private final Path mPath;

    private TouchVisualizationDrawer(int type, JSONObject object) {
        mType = type;
        // Missing fade-out reads as 0; only -1 keeps the path after the finger lifts, and every
        // other value clears it.
        mFadeOut = object.optInt(KEY_FADE_OUT, VALUE_FADE_OUT_END);
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);

        final JSONArray array = object.optJSONArray(KEY_DASHED);
        // Without a dash list the line gets round caps and joins; with one, only the dash effect
        // is set and caps stay at the paint default.
        if (null == array || array.length() <= 0) {
            // 线帽采用圆形
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            // 遇到拐角点的时候，采用圆角连接（而不是硬边）
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        } else {
            final int length = array.length();
            // 虚线间隔需要成对出现，个数为奇数时补齐为偶数
            final int size = (length % 2 == 0) ? length : length + 1;
            final float[] intervals = new float[size];
            for (int i = 0; i < size; i++) {
                // For an odd count the extra index lies past the end, where opt returns null, and
                // that null is still passed to generateStaticValue, e.g. [4, 2, 6] yields four
                // intervals.
                final Object value = array.opt(i);
                intervals[i] = ValueGenerator.generateStaticValue(value).toPx();
            }
            final DashPathEffect pathEffect = new DashPathEffect(intervals, 0f);
            mPaint.setPathEffect(pathEffect);
        }

        // Width and color are set only when present; otherwise the new Paint's defaults apply.
        final Object ls = object.opt(KEY_SIZE);
        if (null != ls) {
            mPaint.setStrokeWidth(ValueGenerator.generateStaticValue(ls).toPx());
        }

        final String value = object.optString(KEY_COLOR);
        if (!TextUtils.isEmpty(value)) {
            mPaint.setColor(ValuesParser.toColor(ValueGenerator.generateStaticValue(value)));
        }
    }

    public static TouchVisualizationDrawer create(final JSONObject object) {
        final int type = object.optInt(KEY_TYPE, VALUE_TYPE_NONE);
        if (VALUE_TYPE_NONE == type) {
            return null;
        } else {
            return new TouchVisualizationDrawer(type, object);
        }
    }

    @Override
    public void beforeDraw(Canvas canvas, int width, int height) {
    }

    @Override
    public void afterDraw(Canvas canvas, int width, int height) {
        switch (mType) {
            case VALUE_TYPE_TRACE:
                canvas.drawPath(mPath, mPaint);
                break;
            default:
                break;
        }
    }

    public void onTouchStart(View view, MotionEvent event) {
        switch (mType) {
            case VALUE_TYPE_TRACE:
                // moveTo starts a subpath without clearing earlier ones, so with fade-out -1 each
                // gesture adds to the drawing.
                mPath.moveTo(event.getX(), event.getY());
            default:
                break;
        }
    }

    public void onTouchMove(View view, MotionEvent event) {
        switch (mType) {
            case VALUE_TYPE_TRACE:
                mPath.lineTo(event.getX(), event.getY());
                // Invalidating on each move makes the view redraw, so afterDraw strokes the longer
                // path.
                view.invalidate();
            default:
                break;
        }
    }

    public void onTouchEnd(View view, MotionEvent event) {
        if (VALUE_FADE_OUT_NO == mFadeOut) {
            // 不进行消失，保留最后形态
            return;
        } else {
            mPath.reset();
            view.invalidate();
        }
    }

    @Override
    public boolean needDraw() {
        // A delegate holding this drawer keeps drawing even while the path is empty.
        return true;
    }

}
