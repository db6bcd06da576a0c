package com.e.udk.dl.animations;

import com.e.udk.dl.value.Size;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.ViewLayoutEngine;
import com.e.udk.dl.view.viewroot.IViewRoot;

/**
 * Lets size animations run in percentages of the parent or root size. Those sizes are usually
 * unknown when the animators are built, so the builders animate a fraction and resolve the base
 * size from the node while the animation plays.
 */
final class AnimatorSizeHelper {

    /**
     * Gives the base size in px for a node, or 0 or less while it cannot be measured yet.
     */
    interface SizeResolver {
        int resolve(ViewNode node, boolean dependsOnWidth);
    }

    /**
     * What a relative size is measured against: the parent or the root, and its width or height.
     */
    static final class SizeDependency {
        final boolean dependsOnWidth;
        final boolean dependsOnRoot;

        private SizeDependency(boolean dependsOnWidth, boolean dependsOnRoot) {
            this.dependsOnWidth = dependsOnWidth;
            this.dependsOnRoot = dependsOnRoot;
        }

        /**
         * True when both sizes use the same base, so one resolved size serves both.
         */
        boolean isSame(SizeDependency other) {
            return other != null
                    && dependsOnWidth == other.dependsOnWidth
                    && dependsOnRoot == other.dependsOnRoot;
        }
    }

    private static final SizeDependency PARENT_WIDTH = new SizeDependency(true, false);
    private static final SizeDependency PARENT_HEIGHT = new SizeDependency(false, false);
    private static final SizeDependency ROOT_WIDTH = new SizeDependency(true, true);
    private static final SizeDependency ROOT_HEIGHT = new SizeDependency(false, true);

    /**
     * The parent's size as its layout engine last measured it, which is the size the layout hands
     * its children for their own parent percentages. A node without a parent gives 0.
     */
    private static final SizeResolver PARENT_RESOLVER = new SizeResolver() {
        @Override
        public int resolve(ViewNode node, boolean dependsOnWidth) {
            ViewNode parent = node.getParent();
            if (parent == null) {
                return 0;
            }
            ViewLayoutEngine engine = parent.getLayoutEngine();
            if (engine == null) {
                return 0;
            }
            return dependsOnWidth ? engine.getDLMeasuredWidth() : engine.getDLMeasuredHeight();
        }
    };

    /**
     * The root's measured size, the same one static root percentages are resolved with.
     */
    private static final SizeResolver ROOT_RESOLVER = new SizeResolver() {
        @Override
        public int resolve(ViewNode node, boolean dependsOnWidth) {
            IViewRoot root = node.getViewRoot();
            if (root == null) {
                return 0;
            }
            return dependsOnWidth ? root.getDLMeasureWidth() : root.getDLMeasureHeight();
        }
    };

    private AnimatorSizeHelper() {
    }

    /**
     * Null for sizes that need neither the parent nor the root: plain numbers, dp, px and screen
     * percentages, which Size.toPx converts on its own.
     */
    static SizeDependency resolveDependency(Size size) {
        if (size.needParent()) {
            return size.dependsOnWidth() ? PARENT_WIDTH : PARENT_HEIGHT;
        }
        if (size.needRoot()) {
            return size.dependsOnWidth() ? ROOT_WIDTH : ROOT_HEIGHT;
        }
        return null;
    }

    static SizeResolver getResolver(SizeDependency dependency) {
        return dependency.dependsOnRoot ? ROOT_RESOLVER : PARENT_RESOLVER;
    }
}
