package com.e.udk.dl.animations;

import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.view.ViewNode;

import org.json.JSONArray;

class AlphaAnimatorBuilder extends DLAnimator.Builder {
  private final Property<ViewNode, Float> mAlphaProperty = new Property<ViewNode, Float>(Float.class, "alpha") {
    @Override
    public void set(ViewNode object, Float value) {
      object.setAlpha(value);
    }

    @Override
    public Float get(ViewNode object) {
      View view = object.getNativeView();
      // 1 is the opaque alpha used when there is no view.
      return view == null ? 1f : view.getAlpha();
    }
  };

  /**
   * param layout is [start, end]; extra entries are ignored. A non-numeric entry reads as 1, so
   * [0, "x"] fades in from 0 to 1.
   */
  @Override
  PropertyValuesHolder[] createPropertyValuesHolders(AnimationNode animationNode) {
    JSONArray param = animationNode.param;
    if (param == null || param.length() < 2) {
      return null;
    }

    float start = (float) param.optDouble(0, 1d);
    float end = (float) param.optDouble(1, 1d);
    PropertyValuesHolder anim = PropertyValuesHolder.ofFloat(mAlphaProperty, start, end);
    return new PropertyValuesHolder[] {
        anim,
    };
  }
}
