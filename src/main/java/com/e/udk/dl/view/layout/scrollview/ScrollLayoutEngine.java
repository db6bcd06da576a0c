/*
 * Sets up the scroll view's native view with a linear layout manager that starts horizontal. It
 * exposes orientation and visible-item lookups to the scrolling logic and converts child layout
 * params into the view's own type. findCenterChildIndex locates the laid-out child that covers the
 * view's midpoint, which center snapping relies on.
 */
package com.e.udk.dl.view.layout.scrollview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.ViewGroupLayoutEngine;
import com.e.udk.dl.view.layout.params.DLNativeLayoutParams;
import com.e.udk.dl.view.layout.params.ILayoutParams;
import com.e.udk.dl.view.layout.params.NativeLayoutParams;

class ScrollLayoutEngine extends ViewGroupLayoutEngine<ScrollViewImpl> {

    private final LinearLayoutManager mLayoutManager;

    public ScrollLayoutEngine(ViewNode viewNode, ScrollViewImpl nativeView) {
        super(viewNode, nativeView);
        // Horizontal and not reversed until setOrientation changes it. The lookups below read the
        // same manager, so they follow that orientation.
        mLayoutManager = new LinearLayoutManager(nativeView.getContext(),
                RecyclerView.HORIZONTAL, false);
        nativeView.setLayoutManager(mLayoutManager);
    }

    void setOrientation(int orientation) {
        mLayoutManager.setOrientation(orientation);
    }

    int getOrientation() {
        return mLayoutManager.getOrientation();
    }

    /**
     * These four return adapter positions, unlike findCenterChildIndex. Each returns
     * RecyclerView.NO_POSITION when nothing qualifies.
     */
    int findFirstCompletelyVisibleItemPosition() {
        return mLayoutManager.findFirstCompletelyVisibleItemPosition();
    }

    int findLastCompletelyVisibleItemPosition() {
        return mLayoutManager.findLastCompletelyVisibleItemPosition();
    }

    int findFirstVisibleItemPosition() {
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    int findLastVisibleItemPosition() {
        return mLayoutManager.findLastVisibleItemPosition();
    }

    @Override
    @NonNull
    public ILayoutParams createDLLayoutParams(View view) {
        return new DLNativeLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams(
            ILayoutParams dlLayoutParams) {
        // RecyclerView.LayoutParams extends MarginLayoutParams, so the margin checks used in
        // snapping and in findCenterChildIndex apply to children given these params.
        return new RecyclerView.LayoutParams(
                new NativeLayoutParams(dlLayoutParams));
    }

    @Override
    public ViewGroup.LayoutParams createDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void addNativeView(@NonNull ViewNode child,
            @NonNull View childView) {
        // This only converts and assigns the child's params. Nothing is added to the native view
        // here.
        childView.setLayoutParams(createLayoutParams(child.getLayoutParams()));
    }

    @Override
    protected void dispatchParentSize() {

    }

    /**
     * Returns the index among laid-out children, not the adapter position, whose span widened by
     * its margins covers the parent's midpoint. It returns -1 when none does or there are no
     * children. The search starts at the middle child, moving back while a child starts past the
     * midpoint and forward while it ends before it. A forward step after a step back means the
     * midpoint falls in a gap between two children (e.g. item decoration spacing): -1 as well.
     */
    int findCenterChildIndex() {
        boolean isVertical = mLayoutManager.getOrientation() == OrientationHelper.VERTICAL;
        // Integer half of the parent's size along the scroll axis, compared with child edges in
        // the view's own coordinates. For example, a width of 1001 gives 500.
        int parentHalfSize = (isVertical ? mNative.getHeight() : mNative.getWidth()) / 2;
        int childCount = mNative.getChildCount();
        // For example, with a width of 1000 and children at 0..300, 300..600, 600..900 and
        // 900..1200, the search starts at index 2. Its left edge 600 is past 500, so it steps back
        // to 1, where 300 <= 500 <= 600, and returns 1.
        int searchIndex = childCount / 2;
        View childAt = null;
        boolean movedBack = false;
        while (searchIndex >= 0 && searchIndex < childCount) {
            ViewGroup.MarginLayoutParams marginLayoutParams = null;
            childAt = mNative.getChildAt(searchIndex);
            if (childAt.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = ((ViewGroup.MarginLayoutParams) childAt.getLayoutParams());
            }
            if (isVertical) {
                int top = childAt.getTop();
                if (marginLayoutParams != null) {
                    top -= marginLayoutParams.topMargin;
                }
                // The comparison is strict, so a child that starts exactly at the midpoint still
                // counts as covering it.
                if (top > parentHalfSize) {
                    --searchIndex;
                    movedBack = true;
                    continue;
                }
                int bottom = childAt.getBottom();
                if (marginLayoutParams != null) {
                    bottom += marginLayoutParams.bottomMargin;
                }
                if (bottom >= parentHalfSize) {
                    return searchIndex;
                }
            } else {
                int left = childAt.getLeft();
                if (marginLayoutParams != null) {
                    left -= marginLayoutParams.leftMargin;
                }
                if (left > parentHalfSize) {
                    --searchIndex;
                    movedBack = true;
                    continue;
                }
                int right = childAt.getRight();
                if (marginLayoutParams != null) {
                    right += marginLayoutParams.rightMargin;
                }
                if (right >= parentHalfSize) {
                    return searchIndex;
                }
            }
            // For example, with children at 0..480 and 520..1000, index 1 starts past 500, so the
            // search steps back. Index 0 ends at 480, before 500, and the result is -1.
            if (movedBack) {
                return -1;
            }
            searchIndex ++;
        }
        return -1;
    }
}
