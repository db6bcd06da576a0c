package com.e.udk.dl.view.layout;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.view.INativeViewGroup;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.params.ILayoutParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base of every container node. It holds the child nodes in template order, puts their native
 * views into its own through its engine, and hands init, data, listeners and clear on to them.
 */
public abstract class Layout<T extends ViewGroupLayoutEngine<V>, V extends ViewGroup & INativeViewGroup>
        extends ViewNode<T, V> {

    private final List<ViewNode> mChildren = new ArrayList<>();

    /**
     * Append a child node and make this its parent.
     */
    public void addViewNode(@NonNull ViewNode child) {
        mChildren.add(child);
        child.setParent(this);
    }

    /**
     * Child nodes in template order.
     */
    public List<ViewNode> getChildren() {
        return mChildren;
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public ViewNode getChildAt(int index) {
        return mChildren.get(index);
    }

    /**
     * Put a child's native view into this layout's native view, once both exist. A view already
     * in it is left as is.
     */
    public void addNativeView(@NonNull ViewNode child) {
        View childView = child.getNativeView();
        if (!isViewInitialized() || childView == null || childView.getParent() == mNative) {
            return;
        }
        mLayoutEngine.addNativeView(child, childView);
    }

    /**
     * Native params of the type this layout expects from its children.
     */
    public ViewGroup.LayoutParams createNativeLayoutParams(ILayoutParams params) {
        return mLayoutEngine.createLayoutParams(params);
    }

    /**
     * true when the layout builds and feeds its children itself, rather than from the template
     * tree.
     */
    public boolean customChildren() {
        return false;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        // Containers skip draw() by default, where the node's drawer paints the background.
        mNative.setWillNotDraw(false);
    }

    @Override
    protected boolean setAttribute(String key, IValue value) {
        switch (key) {
            // clip children
            case Attribute.Common.CLIP_CHILDREN:
                mNative.setClipChildren(value.toInt() == 1);
                return true;
        }
        return super.setAttribute(key, value);
    }

    @Override
    public void initView() {
        // Parent first: a child attaches its native view to an initialized parent.
        super.initView();
        if (customChildren()) {
            return;
        }
        for (ViewNode child : mChildren) {
            child.initView();
        }
    }

    @Override
    public void bindDynamicValue(JSONObject data) {
        super.bindDynamicValue(data);
        if (customChildren()) {
            return;
        }
        for (ViewNode child : mChildren) {
            child.bindDynamicValue(data);
        }
    }

    @Override
    public void setEventListener(EventListener listener) {
        super.setEventListener(listener);
        if (customChildren()) {
            return;
        }
        for (ViewNode child : mChildren) {
            child.setEventListener(listener);
        }
    }

    @Override
    public void setStateListener(StateListener listener) {
        super.setStateListener(listener);
        if (customChildren()) {
            return;
        }
        for (ViewNode child : mChildren) {
            child.setStateListener(listener);
        }
    }

    @Override
    @CallSuper
    public void clear() {
        for (ViewNode child : mChildren) {
            child.clear();
        }
        // The node tree is kept for a re-attach, but custom children are built anew.
        if (customChildren()) {
            mChildren.clear();
        }
        super.clear();
    }
}
