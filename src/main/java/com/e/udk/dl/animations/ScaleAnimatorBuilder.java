/*
 * Builds scale animators from a param laid out as start X, end X, start Y, end Y. Each axis
 * property passes null for the other axis, so only its own scale changes on the ViewNode, and it
 * reads 1 when there is no native view. createPropertyValuesHolders returns one or two holders,
 * depending on which axes the param covers.
 */
package com.e.udk.dl.animations;

import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.view.ViewNode;

import org.json.JSONArray;

class ScaleAnimatorBuilder extends DLAnimator.Builder {
  private final Property<ViewNode, Float> mScaleXProperty = new Property<ViewNode, Float>(Float.class, "scaleX") {
    @Override
    public void set(ViewNode object, Float value) {
      object.setScale(value, null);
    }

    @Override
    public Float get(ViewNode object) {
      View view = object.getNativeView();
      return view == null ? 1f : view.getScaleX();
    }
  };

  private final Property<ViewNode, Float> mScaleYProperty = new Property<ViewNode, Float>(Float.class, "scaleY") {
    @Override
    public void set(ViewNode object, Float value) {
      object.setScale(null, value);
    }

    @Override
    public Float get(ViewNode object) {
      View view = object.getNativeView();
      return view == null ? 1f : view.getScaleY();
    }
  };

  private PropertyValuesHolder create(Property<?, Float> property,
                                      JSONArray param) {
    // The start index is 0 for X and 2 for Y; any other property gets no holder.
    final int i;
    if (mScaleXProperty == property) {
      i = 0;
    } else if (mScaleYProperty == property) {
      i = 2;
    } else {
      return null;
    }
    // With two entries only X is built; with three, Y takes index 2 as its start and the default
    // end.
    if (param.length() <= i) {
      return null;
    }
    // Missing or non-numeric entries fall back to 1, meaning unscaled.
    float start = (float) param.optDouble(i, 1d);
    float end = (float) param.optDouble(i + 1, 1d);
    return PropertyValuesHolder.ofFloat(property, start, end);
  }

  @Override
  PropertyValuesHolder[] createPropertyValuesHolders(AnimationNode animationNode) {
    JSONArray param = animationNode.param;
    if (param.length() < 2) {
      return null;
    }

    PropertyValuesHolder scaleX = create(mScaleXProperty, param);
    PropertyValuesHolder scaleY = create(mScaleYProperty, param);
    if (scaleX == null && scaleY == null) {
      return null;
    }

    PropertyValuesHolder[] result;
    // When only one axis applies, the array holds just that holder.
    if (scaleX == null || scaleY == null) {
      result = new PropertyValuesHolder[1];
      result[0] = scaleX == null ? scaleY : scaleX;
    } else {
      result = new PropertyValuesHolder[2];
      result[0] = scaleX;
      result[1] = scaleY;
    }
    return result;
  }
}
