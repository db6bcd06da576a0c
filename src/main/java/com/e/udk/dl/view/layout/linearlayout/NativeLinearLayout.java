/*
 * Binds a linear layout node to its native view and engine. createNative makes the Android view
 * and createLayoutEngine wraps it. setAttribute offers each key to the base class first, and
 * handles orientation and content gravity only when the base class declines.
 */
package com.e.udk.dl.view.layout.linearlayout;

import androidx.annotation.NonNull;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.value.ValuesParser;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.Layout;

public class NativeLinearLayout extends Layout<LinearLayoutEngine, NativeLinearLayoutImpl> {
    private static final String TAG = "NativeLinearLayout";

    @NonNull
    @Override
    protected NativeLinearLayoutImpl createNative(DLContext dlContext) {
        return new NativeLinearLayoutImpl(dlContext.getContext());
    }

    @NonNull
    @Override
    protected LinearLayoutEngine createLayoutEngine() {
        return new LinearLayoutEngine(NativeLinearLayout.this, mNative);
    }

    @Override
    protected boolean setAttribute(String key, IValue value) {
        // Keys handled by the base class never reach the cases below.
        if (super.setAttribute(key, value)) {
            return true;
        }
        switch (key) {
            // orientation
            case Attribute.LinearLayout.ORIENTATION:
                // The raw integer goes to the engine unmapped, so it must be one of the
                // Orientation constants 0 to 3; the engine ignores any other value.
                mLayoutEngine.setOrientation(value.toInt());
                return true;
            // gravity
            case Attribute.Common.GRAVITY_FOR_CONTENT:
                mLayoutEngine.setGravity(ValuesParser.toGravity(value));
                return true;
        }
        // False tells the caller that this layout does not handle the key.
        return false;
    }


    public static class Builder implements ViewNode.IBuilder {


        public Builder() {
        }

        @Override
        public NativeLinearLayout build() {
            return new NativeLinearLayout();
        }

    }

}
