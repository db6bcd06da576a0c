/*
 * Layout node for a horizontally scrolling row of children, pairing MarqueeViewImpl with
 * MarqueeViewLayoutEngine. Attributes go to the base class first. Content gravity reaches the
 * native view, an orientation value is accepted but dropped, and alwaysScroll switches scrolling
 * of content that already fits.
 */
package com.e.udk.dl.view.layout.marquee;

import androidx.annotation.NonNull;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.value.ValuesParser;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.Layout;

public class MarqueeView
        extends Layout<MarqueeViewLayoutEngine, MarqueeViewImpl> {

    @NonNull
    @Override
    protected MarqueeViewImpl createNative(DLContext dlContext) {
        return new MarqueeViewImpl(dlContext.getContext());
    }

    @NonNull
    @Override
    protected MarqueeViewLayoutEngine createLayoutEngine() {
        return new MarqueeViewLayoutEngine(MarqueeView.this, mNative);
    }

    private static final String KEY_ALWAYS_SCROLL = "alwaysScroll";

    @Override
    protected boolean setAttribute(String key, IValue value) {
        if (super.setAttribute(key, value)) {
            return true;
        }
        switch (key) {
            // gravity
            case Attribute.Common.GRAVITY_FOR_CONTENT:
                mLayoutEngine.setGravity(ValuesParser.toGravity(value)); return true;
            // orientation is always horizontal
            case Attribute.LinearLayout.ORIENTATION:
                 // Returning true marks the key as handled, while the engine keeps the horizontal
                 // orientation it set at creation.
                 return true;
            case KEY_ALWAYS_SCROLL:
                // Only the value 1 turns scrolling on; any other number turns it off.
                mNative.setAlwaysScroll(value.toInt() == 1); return true;
        }
        return false;
    }

    public static class Builder implements ViewNode.IBuilder {


        public Builder() {
        }

        @Override
        public MarqueeView build() {
            return new MarqueeView();
        }

    }

}
