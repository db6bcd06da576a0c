/*
 * Writes the layout engine's steps (template node creation, view node creation, rendering and
 * script binding) as debug lines under the ZHCEngine tag. Each object appears through its
 * toString.
 */
package com.e.udk.foundation.utils.log.zhc;

import com.e.udk.foundation.utils.log.Logger;

/**
 * Debug hooks of the layout engine: each step is written to the log.
 */
public final class ZHCEngineLogger {
    private static final String TAG = "ZHCEngine";

    private ZHCEngineLogger() {
    }

    public static void logCreateTemplateNode(Object templateNode, Object templateInfo) {
        Logger.d(TAG, "template node %s of %s", templateNode, templateInfo);
    }

    public static void logCreateViewNode(Object viewNode) {
        Logger.d(TAG, "view node %s", viewNode);
    }

    public static void logRenderView(Object viewNode) {
        Logger.d(TAG, "render %s", viewNode);
    }

    public static void logBindScript(String script, Object viewRoot) {
        // The message puts the root before the script, the reverse of the parameter order.
        Logger.d(TAG, "script of %s: %s", viewRoot, script);
    }
}
