/*
 * Lays out a flex container's children through Yoga. Each child gets layout params that hold its
 * own Yoga node, and that node is tied to the child view and measured through a view measure
 * function. When a child view is attached, its Yoga node is taken back out of those params and
 * handed to the native YogaLayout together with the view. A child whose params are not flex
 * params, or whose params carry no node, is never added.
 */
package com.e.udk.dl.view.layout.flex;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.e.udk.dl.constant.LazyMode;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.ViewGroupLayoutEngine;
import com.e.udk.dl.view.layout.params.DLFlexLayoutParams;
import com.e.udk.dl.view.layout.params.FlexMarginLayoutParams;
import com.e.udk.dl.view.layout.params.ILayoutParams;
import com.e.udk.lib.yoga.YogaNode;
import com.e.udk.lib.yoga.YogaNodeFactory;
import com.e.udk.lib.yoga.layout.YogaLayout;

public class FlexLayoutEngine extends ViewGroupLayoutEngine<NativeFlexLayoutImpl> {
    public FlexLayoutEngine(ViewNode node, NativeFlexLayoutImpl nativeView) {
        super(node, nativeView);
    }

    /**
     * The view is set as the node's data, and the view measure function uses it to measure that
     * view whenever Yoga needs this node's size.
     */
    private YogaNode createYogaNode(View view) {
        YogaNode yogaNode = YogaNodeFactory.create();
        yogaNode.setData(view);
        yogaNode.setMeasureFunction(new YogaLayout.ViewMeasureFunction());
        return yogaNode;
    }

    @NonNull
    @Override
    public ILayoutParams createDLLayoutParams(View view) {
        DLFlexLayoutParams layoutParams = new DLFlexLayoutParams();
        layoutParams.setYogaNode(createYogaNode(view));
        return layoutParams;
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams(ILayoutParams params) {
        // A new instance per call, built from the params given, so no two children share one.
        return new FlexMarginLayoutParams((DLFlexLayoutParams) params);
    }

    @Override
    public ViewGroup.LayoutParams createDefaultLayoutParams() {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void addNativeView(@NonNull ViewNode child, @NonNull View childView) {
        // Each of the three checks below returns without adding the view: there is no native
        // layout yet, the params are of another kind, or the params hold no Yoga node.
        YogaLayout nativeFlexLayout = mViewNode.getNativeView();
        if (nativeFlexLayout == null) {
            return;
        }
        ILayoutParams childLayoutParams = child.getLayoutParams();
        if (!(childLayoutParams instanceof DLFlexLayoutParams)) {
            return;
        }
        YogaNode childYogaNode = ((DLFlexLayoutParams) childLayoutParams).getYogaNode();
        if (childYogaNode == null) {
            return;
        }
        // lazy mode 1 inserts the child at its adjusted position
        if (child.getLazyModule().getLazyMode() == LazyMode.ENABLED) {
            nativeFlexLayout.addView(childView, childYogaNode, findAdjustedIndexForInsertion(nativeFlexLayout, child.getIndex()));
        } else {
            nativeFlexLayout.addView(childView, childYogaNode);
        }
    }
}
