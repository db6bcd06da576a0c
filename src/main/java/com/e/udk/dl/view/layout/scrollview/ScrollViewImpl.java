/*
 * RecyclerView that lets its attached view node shape how it measures, draws and reacts to
 * visibility changes. The layout engine's before and after hooks wrap measuring, the node's drawer
 * wraps drawing, and visibility changes are passed on to the node. Until setViewNode is called it
 * behaves as a plain RecyclerView.
 */
package com.e.udk.dl.view.layout.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e.udk.dl.view.INativeViewGroup;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.drawer.IDrawer;
import com.e.udk.dl.view.layout.LayoutPerfCollector;
import com.e.udk.dl.view.layout.ViewLayoutEngine;

public class ScrollViewImpl extends RecyclerView implements INativeViewGroup<ScrollView> {

    private ViewNode mViewNode;

    public ScrollViewImpl(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        ViewLayoutEngine engine;
        if (mViewNode == null || (engine = mViewNode.getLayoutEngine()) == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }

        // beforeMeasure supplies the specs given to RecyclerView; a non-null afterMeasure result
        // then replaces the measured size with the sizes in its specs.
        Pair<Integer, Integer> pair = engine.beforeMeasure(widthSpec, heightSpec);
        super.onMeasure(pair.first , pair.second);

        pair = engine.afterMeasure(widthSpec, heightSpec);
        if (pair != null) {
            super.setMeasuredDimension(MeasureSpec.getSize(pair.first), MeasureSpec.getSize(pair.second));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        IDrawer drawer = mViewNode == null ? null : mViewNode.getDrawer();
        int width = 0;
        int height = 0;

        if (drawer != null) {
            // Width and height are read once, so afterDraw gets the same size as beforeDraw.
            width = getWidth();
            height = getHeight();
            drawer.beforeDraw(canvas, width, height);
        }

        super.draw(canvas);

        if (drawer != null) {
            drawer.afterDraw(canvas, width, height);
        }
    }

    @Override
    public void setViewNode(ScrollView node) {
        mViewNode = node;
    }

    @Override
    public void setPerfCollector(LayoutPerfCollector collector) {
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Visibility changes are forwarded only once a node is attached.
        if (mViewNode != null) {
            mViewNode.onVisibilityChanged(changedView, visibility);
        }
    }
}
