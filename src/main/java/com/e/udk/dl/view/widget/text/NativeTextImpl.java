package com.e.udk.dl.view.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.e.udk.dl.view.INativeView;
import com.e.udk.dl.view.drawer.IDrawer;
import com.e.udk.dl.view.layout.ViewLayoutEngine;

/**
 * TextView that lets the text node's engine adjust measure specs and draws the node's drawer
 * around its content.
 */
public class NativeTextImpl extends TextView implements INativeView<NativeText> {
    private NativeText mViewNode;

    public NativeTextImpl(Context context) {
        super(context);
    }

    @Override
    public void setViewNode(NativeText viewNode) {
        mViewNode = viewNode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewLayoutEngine<NativeTextImpl> layoutEngine;
        // With no node or engine bound, the incoming specs are used unchanged.
        if (mViewNode == null || (layoutEngine = mViewNode.getLayoutEngine()) == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The first pass measures with the specs returned by beforeMeasure. If afterMeasure
        // returns specs, a second pass runs with them.
        Pair<Integer, Integer> pair = layoutEngine.beforeMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(pair.first, pair.second);

        pair = layoutEngine.afterMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pair != null) {
            super.onMeasure(pair.first, pair.second);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Size is read once so that afterDraw gets the same values as beforeDraw.
        IDrawer drawer = mViewNode == null ? null : mViewNode.getDrawer();
        int width = 0;
        int height = 0;
        if (drawer != null) {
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
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // TextView hides its cursor and selection handles here, so super runs first.
        super.onVisibilityChanged(changedView, visibility);
        if (mViewNode != null) {
            mViewNode.onVisibilityChanged(changedView, visibility);
        }
    }
}
