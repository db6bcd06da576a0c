package com.e.udk.dl.view.layout;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.e.udk.dl.constant.LazyMode;
import com.e.udk.dl.view.INativeViewGroup;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.params.ILayoutParams;

import java.util.List;

/**
 * Layout engine of a container. It builds the native params its children need and puts their
 * native views into the container's native view.
 */
public abstract class ViewGroupLayoutEngine<V extends ViewGroup & INativeViewGroup> extends ViewLayoutEngine<V> {

    public ViewGroupLayoutEngine(ViewNode viewNode, V nativeView) {
        super(viewNode, nativeView);
    }

    /**
     * Native params of a child, built from its DL params.
     */
    public abstract ViewGroup.LayoutParams createLayoutParams(ILayoutParams params);

    /**
     * Native params for a child that cannot use its own DL params.
     */
    public abstract ViewGroup.LayoutParams createDefaultLayoutParams();

    /**
     * Add a child's native view. A lazy child appears late, so it goes to its template position
     * among the siblings already shown; the others are appended in template order.
     */
    protected void addNativeView(@NonNull ViewNode child, @NonNull View childView) {
        ViewGroup.LayoutParams params = createLayoutParams(child.getLayoutParams());
        if (child.getLazyModule().getLazyMode() == LazyMode.ENABLED) {
            mNative.addView(childView, findAdjustedIndexForInsertion(mNative, child.getIndex()), params);
        } else {
            mNative.addView(childView, params);
        }
    }

    /**
     * Native index for a child at the given template index: the number of siblings before it
     * whose native views are already in the parent. Siblings may be missing or still lazy.
     */
    protected int findAdjustedIndexForInsertion(ViewGroup parent, int templateIndex) {
        int index = 0;
        List<ViewNode> siblings = ((Layout) mViewNode).getChildren();
        for (ViewNode sibling : siblings) {
            if (sibling.getIndex() >= templateIndex) {
                continue;
            }
            View view = sibling.getNativeView();
            if (view != null && view.getParent() == parent) {
                index++;
            }
        }
        return index;
    }
}
