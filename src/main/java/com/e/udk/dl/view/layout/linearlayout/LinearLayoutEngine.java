/*
 * Builds linear-layout parameters for child views and turns a four-valued orientation into a
 * native LinearLayout orientation plus a reverse flag. NativeLinearLayout passes attribute values
 * to setOrientation and setGravity, which write straight to the native view.
 * NativeLinearLayoutImpl reads the flag through enableReverse while it lays out its children.
 */
package com.e.udk.dl.view.layout.linearlayout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.ViewGroupLayoutEngine;
import com.e.udk.dl.view.layout.params.DLNativeLayoutParams;
import com.e.udk.dl.view.layout.params.ILayoutParams;
import com.e.udk.dl.view.layout.params.NativeLayoutParams;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class LinearLayoutEngine extends ViewGroupLayoutEngine<NativeLinearLayoutImpl> {

    /**
     * Starts false, so a layout with no orientation attribute keeps its children in their real
     * order.
     */
    private boolean mReverse = false;

    public LinearLayoutEngine(ViewNode viewNode, NativeLinearLayoutImpl nativeLayout) {
        super(viewNode, nativeLayout);
    }

    @NonNull
    @Override
    public ILayoutParams createDLLayoutParams(View view) {
        return new DLNativeLayoutParams();
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(ILayoutParams iLayoutParams) {
        // Gravity is set after wrapping so that each child keeps the gravity from its own
        // parameters.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new NativeLayoutParams(iLayoutParams));
        params.gravity = iLayoutParams.getGravity();
        return params;
    }

    @Override
    public ViewGroup.LayoutParams createDefaultLayoutParams() {
        // Children added without parameters size to their content in both directions.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A value outside the four Orientation constants matches no case and leaves both the native
     * orientation and the reverse flag unchanged. Example: 3 selects VERTICAL with mReverse true,
     * so the last child is placed first, at the top.
     */
    void setOrientation(int orientation) {
        switch (orientation) {
            case Orientation.HORIZONTAL:
                mReverse = false;
                mNative.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case Orientation.VERTICAL:
                mReverse = false;
                mNative.setOrientation(LinearLayout.VERTICAL);
                break;
            case Orientation.HORIZONTAL_REVERSE:
                mReverse = true;
                mNative.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case Orientation.VERTICAL_REVERSE:
                mReverse = true;
                mNative.setOrientation(LinearLayout.VERTICAL);
                break;
        }
    }

    void setGravity(int gravity) {
        mNative.setGravity(gravity);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
        int HORIZONTAL = 0;
        int VERTICAL = 1;
        int HORIZONTAL_REVERSE = 2;
        int VERTICAL_REVERSE = 3;
    }

    /**
     * Read by NativeLinearLayoutImpl.getChildAt only while its layout pass runs.
     */
    public boolean enableReverse() {
        return mReverse;
    }

}
