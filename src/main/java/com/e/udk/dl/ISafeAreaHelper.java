package com.e.udk.dl;

import android.view.View;

/**
 * Adjusts a view to the screen's safe area, handed in by the host through {@link DLContext}.
 */
public interface ISafeAreaHelper {

    /**
     * @param value attribute "26": 0 no adjustment, 1 immersive
     */
    void adjustView(View view, int value);
}
