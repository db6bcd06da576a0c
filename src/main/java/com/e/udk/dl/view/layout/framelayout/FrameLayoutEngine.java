/*
 * Supplies Android FrameLayout params for a frame container's children. Each child's own params
 * are created without reference to its view, then turned into FrameLayout params when the child is
 * attached.
 */
package com.e.udk.dl.view.layout.framelayout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.ViewGroupLayoutEngine;
import com.e.udk.dl.view.layout.params.DLNativeLayoutParams;
import com.e.udk.dl.view.layout.params.ILayoutParams;
import com.e.udk.dl.view.layout.params.NativeLayoutParams;

class FrameLayoutEngine extends ViewGroupLayoutEngine<NativeFrameLayoutImpl> {
    public FrameLayoutEngine(ViewNode node, NativeFrameLayoutImpl nativeLayout) {
        super(node, nativeLayout);
    }

    @NonNull
    @Override
    public ILayoutParams createDLLayoutParams(View view) {
        return new DLNativeLayoutParams();
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams(ILayoutParams params) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(new NativeLayoutParams(params));
        // Gravity is set straight from the DL params after the copy, so the child is placed by the
        // gravity those params hold.
        layoutParams.gravity = params.getGravity();
        return layoutParams;
    }

    @Override
    public ViewGroup.LayoutParams createDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
