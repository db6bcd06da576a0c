/*
 * Builds one width animation from a param array of exactly two sizes, start and end. Absolute
 * sizes convert to pixels and drive the shared mWidthProperty. Percentage sizes that share one
 * dependency become fractions driving a fresh WidthBySizeProperty, which multiplies them by a base
 * size resolved on first set. Other lengths and unsupported mixes yield null.
 */
package com.e.udk.dl.animations;

import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.value.Size;
import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.dl.view.ViewNode;

import org.json.JSONArray;

class WidthAnimatorBuilder extends DLAnimator.Builder {
    /**
     * set truncates the animated float, so 120.7 becomes width 120, and ignores null values; get
     * reads the native view's width, or 0 without a view.
     */
    private final Property<ViewNode, Float> mWidthProperty = new Property<ViewNode, Float>(Float.class, "width") {
        @Override
        public void set(ViewNode object, Float value) {
            if (value != null) {
                object.setWidth(value.intValue());
            }
        }

        @Override
        public Float get(ViewNode object) {
            View view = object.getNativeView();
            return view == null ? 0f : view.getWidth();
        }
    };

    /**
     * Relies on the caller having checked for exactly two entries. Example: 20 and 80 percent with
     * the same dependency animate fractions 0.2 to 0.8.
     */
    private PropertyValuesHolder create(final JSONArray param) {
        final Size startWidthSize = ValueGenerator.generateStaticValue(param.opt(0)).toSize();
        final Size endWidthSize = ValueGenerator.generateStaticValue(param.opt(1)).toSize();

        AnimatorSizeHelper.SizeDependency startSd = AnimatorSizeHelper.resolveDependency(startWidthSize);
        AnimatorSizeHelper.SizeDependency endSd = AnimatorSizeHelper.resolveDependency(endWidthSize);

        /* 两者都不是百分比，按原始 API 实现 */
        if (startSd == null && endSd == null) {
            float startWidth = startWidthSize.toPx();
            float endWidth = endWidthSize.toPx();
            return PropertyValuesHolder.ofFloat(mWidthProperty, startWidth, endWidth);
        }

        /* 至少一个是百分比 */
        if (startSd == null) {
            /* 起始值为绝对值，目前不支持 */
            if (startWidthSize.getOriginalValue() != 0) {
                return null;
            }
            // An absolute 0 is 0 percent of any size, so the start borrows the end's dependency.
            startSd = endSd;
        } else if (endSd == null) {
            /* 起始值为百分比，结束值为绝对值，目前不支持 */
            if (endWidthSize.getOriginalValue() != 0) {
                return null;
            }

            /* 结束值为绝对值 0 时，如果起始值为百分比，使用起始值的依赖 */
        } else if (!startSd.isSame(endSd)) {
            // Different dependencies can't share one base size, so no holder is made.
            return null;
        }

        /* 依赖于父或根布局的百分比 */
        AnimatorSizeHelper.SizeResolver sizeResolver = AnimatorSizeHelper.getResolver(startSd);
        Property<ViewNode, Float> property = new WidthBySizeProperty(startSd.dependsOnWidth, sizeResolver);
        float startWidth = startWidthSize.getOriginalValue() / 100.f;
        float endWidth = endWidthSize.getOriginalValue() / 100.f;
        return PropertyValuesHolder.ofFloat(property, startWidth, endWidth);
    }

    @Override
    PropertyValuesHolder[] createPropertyValuesHolders(AnimationNode animationNode) {
        JSONArray param = animationNode.param;
        // Exactly two entries are required; longer arrays are rejected rather than trimmed.
        if (param == null || param.length() != 2) {
            return null;    // 不是合法的参数
        }
        PropertyValuesHolder pvh = create(param);
        return pvh == null ? null : new PropertyValuesHolder[]{pvh};
    }

    private static final class WidthBySizeProperty extends Property<ViewNode, Float> {
        private final boolean mDependsOnWidth;
        private final AnimatorSizeHelper.SizeResolver mSizeResolver;
        /**
         * Cached on the first set that resolves a positive size; until then, each set resolves
         * again and skips writing.
         */
        private int mBaseSize;

        WidthBySizeProperty(boolean dependsOnWidth, AnimatorSizeHelper.SizeResolver resolver) {
            super(Float.class, "widthP");
            mDependsOnWidth = dependsOnWidth;
            mSizeResolver = resolver;
        }

        @Override
        public void set(ViewNode object, Float value) {
            if (mBaseSize <= 0) {
                mBaseSize = mSizeResolver.resolve(object, mDependsOnWidth);
                if (mBaseSize <= 0) {
                    return;
                }
            }

            // For example, 0.8 with a base size of 400 sets width 320; the cast truncates any
            // fraction.
            int width = (int) (value * mBaseSize);
            object.setWidth(width);
        }

        @Override
        public Float get(ViewNode object) {
            return null;
        }
    }
}
