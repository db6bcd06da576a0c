/*
 * Layout engine for MarqueeViewImpl. It fixes the native view to horizontal at construction and
 * builds LinearLayout parameters for the children, carrying each child's gravity, which the
 * marquee's own drawing reads for vertical placement while scrolling.
 */
package com.e.udk.dl.view.layout.marquee;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.ViewGroupLayoutEngine;
import com.e.udk.dl.view.layout.params.DLNativeLayoutParams;
import com.e.udk.dl.view.layout.params.ILayoutParams;
import com.e.udk.dl.view.layout.params.NativeLayoutParams;

class MarqueeViewLayoutEngine
        extends ViewGroupLayoutEngine<MarqueeViewImpl> {
    public MarqueeViewLayoutEngine(ViewNode viewNode, MarqueeViewImpl nativeLayout) {
        super(viewNode, nativeLayout);
        // Horizontal is set once here and never changed, because MarqueeView accepts the
        // orientation attribute without applying it.
        init();
    }

    private void init() {
        mNative.setOrientation(LinearLayout.HORIZONTAL);
    }

    @NonNull
    @Override
    public ILayoutParams createDLLayoutParams(View view) {
        return new DLNativeLayoutParams();
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(ILayoutParams iLayoutParams) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new NativeLayoutParams(iLayoutParams));
        // While scrolling, dispatchDraw reads this gravity to place each child vertically.
        params.gravity = iLayoutParams.getGravity();
        return params;
    }

    @Override
    public ViewGroup.LayoutParams createDefaultLayoutParams() {
        // Children added without parameters size to their content.
        return
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
    }

    void setGravity(int gravity) {
        mNative.setGravity(gravity);
    }

}
