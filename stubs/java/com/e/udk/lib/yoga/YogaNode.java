// Stand-in for the vendored Yoga Java API: a layout node; hands the work to LWJGL's Yoga.
package com.e.udk.lib.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.yoga.YGMeasureFunc;
import org.lwjgl.util.yoga.YGValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one native Yoga node. Native Yoga aborts the process on misuse (children under a node with
 * a measure function, a child with two owners, marking a node without a measure function dirty),
 * so those cases are guarded here. Native nodes are not freed.
 */
public class YogaNode {
    private final long mNode = YGNodeNew();
    private final List<YogaNode> mChildren = new ArrayList<>(0);
    private YogaNode mParent;
    private Object mData;
    private YogaMeasureFunction mMeasureFunction;
    /** One upcall per node, made on first use and reused. */
    private YGMeasureFunc mMeasureCallback;
    private YogaDisplay mDisplay = YogaDisplay.FLEX;
    private boolean mHidden;

    YogaNode() {
    }

    public void setData(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    /** Ignored on a node that has children (Yoga allows a measure function on leaves only). */
    public void setMeasureFunction(YogaMeasureFunction function) {
        if (function != null && !mChildren.isEmpty()) {
            return;
        }
        mMeasureFunction = function;
        if (function == null) {
            YGNodeSetMeasureFunc(mNode, null);
            return;
        }
        if (mMeasureCallback == null) {
            mMeasureCallback = YGMeasureFunc.create((node, width, widthMode, height, heightMode, out) -> {
                YogaMeasureFunction f = mMeasureFunction;
                float[] size = f == null ? null : f.measure(this, width, YogaMeasureMode.fromYg(widthMode),
                        height, YogaMeasureMode.fromYg(heightMode));
                out.width(size == null ? 0 : size[0]).height(size == null ? 0 : size[1]);
            });
        }
        YGNodeSetMeasureFunc(mNode, mMeasureCallback);
    }

    /**
     * Asks Yoga to measure this node again. Only a node with a measure function can be marked by
     * hand; any other node is already marked dirty by Yoga when one of its styles changes, so this
     * does nothing there.
     */
    public void dirty() {
        if (YGNodeHasMeasureFunc(mNode)) {
            YGNodeMarkDirty(mNode);
        }
    }

    public boolean isDirty() {
        return YGNodeIsDirty(mNode);
    }

    // ---- tree (used by YogaLayout) ----

    public int getChildCount() {
        return mChildren.size();
    }

    public YogaNode getChildAt(int index) {
        return mChildren.get(index);
    }

    public YogaNode getParent() {
        return mParent;
    }

    /** Inserts at index (clamped); drops this node's measure function and takes the child from any old parent. */
    public void addChildAt(YogaNode child, int index) {
        if (child.mParent != null) {
            child.mParent.removeChild(child);
        }
        if (YGNodeHasMeasureFunc(mNode)) {
            setMeasureFunction(null);
        }
        int i = Math.max(0, Math.min(index, mChildren.size()));
        mChildren.add(i, child);
        child.mParent = this;
        YGNodeInsertChild(mNode, child.mNode, i);
    }

    public void removeChild(YogaNode child) {
        if (mChildren.remove(child)) {
            child.mParent = null;
            YGNodeRemoveChild(mNode, child.mNode);
        }
    }

    // ---- layout (used by YogaLayout) ----

    public void calculateLayout(float width, float height, YogaDirection direction) {
        YGNodeCalculateLayout(mNode, width, height, direction.yg);
    }

    public float getLayoutX() {
        return YGNodeLayoutGetLeft(mNode);
    }

    public float getLayoutY() {
        return YGNodeLayoutGetTop(mNode);
    }

    public float getLayoutWidth() {
        return YGNodeLayoutGetWidth(mNode);
    }

    public float getLayoutHeight() {
        return YGNodeLayoutGetHeight(mNode);
    }

    /** Computed margin of one side; the shorthand edges (HORIZONTAL, VERTICAL, ALL) have none. */
    public float getLayoutMargin(YogaEdge edge) {
        if (edge.ordinal() > YogaEdge.END.ordinal()) {
            throw new IllegalArgumentException("no layout margin for " + edge);
        }
        return YGNodeLayoutGetMargin(mNode, edge.yg);
    }

    /** Collapses the node (display none) while its view is GONE, keeping the display style set here. */
    public void setHidden(boolean hidden) {
        if (hidden != mHidden) {
            mHidden = hidden;
            YGNodeStyleSetDisplay(mNode, (hidden ? YogaDisplay.NONE : mDisplay).yg);
        }
    }

    // ---- style: sizes ----

    public YogaValue getWidth() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            return toValue(YGNodeStyleGetWidth(mNode, YGValue.malloc(stack)));
        }
    }

    public YogaValue getHeight() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            return toValue(YGNodeStyleGetHeight(mNode, YGValue.malloc(stack)));
        }
    }

    private static YogaValue toValue(YGValue v) {
        return new YogaValue(v.value(), YogaUnit.fromYg(v.unit()));
    }

    public void setWidth(float width) {
        YGNodeStyleSetWidth(mNode, width);
    }

    public void setWidthPercent(float percent) {
        YGNodeStyleSetWidthPercent(mNode, percent);
    }

    public void setWidthAuto() {
        YGNodeStyleSetWidthAuto(mNode);
    }

    public void setHeight(float height) {
        YGNodeStyleSetHeight(mNode, height);
    }

    public void setHeightPercent(float percent) {
        YGNodeStyleSetHeightPercent(mNode, percent);
    }

    public void setHeightAuto() {
        YGNodeStyleSetHeightAuto(mNode);
    }

    public void setMinWidth(float v) {
        YGNodeStyleSetMinWidth(mNode, v);
    }

    public void setMinWidthPercent(float v) {
        YGNodeStyleSetMinWidthPercent(mNode, v);
    }

    public void setMaxWidth(float v) {
        YGNodeStyleSetMaxWidth(mNode, v);
    }

    public void setMaxWidthPercent(float v) {
        YGNodeStyleSetMaxWidthPercent(mNode, v);
    }

    public void setMinHeight(float v) {
        YGNodeStyleSetMinHeight(mNode, v);
    }

    public void setMinHeightPercent(float v) {
        YGNodeStyleSetMinHeightPercent(mNode, v);
    }

    public void setMaxHeight(float v) {
        YGNodeStyleSetMaxHeight(mNode, v);
    }

    public void setMaxHeightPercent(float v) {
        YGNodeStyleSetMaxHeightPercent(mNode, v);
    }

    // ---- style: edges ----

    public void setMargin(YogaEdge edge, float v) {
        YGNodeStyleSetMargin(mNode, edge.yg, v);
    }

    public void setMarginPercent(YogaEdge edge, float v) {
        YGNodeStyleSetMarginPercent(mNode, edge.yg, v);
    }

    public void setMarginAuto(YogaEdge edge) {
        YGNodeStyleSetMarginAuto(mNode, edge.yg);
    }

    public void setPadding(YogaEdge edge, float v) {
        YGNodeStyleSetPadding(mNode, edge.yg, v);
    }

    public void setPaddingPercent(YogaEdge edge, float v) {
        YGNodeStyleSetPaddingPercent(mNode, edge.yg, v);
    }

    public void setPosition(YogaEdge edge, float v) {
        YGNodeStyleSetPosition(mNode, edge.yg, v);
    }

    public void setPositionPercent(YogaEdge edge, float v) {
        YGNodeStyleSetPositionPercent(mNode, edge.yg, v);
    }

    public void setBorder(YogaEdge edge, float v) {
        YGNodeStyleSetBorder(mNode, edge.yg, v);
    }

    public void setGap(YogaGutter gutter, float v) {
        YGNodeStyleSetGap(mNode, gutter.yg, v);
    }

    // ---- style: flex factors ----

    public void setAspectRatio(float v) {
        YGNodeStyleSetAspectRatio(mNode, v);
    }

    public void setFlex(float v) {
        YGNodeStyleSetFlex(mNode, v);
    }

    public void setFlexBasis(float v) {
        YGNodeStyleSetFlexBasis(mNode, v);
    }

    public void setFlexBasisPercent(float v) {
        YGNodeStyleSetFlexBasisPercent(mNode, v);
    }

    public void setFlexBasisAuto() {
        YGNodeStyleSetFlexBasisAuto(mNode);
    }

    public void setFlexGrow(float v) {
        YGNodeStyleSetFlexGrow(mNode, v);
    }

    public void setFlexShrink(float v) {
        YGNodeStyleSetFlexShrink(mNode, v);
    }

    // ---- style: enums (null, from an unknown template int, leaves the style as it was) ----

    public void setAlignContent(YogaAlign v) {
        if (v != null) YGNodeStyleSetAlignContent(mNode, v.yg);
    }

    public void setAlignItems(YogaAlign v) {
        if (v != null) YGNodeStyleSetAlignItems(mNode, v.yg);
    }

    public void setAlignSelf(YogaAlign v) {
        if (v != null) YGNodeStyleSetAlignSelf(mNode, v.yg);
    }

    public void setDirection(YogaDirection v) {
        if (v != null) YGNodeStyleSetDirection(mNode, v.yg);
    }

    public void setDisplay(YogaDisplay v) {
        if (v == null) {
            return;
        }
        mDisplay = v;
        if (!mHidden) {
            YGNodeStyleSetDisplay(mNode, v.yg);
        }
    }

    public void setFlexDirection(YogaFlexDirection v) {
        if (v != null) YGNodeStyleSetFlexDirection(mNode, v.yg);
    }

    public void setJustifyContent(YogaJustify v) {
        if (v != null) YGNodeStyleSetJustifyContent(mNode, v.yg);
    }

    public void setOverflow(YogaOverflow v) {
        if (v != null) YGNodeStyleSetOverflow(mNode, v.yg);
    }

    public void setWrap(YogaWrap v) {
        if (v != null) YGNodeStyleSetFlexWrap(mNode, v.yg);
    }

    public void setPositionType(YogaPositionType v) {
        if (v != null) YGNodeStyleSetPositionType(mNode, v.yg);
    }
}
