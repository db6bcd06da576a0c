/*
 * Copies an ILayoutParams' resolved width, height and four margins into Android margin layout
 * params.
 */
package com.e.udk.dl.view.layout.params;

import android.view.ViewGroup;

public class NativeLayoutParams extends ViewGroup.MarginLayoutParams{
    public NativeLayoutParams(ILayoutParams layoutParams) {
        super(getLayoutSize(layoutParams.getWidth()),
                getLayoutSize(layoutParams.getHeight()));
        super.topMargin = layoutParams.getMarginTop();
        super.bottomMargin = layoutParams.getMarginBottom();
        super.leftMargin = layoutParams.getMarginLeft();
        super.rightMargin = layoutParams.getMarginRight();
    }

    /**
     * Non-negative sizes pass unchanged. The interface's markers map to Android's constants, and
     * any other negative value passes through as is.
     */
    private static int getLayoutSize(int v) {
        if (v >= 0) {
            return v;
        }
        return v == ILayoutParams.MATCH_PARENT ?
                ViewGroup.LayoutParams.MATCH_PARENT :
                v == ILayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT : v;
    }
}
