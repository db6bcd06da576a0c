/*
 * Builds a flex container node from a Yoga-backed native view, a flex layout engine and its own
 * layout params, then binds the native view to the Yoga node stored in those params. Whether the
 * parent is itself a flex layout decides two things: which layout params the node gets, and
 * whether the native view receives Android layout params at creation.
 */
package com.e.udk.dl.view.layout.flex;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.Layout;
import com.e.udk.dl.view.layout.ViewGroupLayoutEngine;
import com.e.udk.dl.view.layout.params.DLFlexLayoutParams;
import com.e.udk.dl.view.layout.params.ILayoutParams;

public class NativeFlexLayout extends Layout<FlexLayoutEngine, NativeFlexLayoutImpl> {
    @NonNull
    @Override
    protected NativeFlexLayoutImpl createNative(DLContext dlContext) {
        NativeFlexLayoutImpl nativeFlexImpl = new NativeFlexLayoutImpl(dlContext.getContext());
        // outside a flex parent, give the native view default params
        if (mParent == null) {
            nativeFlexImpl.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!(mParent instanceof NativeFlexLayout)){
            // Under another kind of layout, the parent's engine supplies its matching default
            // params; under a flex parent, no params are set here.
            nativeFlexImpl.setLayoutParams(((ViewGroupLayoutEngine)mParent.getLayoutEngine()).createDefaultLayoutParams());
        }
        return nativeFlexImpl;
    }

    @NonNull
    @Override
    protected FlexLayoutEngine createLayoutEngine() {
        return new FlexLayoutEngine(this, mNative);
    }

    @Override
    protected ILayoutParams createDLLayoutParams(View parent) {
        if (mParent instanceof NativeFlexLayout) {
            return super.createDLLayoutParams(parent);
        }
        return mLayoutEngine.createDLLayoutParams(parent);
    }

    public static class Builder implements ViewNode.IBuilder {
        @Override
        public NativeFlexLayout build() {
            return new NativeFlexLayout();
        }
    }

    @Override
    public void initializeView() {
        super.initializeView();
        // The cast needs mParams to be DLFlexLayoutParams, which holds when the params came from
        // this node's own engine through createDLLayoutParams.
        mNative.setYogaNode(((DLFlexLayoutParams)mParams).getYogaNode());
    }
}
