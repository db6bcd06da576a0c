/*
 * Builds property animators that move a view along X, Y or both, from a JSON param array of sizes,
 * choosing the layout by the type passed to the constructor. createPropertyValuesHolders
 * dispatches to handleTranslate (four entries: startX, endX, startY, endY) or handleSingleAxis
 * (two entries: start, end), and both call create once per axis. When neither endpoint is a
 * percentage, create converts both to pixels and animates one of the shared pixel properties.
 * Otherwise the endpoints must share one size dependency, and create animates fractions through a
 * fresh TranslationBySizeProperty that scales them by a base size it resolves on first use. An
 * axis whose sizes mix in an unsupported way is dropped, and null means no usable animation.
 */
package com.e.udk.dl.animations;

import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

import androidx.annotation.Nullable;

import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.value.Size;
import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.dl.view.ViewNode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONArray;

/**
 * Translate animator handle class
 */
class TranslateAnimatorBuilder extends DLAnimator.Builder {
    /**
     * Source-retained only; it marks which ints the constructor expects, and any other value makes
     * createPropertyValuesHolders return null.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TranslateType {
        int TRANSLATE = 0;
        int TRANSLATE_X = 1;
        int TRANSLATE_Y = 2;
    }

    private final int mTranslateType;
    /**
     * Pixel-valued X property, shared by every holder this builder makes; it writes through
     * ViewNode.setTranslation with Y passed as null, and reads 0 when no native view exists yet.
     */
    private final Property<ViewNode, Float> mTranslateXProperty = new Property<ViewNode, Float>(Float.class, "translationX") {
        @Override
        public void set(ViewNode object, Float value) {
            object.setTranslation(value, null);
        }

        @Override
        public Float get(ViewNode object) {
            View view = object.getNativeView();
            return view == null ? 0f : view.getTranslationX();
        }
    };
    /**
     * Y counterpart of mTranslateXProperty, passing null for X.
     */
    private final Property<ViewNode, Float> mTranslateYProperty = new Property<ViewNode, Float>(Float.class, "translationY") {
        @Override
        public void set(ViewNode object, Float value) {
            object.setTranslation(null, value);
        }

        @Override
        public Float get(ViewNode object) {
            View view = object.getNativeView();
            return view == null ? 0f : view.getTranslationY();
        }
    };

    public TranslateAnimatorBuilder(@TranslateType int translateType) {
        mTranslateType = translateType;
    }

    /**
     * Entries beyond the fourth are ignored; if create drops one axis, the array holds only the
     * other axis's holder.
     */
    private PropertyValuesHolder[] handleTranslate(final JSONArray param) {
        // 如果元素小于4个则构造无效动画
        if (param.length() < 4) {
            return null;
        }

        Size startTranslationXSize = ValueGenerator.generateStaticValue(param.opt(0)).toSize();
        Size endTranslationXSize = ValueGenerator.generateStaticValue(param.opt(1)).toSize();
        Size startTranslationYSize = ValueGenerator.generateStaticValue(param.opt(2)).toSize();
        Size endTranslationYSize = ValueGenerator.generateStaticValue(param.opt(3)).toSize();
        return combinePropertyValuesHolders(
                create(true, startTranslationXSize, endTranslationXSize),
                create(false, startTranslationYSize, endTranslationYSize)
        );
    }

    /**
     * The boolean picks the axis, and a dropped axis makes the whole result null, since there is
     * nothing else to animate.
     */
    private PropertyValuesHolder[] handleSingleAxis(JSONArray param, boolean translationX) {
        // 如果元素小于2个则构造无效动画
        if (param.length() < 2) {
            return null;
        }

        final Size startTranslationSize = ValueGenerator.generateStaticValue(param.opt(0)).toSize();
        final Size endTranslationSize = ValueGenerator.generateStaticValue(param.opt(1)).toSize();
        PropertyValuesHolder pvh = create(translationX, startTranslationSize, endTranslationSize);
        return pvh == null ? null : new PropertyValuesHolder[]{pvh};
    }

    /**
     * Returns arrays of two, one or zero holders, with zero reported as null so callers test a
     * single condition.
     */
    private PropertyValuesHolder[] combinePropertyValuesHolders(PropertyValuesHolder pvhX, PropertyValuesHolder pvhY) {
        if (pvhX == null && pvhY == null) {
            return null;
        }

        if (pvhX != null && pvhY != null) {
            return new PropertyValuesHolder[]{pvhX, pvhY};
        }

        if (pvhX != null) {
            return new PropertyValuesHolder[]{pvhX};
        }

        return new PropertyValuesHolder[]{pvhY};
    }

    /**
     * Example: start absolute 0, end 50 percent; startSd is null but the start's original value is
     * 0, so it takes the end's dependency, and the holder animates fractions 0 to 0.5 of the
     * resolved base size.
     */
    @Nullable
    private PropertyValuesHolder create(boolean translateX, Size startSize, Size endSize) {
        AnimatorSizeHelper.SizeDependency startSd = AnimatorSizeHelper.resolveDependency(startSize);
        AnimatorSizeHelper.SizeDependency endSd = AnimatorSizeHelper.resolveDependency(endSize);

        /* 两者都不是百分比，按原始 API 实现 */
        if (startSd == null && endSd == null) {
            Property<ViewNode, Float> property = translateX ? mTranslateXProperty : mTranslateYProperty;
            float startTranslation = startSize.toPx();
            float endTranslation = endSize.toPx();
            return PropertyValuesHolder.ofFloat(property, startTranslation, endTranslation);
        }

        /* 至少一个是百分比 */
        if (startSd == null) {
            /* 起始值为绝对值，目前不支持 */
            if (startSize.getOriginalValue() != 0) {
                return null;
            }
            // An absolute 0 is 0 percent of any size, so borrowing the end's dependency keeps both
            // endpoints on one base size.
            startSd = endSd;
        } else if (endSd == null) {
            /* 起始值为百分比，结束值为绝对值，目前不支持 */
            if (endSize.getOriginalValue() != 0) {
                return null;
            }

            /* 结束值为绝对值 0 时，如果起始值为百分比，使用起始值的依赖 */
        } else if (!startSd.isSame(endSd)) {
            // Two different dependencies can't be served by one base size, so the axis is dropped.
            return null;
        }

        /* 依赖于父或根布局的百分比 */
        AnimatorSizeHelper.SizeResolver sizeResolver = AnimatorSizeHelper.getResolver(startSd);
        // A new instance per call means each holder caches its own base size and never shares it
        // with another view's animation.
        Property<ViewNode, Float> property = new TranslationBySizeProperty(translateX, startSd.dependsOnWidth, sizeResolver);
        // Percent to fraction: an original value of 50 becomes 0.5, and set multiplies it back by
        // the base size.
        float startTranslation = startSize.getOriginalValue() / 100.f;
        float endTranslation = endSize.getOriginalValue() / 100.f;
        return PropertyValuesHolder.ofFloat(property, startTranslation, endTranslation);
    }

    @Nullable
    @Override
    PropertyValuesHolder[] createPropertyValuesHolders(AnimationNode animationNode) {
        JSONArray param = animationNode.param;
        if (param == null) {
            return null;
        }

        switch (mTranslateType) {
            case TranslateType.TRANSLATE:
                return handleTranslate(param);
            case TranslateType.TRANSLATE_X:
                return handleSingleAxis(param, true);
            case TranslateType.TRANSLATE_Y:
                return handleSingleAxis(param, false);
            default:
                return null;
        }
    }

    /**
     * Write-only property for percentage translation; get always returns null.
     */
    private static final class TranslationBySizeProperty extends Property<ViewNode, Float> {
        private final boolean mTranslationX;
        private final boolean mDependsOnWidth;
        private final AnimatorSizeHelper.SizeResolver mSizeResolver;
        /**
         * Stays 0 until a set call resolves a positive size, after which it is kept for the life
         * of this property.
         */
        private int mBaseSize;

        TranslationBySizeProperty(boolean translationX, boolean dependsOnWidth, AnimatorSizeHelper.SizeResolver resolver) {
            super(Float.class, "translation");
            mTranslationX = translationX;
            mDependsOnWidth = dependsOnWidth;
            mSizeResolver = resolver;
        }

        @Override
        public void set(ViewNode object, Float value) {
            // If the resolver still gives 0 or less, the frame is skipped and the next set tries
            // again.
            if (mBaseSize <= 0) {
                mBaseSize = mSizeResolver.resolve(object, mDependsOnWidth);
                if (mBaseSize <= 0) {
                    return;
                }
            }

            // For example, a value of 0.5 with a base size of 300 gives a translation of 150.
            float translation = value * mBaseSize;
            if (mTranslationX) {
                object.setTranslation(translation, null);
            } else {
                object.setTranslation(null, translation);
            }
        }

        @Override
        public Float get(ViewNode object) {
            return null;
        }
    }
}
