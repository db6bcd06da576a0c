/*
 * A native Yoga container view that ties measuring, layout and drawing to its view node and
 * records how long each step takes. Measuring goes through the node's layout engine only when that
 * engine is a flex engine. In that case, if this view sits under a non-flex parent, the margins
 * Yoga computed are copied into the Android margin params so that parent honours them. Drawing is
 * wrapped by the node's drawer hooks, and visibility changes are passed on to the node. Both the
 * node and the collector are set from outside, and every hook checks them for null.
 */
package com.e.udk.dl.view.layout.flex;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.e.udk.dl.view.INativeViewGroup;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.drawer.IDrawer;
import com.e.udk.dl.view.layout.LayoutPerfCollector;
import com.e.udk.dl.view.layout.ViewLayoutEngine;
import com.e.udk.lib.yoga.YogaEdge;
import com.e.udk.lib.yoga.layout.YogaLayout;

public class NativeFlexLayoutImpl extends YogaLayout implements INativeViewGroup {
    private ViewNode mViewNode;
    private LayoutPerfCollector mPerfCollector;

    public NativeFlexLayoutImpl(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mViewNode != null) {
            ViewLayoutEngine layoutEngine = mViewNode.getLayoutEngine();
            if (layoutEngine instanceof FlexLayoutEngine) {
                if (mPerfCollector != null) {
                    mPerfCollector.markMeasureStartTime();
                }

                // The sizes this returns are not used here; Yoga measures with the incoming specs
                // unchanged.
                layoutEngine.beforeMeasure(widthMeasureSpec, heightMeasureSpec);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // outside a flex parent, copy the yoga margins into the native params
                if (!(getParent() instanceof NativeFlexLayoutImpl)) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    // Yoga margins are floats and the int casts drop the fraction, so a computed
                    // left margin of 12.7 becomes 12.
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams)layoutParams).setMargins(
                                (int)getYogaNode().getLayoutMargin(YogaEdge.LEFT),
                                (int)getYogaNode().getLayoutMargin(YogaEdge.TOP),
                                (int)getYogaNode().getLayoutMargin(YogaEdge.RIGHT),
                                (int)getYogaNode().getLayoutMargin(YogaEdge.BOTTOM));
                    }
                }
                if (mPerfCollector != null) {
                    mPerfCollector.accMeasureTime();
                }

                // Returning here stops the plain measure below from running a second time.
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
            // Timing here passes false, while draw passes true; dispatchDraw runs inside
            // super.draw, so this span falls within the one that draw records.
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

        IDrawer drawer = mViewNode == null ? null : mViewNode.getDrawer();
        // Width and height are read once, and only when a drawer exists, so beforeDraw and
        // afterDraw receive the same size.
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
    public void setViewNode(ViewNode viewNode) {
        mViewNode = viewNode;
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
