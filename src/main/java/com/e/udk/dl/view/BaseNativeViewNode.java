/*
 * Base for nodes backed by a native view: it supplies a ViewLayoutEngine built from this node and
 * its native view mNative, so measuring and layout run through that engine.
 */
package com.e.udk.dl.view;

import android.view.View;

import androidx.annotation.NonNull;

import com.e.udk.dl.view.layout.ViewLayoutEngine;

/**
 * 最基础的NativeNode, 直接继承{@link ViewNode}, 构造对应的布局引擎 {@link ViewLayoutEngine}
 */
public abstract class BaseNativeViewNode<V extends View & INativeView> extends ViewNode<ViewLayoutEngine<V>, V> {

    @NonNull
    @Override
    protected ViewLayoutEngine<V> createLayoutEngine() {
        return new ViewLayoutEngine<>(this, mNative);
    }

}
