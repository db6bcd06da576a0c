/*
 * Android LinearLayout that routes measuring, drawing and visibility changes through the ViewNode
 * given to setViewNode, and times each phase through an optional performance collector. Measuring
 * asks the node's layout engine which specs to use and may measure twice. Drawing wraps the normal
 * pass in the node's drawer hooks. During onLayout a flag makes getChildAt hand out children back
 * to front when the engine is a LinearLayoutEngine set to a reverse orientation, which lays them
 * out in reverse without changing their real order.
 */
package com.e.udk.dl.view.layout.linearlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.e.udk.dl.view.INativeViewGroup;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.drawer.IDrawer;
import com.e.udk.dl.view.layout.LayoutPerfCollector;
import com.e.udk.dl.view.layout.ViewLayoutEngine;

class NativeLinearLayoutImpl extends LinearLayout
        implements INativeViewGroup {

    private static final String TAG = "NativeLinearLayoutImpl";
    protected ViewNode mViewNode;

    public NativeLinearLayoutImpl(Context context) {
        super(context);
    }

    @Override
    public void setViewNode(ViewNode viewNode) {
        mViewNode = viewNode;
    }

    @Override
    public void setBackgroundColor(int color) {
        // The colour goes to the node rather than to this view, so setViewNode must come first;
        // mViewNode is used here without a null check.
        mViewNode.setBackgroundColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewLayoutEngine layoutEngine;
        if (mViewNode != null && (layoutEngine = mViewNode.getLayoutEngine()) != null) {
            if (mPerfCollector != null) mPerfCollector.markMeasureStartTime();
            // The engine may change the incoming specs before the first pass. A non-null result
            // from afterMeasure asks for a second pass with its specs, and null keeps the first
            // result.
            Pair<Integer, Integer> pair = layoutEngine.beforeMeasure(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(pair.first, pair.second);
            pair = layoutEngine.afterMeasure(widthMeasureSpec, heightMeasureSpec);
            if (pair != null) {
                super.onMeasure(pair.first, pair.second);
            }
            if (mPerfCollector != null) mPerfCollector.accMeasureTime();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mPerfCollector != null) mPerfCollector.markDrawStartTime(true);
        ViewNode viewNode = mViewNode;
        IDrawer drawer = viewNode == null ? null : viewNode.getDrawer();
        int width = 0;
        int height = 0;
        // The size is read only when a drawer exists, and the same values go to both hooks so that
        // they see one size.
        if (drawer != null) {
            width = getWidth();
            height = getHeight();
            drawer.beforeDraw(canvas, width, height);
        }
        super.draw(canvas);
        if (drawer != null) {
            drawer.afterDraw(canvas, width, height);
        }
        if (mPerfCollector != null) mPerfCollector.accDrawTime(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mPerfCollector != null) mPerfCollector.markDrawStartTime(false);
        super.dispatchDraw(canvas);
        if (mPerfCollector != null) mPerfCollector.accDrawTime(false);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (mViewNode != null) {
            mViewNode.onVisibilityChanged(changedView, visibility);
        }
    }

    /**
     * True only inside super.onLayout, so the reversal never affects drawing, touch handling or
     * any other caller of getChildAt.
     */
    private boolean mOnLayout;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mPerfCollector != null) mPerfCollector.markLayoutStartTime();
        mOnLayout = true;
        super.onLayout(changed, l, t, r, b);
        mOnLayout = false;
        if (mPerfCollector != null) mPerfCollector.accLayoutTime();
    }

    @Override
    public View getChildAt(int index) {
        ViewLayoutEngine layoutEngine;
        // during layout, reversed orientations hand the children out back to front
        if (mOnLayout && mViewNode != null
                && (layoutEngine = mViewNode.getLayoutEngine()) instanceof LinearLayoutEngine
                && ((LinearLayoutEngine) layoutEngine).enableReverse()) {
            // Example: with 4 children, index 0 maps to 3 and index 3 maps to 0.
            index = getChildCount() -index -1;
        }
        return super.getChildAt(index);
    }

    @Override
    public void setPerfCollector(LayoutPerfCollector perfCollector) {
        mPerfCollector = perfCollector;
    }

    /**
     * Null unless set; every timing call checks it, so without a collector nothing is timed.
     */
    private LayoutPerfCollector mPerfCollector;
}
