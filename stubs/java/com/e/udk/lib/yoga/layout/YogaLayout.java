// Stand-in for the vendored Yoga Java API: a ViewGroup laid out by Yoga (through LWJGL's Yoga).
package com.e.udk.lib.yoga.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.e.udk.lib.yoga.YogaDirection;
import com.e.udk.lib.yoga.YogaMeasureFunction;
import com.e.udk.lib.yoga.YogaMeasureMode;
import com.e.udk.lib.yoga.YogaNode;
import com.e.udk.lib.yoga.YogaNodeFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Each child view has a node among this layout's node's children, in the same order as the views.
 * The YogaLayout whose node has no Yoga parent is the root: its onMeasure computes the whole tree;
 * a YogaLayout nested in another one takes its size from that computation. Children are measured
 * at, and placed on, their computed frames; GONE children are collapsed (display none).
 */
public class YogaLayout extends ViewGroup {
    private YogaNode mYogaNode;
    private final Map<View, YogaNode> mNodes = new HashMap<>();
    /** The node handed to addView(View, YogaNode[, int]) while that view is being added. */
    private YogaNode mPendingNode;

    public YogaLayout(Context context) {
        super(context);
        mYogaNode = YogaNodeFactory.create();
        mYogaNode.setData(this);
    }

    public YogaNode getYogaNode() {
        return mYogaNode;
    }

    /** Adopts node as this layout's node, moving over the current children's nodes and its place in a parent YogaLayout. */
    public void setYogaNode(YogaNode node) {
        YogaNode old = mYogaNode;
        if (node == null || node == old) {
            return;
        }
        node.setData(this);
        while (old.getChildCount() > 0) {
            node.addChildAt(old.getChildAt(0), node.getChildCount());
        }
        YogaNode parentNode = old.getParent();
        if (parentNode != null && getParent() instanceof YogaLayout) {
            int index = 0;
            while (parentNode.getChildAt(index) != old) {
                index++;
            }
            parentNode.removeChild(old);
            parentNode.addChildAt(node, index);
            ((YogaLayout) getParent()).mNodes.put(this, node);
        }
        mYogaNode = node;
    }

    public void addView(View child, YogaNode node) {
        addView(child, node, -1);
    }

    public void addView(View child, YogaNode node, int index) {
        mPendingNode = node;
        try {
            addView(child, index > getChildCount() ? -1 : index);
        } finally {
            mPendingNode = null;
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        YogaNode node = mPendingNode;
        if (node == null) {
            // added through a plain ViewGroup.addView: a nested YogaLayout brings its node, a leaf gets one
            if (child instanceof YogaLayout) {
                node = ((YogaLayout) child).mYogaNode;
            } else {
                node = YogaNodeFactory.create();
                node.setData(child);
                node.setMeasureFunction(new ViewMeasureFunction());
            }
        }
        mNodes.put(child, node);
        mYogaNode.addChildAt(node, indexOfChild(child));
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        YogaNode node = mNodes.remove(child);
        if (node != null) {
            mYogaNode.removeChild(node);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mYogaNode.getParent() == null) {
            applySpec(widthMeasureSpec, true);
            applySpec(heightMeasureSpec, false);
            syncChildren();
            mYogaNode.calculateLayout(Float.NaN, Float.NaN,
                    getLayoutDirection() == LAYOUT_DIRECTION_RTL ? YogaDirection.RTL : YogaDirection.LTR);
        }
        setMeasuredDimension(sizeOf(mYogaNode.getLayoutWidth(), widthMeasureSpec),
                sizeOf(mYogaNode.getLayoutHeight(), heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            YogaNode node = mNodes.get(child);
            if (node != null && child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(Math.round(node.getLayoutWidth()), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.round(node.getLayoutHeight()), MeasureSpec.EXACTLY));
            }
        }
    }

    /** The root's own width/height come from its MeasureSpecs: EXACTLY fixes it, AT_MOST caps it. */
    private void applySpec(int spec, boolean width) {
        int mode = MeasureSpec.getMode(spec);
        float size = MeasureSpec.getSize(spec);
        float max = mode == MeasureSpec.AT_MOST ? size : Float.NaN;
        if (width) {
            if (mode == MeasureSpec.EXACTLY) mYogaNode.setWidth(size); else mYogaNode.setWidthAuto();
            mYogaNode.setMaxWidth(max);
        } else {
            if (mode == MeasureSpec.EXACTLY) mYogaNode.setHeight(size); else mYogaNode.setHeightAuto();
            mYogaNode.setMaxHeight(max);
        }
    }

    private static int sizeOf(float computed, int spec) {
        int size = Math.round(Float.isNaN(computed) ? 0 : computed);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY: return MeasureSpec.getSize(spec);
            case MeasureSpec.AT_MOST: return Math.min(size, MeasureSpec.getSize(spec));
            default: return size;
        }
    }

    /** Before a root computation: collapse GONE views, and re-measure leaves whose views asked for layout. */
    private void syncChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            YogaNode node = mNodes.get(child);
            if (node == null) {
                continue;
            }
            node.setHidden(child.getVisibility() == GONE);
            if (child instanceof YogaLayout && ((YogaLayout) child).mYogaNode == node) {
                ((YogaLayout) child).syncChildren();
            } else if (child.isLayoutRequested()) {
                node.dirty();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            YogaNode node = mNodes.get(child);
            if (node == null || child.getVisibility() == GONE) {
                continue;
            }
            int x = Math.round(node.getLayoutX());
            int y = Math.round(node.getLayoutY());
            child.layout(x, y, x + Math.round(node.getLayoutWidth()), y + Math.round(node.getLayoutHeight()));
        }
    }

    /** Measures a leaf node's data view with specs made from Yoga's measure modes. */
    public static class ViewMeasureFunction implements YogaMeasureFunction {
        @Override
        public float[] measure(YogaNode node, float width, YogaMeasureMode widthMode, float height,
                               YogaMeasureMode heightMode) {
            Object data = node.getData();
            // a YogaLayout is sized by the Yoga tree itself, never by measuring its view from here
            if (!(data instanceof View) || data instanceof YogaLayout) {
                return new float[] {0, 0};
            }
            View view = (View) data;
            view.measure(toSpec(width, widthMode), toSpec(height, heightMode));
            return new float[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
        }

        private static int toSpec(float size, YogaMeasureMode mode) {
            if (mode == YogaMeasureMode.UNDEFINED || Float.isNaN(size)) {
                return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            return MeasureSpec.makeMeasureSpec(Math.max(0, Math.round(size)),
                    mode == YogaMeasureMode.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
    }
}
