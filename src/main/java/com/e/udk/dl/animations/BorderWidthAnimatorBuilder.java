/*
 * Builds the animator for a node's border width from a [start, end] pair of sizes. When neither
 * size needs the parent or the root, the keyframes are px values set through one shared property.
 * Otherwise the keyframes are fractions, and a new property for each holder turns them into px
 * against a base size resolved from the node while the animation plays. Either way each frame
 * reaches the node through apply, which subclasses override to write another value.
 */
package com.e.udk.dl.animations;

import android.animation.PropertyValuesHolder;
import android.util.Property;

import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.value.Size;
import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.dl.view.ViewNode;

import org.json.JSONArray;

/**
 * Animates a node's border width. Sizes follow the same start and end rules as the width builder.
 */
class BorderWidthAnimatorBuilder extends DLAnimator.Builder {
  private final Property<ViewNode, Float> mBorderWidthProperty = new Property<ViewNode, Float>(Float.class, "borderWidth") {
    @Override
    public void set(ViewNode object, Float value) {
      // intValue truncates, so 2.9 sets a border of 2px.
      if (value != null) {
        apply(object, value.intValue());
      }
    }

    @Override
    public Float get(ViewNode object) {
      // The width is not read back from the node; both keyframes are always given.
      return 0f;
    }
  };

  /**
   * Sets the animated value, in px, on the node.
   */
  void apply(ViewNode object, int px) {
    object.setBorderWidth(px);
  }

  private PropertyValuesHolder create(JSONArray param) {
    Size start = ValueGenerator.generateStaticValue(param.opt(0)).toSize();
    Size end = ValueGenerator.generateStaticValue(param.opt(1)).toSize();
    AnimatorSizeHelper.SizeDependency startDep = AnimatorSizeHelper.resolveDependency(start);
    AnimatorSizeHelper.SizeDependency endDep = AnimatorSizeHelper.resolveDependency(end);
    if (startDep == null && endDep == null) {
      return PropertyValuesHolder.ofFloat(mBorderWidthProperty, start.toPx(), end.toPx());
    }
    AnimatorSizeHelper.SizeDependency dependency;
    // A px start can pair with a relative end only when it is 0, because 0 px is 0% of any base;
    // [0, 50%] animates the fraction from 0 to 0.5.
    if (startDep == null) {
      if (start.getOriginalValue() != 0) {
        return null;
      }
      dependency = endDep;
    } else if (endDep == null) {
      if (end.getOriginalValue() != 0) {
        return null;
      }
      dependency = startDep;
    } else if (!startDep.isSame(endDep)) {
      return null;
    } else {
      dependency = startDep;
    }
    AnimatorSizeHelper.SizeResolver resolver = AnimatorSizeHelper.getResolver(dependency);
    Property<ViewNode, Float> property = new BorderWidthBySizeProperty(dependency.dependsOnWidth, resolver);
    // Original values are percentages, so 50 becomes 0.5; with a 200px base the last frame sets
    // (int) (200 * 0.5) = 100px.
    return PropertyValuesHolder.ofFloat(property, start.getOriginalValue() / 100f, end.getOriginalValue() / 100f);
  }

  /**
   * param layout is [start, end] as sizes; extra entries are ignored.
   */
  @Override
  PropertyValuesHolder[] createPropertyValuesHolders(AnimationNode animationNode) {
    JSONArray param = animationNode.param;
    if (param == null || param.length() < 2) {
      return null;
    }
    PropertyValuesHolder result = create(param);
    if (result == null) {
      return null;
    }
    return new PropertyValuesHolder[] {
        result,
    };
  }

  private final class BorderWidthBySizeProperty extends Property<ViewNode, Float> {
    private final boolean mDependsOnWidth;
    private final AnimatorSizeHelper.SizeResolver mSizeResolver;
    private int mBaseSize;

    BorderWidthBySizeProperty(boolean dependsOnWidth, AnimatorSizeHelper.SizeResolver resolver) {
      super(Float.class, "borderWidthP");
      mDependsOnWidth = dependsOnWidth;
      mSizeResolver = resolver;
    }

    @Override
    public void set(ViewNode object, Float value) {
      // The base is cached after the first successful resolve; while it is 0 or less the frame is
      // dropped and the next frame tries again.
      if (mBaseSize <= 0) {
        mBaseSize = mSizeResolver.resolve(object, mDependsOnWidth);
        if (mBaseSize <= 0) {
          return;
        }
      }
      apply(object, (int) (mBaseSize * value));
    }

    @Override
    public Float get(ViewNode object) {
      return null;
    }
  }
}
