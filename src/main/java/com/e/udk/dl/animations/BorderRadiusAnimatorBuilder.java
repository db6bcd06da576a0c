package com.e.udk.dl.animations;

import android.animation.PropertyValuesHolder;
import android.util.Property;

import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.value.Size;
import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.dl.view.ViewNode;

import org.json.JSONArray;

/**
 * Animates one radius shared by all four corners. Sizes follow the same start and end rules as
 * the width builder.
 */
class BorderRadiusAnimatorBuilder extends DLAnimator.Builder {
  private final Property<ViewNode, Float> mBorderRadiusProperty = new Property<ViewNode, Float>(Float.class, "borderRadius") {
    @Override
    public void set(ViewNode object, Float value) {
      if (value != null) {
        setRadius(object, value.intValue());
      }
    }

    @Override
    public Float get(ViewNode object) {
      // The radius is not read back from the node; both keyframes are always given.
      return 0f;
    }
  };

  /**
   * A new array on every call: the drawer ignores the array instance it already holds, so a
   * reused array would never show a change.
   */
  private static void setRadius(ViewNode object, int radius) {
    object.setBorderRadius(new int[] {
        radius, radius, radius, radius,
    });
  }

  /**
   * Plain sizes animate in px. Sizes with a dependency animate a fraction, originalValue / 100, of
   * a base size resolved at run time. A plain endpoint may pair with a dependent one only when it
   * is 0. Two dependencies must match, otherwise no holder is made.
   */
  private PropertyValuesHolder create(JSONArray param) {
    Size start = ValueGenerator.generateStaticValue(param.opt(0)).toSize();
    Size end = ValueGenerator.generateStaticValue(param.opt(1)).toSize();
    AnimatorSizeHelper.SizeDependency startDep = AnimatorSizeHelper.resolveDependency(start);
    AnimatorSizeHelper.SizeDependency endDep = AnimatorSizeHelper.resolveDependency(end);
    if (startDep == null && endDep == null) {
      return PropertyValuesHolder.ofFloat(mBorderRadiusProperty, start.toPx(), end.toPx());
    }
    AnimatorSizeHelper.SizeDependency dependency;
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
    Property<ViewNode, Float> property = new BorderRadiusBySizeProperty(dependency.dependsOnWidth, resolver);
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

  private static final class BorderRadiusBySizeProperty extends Property<ViewNode, Float> {
    private final boolean mDependsOnWidth;
    private final AnimatorSizeHelper.SizeResolver mSizeResolver;
    private int mBaseSize;

    BorderRadiusBySizeProperty(boolean dependsOnWidth, AnimatorSizeHelper.SizeResolver resolver) {
      super(Float.class, "borderRadiusP");
      mDependsOnWidth = dependsOnWidth;
      mSizeResolver = resolver;
    }

    @Override
    public void set(ViewNode object, Float value) {
      // Same caching as the other size properties: frames are skipped until the base resolves.
      if (mBaseSize <= 0) {
        mBaseSize = mSizeResolver.resolve(object, mDependsOnWidth);
        if (mBaseSize <= 0) {
          return;
        }
      }
      setRadius(object, (int) (mBaseSize * value));
    }

    @Override
    public Float get(ViewNode object) {
      return null;
    }
  }
}
