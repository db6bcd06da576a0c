/*
 * Builds a frame container node by pairing a FrameLayout-based native view with a frame layout
 * engine constructed from this node and that native view; the Builder creates empty instances for
 * the view tree.
 */
package com.e.udk.dl.view.layout.framelayout;

import androidx.annotation.NonNull;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.Layout;

public class NativeFrameLayout extends Layout<FrameLayoutEngine, NativeFrameLayoutImpl> {
    private static final String TAG = "NativeLinearLayout";
    @NonNull
    @Override
    protected NativeFrameLayoutImpl createNative(DLContext dlContext) {
        return new NativeFrameLayoutImpl(dlContext.getContext());
    }

    @NonNull
    @Override
    protected FrameLayoutEngine createLayoutEngine() {
        return new FrameLayoutEngine(this, mNative);
    }

    public static class Builder implements ViewNode.IBuilder {
        @Override
        public NativeFrameLayout build() {
            return new NativeFrameLayout();
        }
    }
}
