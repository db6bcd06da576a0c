package com.e.udk.dl.animations;

import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.util.Property;

import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.dl.value.ValuesParser;
import com.e.udk.dl.view.ViewNode;

import org.json.JSONArray;

/**
 * Blends one color of the node into another. Each subclass gives the property that writes the
 * color: the background or the border.
 */
abstract class ColorAnimatorBuilder extends DLAnimator.Builder {

  private final Property<ViewNode, Integer> mColorProperty;

  ColorAnimatorBuilder(Property<ViewNode, Integer> colorProperty) {
    mColorProperty = colorProperty;
  }

  /**
   * param layout is [startColor, endColor], each "#RRGGBB" or "#AARRGGBB"; extra entries are
   * ignored. An empty entry is transparent, and text Color.parseColor cannot read throws.
   */
  @Override
  PropertyValuesHolder[] createPropertyValuesHolders(AnimationNode animationNode) {
    JSONArray param = animationNode.param;
    if (param == null || param.length() < 2) {
      return null;
    }

    int start = ValuesParser.toColor(ValueGenerator.generateStaticValue(param.opt(0)));
    int end = ValuesParser.toColor(ValueGenerator.generateStaticValue(param.opt(1)));
    PropertyValuesHolder anim = PropertyValuesHolder.ofInt(mColorProperty, start, end);
    // Channels are blended one by one. Without it the packed ints would be interpolated as plain
    // numbers and pass through unrelated colors.
    anim.setEvaluator(new ArgbEvaluator());
    return new PropertyValuesHolder[] {
        anim,
    };
  }

  static class Background extends ColorAnimatorBuilder {
    private static final Property<ViewNode, Integer> BACKGROUND = new Property<ViewNode, Integer>(Integer.class, "backgroundColor") {
      @Override
      public void set(ViewNode object, Integer value) {
        object.setBackgroundColor(value);
      }

      @Override
      public Integer get(ViewNode object) {
        // Both keyframes are given explicitly, so a constant is enough here.
        return 0;
      }
    };

    Background() {
      super(BACKGROUND);
    }
  }

  static class Border extends ColorAnimatorBuilder {
    private static final Property<ViewNode, Integer> BORDER = new Property<ViewNode, Integer>(Integer.class, "borderColor") {
      @Override
      public void set(ViewNode object, Integer value) {
        object.setBorderColor(value.intValue());
      }

      @Override
      public Integer get(ViewNode object) {
        return 0;
      }
    };

    Border() {
      super(BORDER);
    }
  }
}
