/*
 * A FrameLayout view bound to a view node. It lets the node's layout engine adjust measuring,
 * wraps drawing in the node's drawer hooks, times measure, layout and draw through an optional
 * collector, and forwards visibility changes. Unlike the flex view, it measures through any
 * non-null engine and may measure twice: once with the specs the engine returns before measuring,
 * and again if the engine asks for it afterwards. Background colour changes are routed to the node
 * rather than applied to this view.
 */
package com.e.udk.dl.view.layout.framelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.e.udk.dl.view.INativeViewGroup;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.drawer.IDrawer;
import com.e.udk.dl.view.layout.LayoutPerfCollector;
import com.e.udk.dl.view.layout.ViewLayoutEngine;

public class NativeFrameLayoutImpl extends FrameLayout implements INativeViewGroup {
    private static final String TAG = "NativeFrameLayoutImpl";
    protected ViewNode mViewNode;
    private LayoutPerfCollector mPerfCollector;

    public NativeFrameLayoutImpl(Context context) {
        super(context);
    }

    @Override
    public void setViewNode(ViewNode viewNode) {
        mViewNode = viewNode;
    }

    @Override
    public void setBackgroundColor(int color) {
        // The colour goes to the node instead of the FrameLayout, so mViewNode must be set before
        // any caller sets a colour.
        mViewNode.setBackgroundColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mViewNode != null) {
            ViewLayoutEngine layoutEngine = mViewNode.getLayoutEngine();
            if (layoutEngine != null) {
                if (mPerfCollector != null) {
                    mPerfCollector.markMeasureStartTime();
                }

                // The engine may return specs other than the incoming ones, and the first pass
                // measures with whatever it returns.
                Pair<Integer, Integer> pair = layoutEngine.beforeMeasure(widthMeasureSpec, heightMeasureSpec);
                super.onMeasure(pair.first, pair.second);

                // afterMeasure receives the original specs, not the adjusted ones. A non-null
                // result triggers a second pass with the returned specs, while null keeps the size
                // from the first pass.
                pair = layoutEngine.afterMeasure(widthMeasureSpec, heightMeasureSpec);
                if (pair != null) {
                    super.onMeasure(pair.first, pair.second);
                }

                if (mPerfCollector != null) {
                    mPerfCollector.accMeasureTime();
                }

                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mPerfCollector != null) {
            mPerfCollector.markLayoutStartTime();
        }

        super.onLayout(changed, left, top, right, bottom);

        if (mPerfCollector != null) {
            mPerfCollector.accLayoutTime();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mPerfCollector != null) {
            mPerfCollector.markDrawStartTime(false);
        }

        super.dispatchDraw(canvas);

        if (mPerfCollector != null) {
            mPerfCollector.accDrawTime(false);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mPerfCollector != null) {
            mPerfCollector.markDrawStartTime(true);
        }

        // The drawer wrapping matches the flex view: the size is read once so both hooks receive
        // the same dimensions.
        IDrawer drawer = mViewNode == null ? null : mViewNode.getDrawer();
        int width = 0, height = 0;
        if (drawer != null) {
            width = getWidth();
            height = getHeight();
            drawer.beforeDraw(canvas, width, height);
        }

        super.draw(canvas);

        if (drawer != null) {
            drawer.afterDraw(canvas, width, height);
        }

        if (mPerfCollector != null) {
            mPerfCollector.accDrawTime(true);
        }
    }

    @Override
    public void setPerfCollector(LayoutPerfCollector collector) {
        mPerfCollector = collector;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (mViewNode != null) {
            mViewNode.onVisibilityChanged(changedView, visibility);
        }
    }
}
