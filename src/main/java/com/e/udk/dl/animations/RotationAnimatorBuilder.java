/*
 * Builds rotation animators for a single axis, chosen by passing Z, X or Y to the constructor.
 * Each property writes through a ViewNode setter and reads from the native view, giving 0 when
 * there is none. createPropertyValuesHolders takes the start and end angles from the first two
 * params.
 */
package com.e.udk.dl.animations;

import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.view.ViewNode;

class RotationAnimatorBuilder extends DLAnimator.Builder {

  /**
   * These properties hold no state, so one static instance per axis can be shared by every
   * builder.
   */
  static final Property<ViewNode, Float> Z = new Property<ViewNode, Float>(Float.class, "rotation") {

    @Override
    public void set(ViewNode object, Float value) {
      object.setRotation(value);
    }

    @Override
    public Float get(ViewNode object) {
      View view = object.getNativeView();
      return view == null ? 0f : view.getRotation();
    }
  };

  static final Property<ViewNode, Float> X = new Property<ViewNode, Float>(Float.class, "rotationX") {

  @Override
  public Float get(ViewNode object) {
    View view = object.getNativeView();
    return view == null ? 0f : view.getRotationX();
  }

  @Override
  public void set(ViewNode object, Float value) {
      object.setRotationX(value);
    }
  };

  static final Property<ViewNode, Float> Y = new Property<ViewNode, Float>(Float.class, "rotationY") {

    @Override
    public Float get(ViewNode object) {
      View view = object.getNativeView();
      return view == null ? 0f : view.getRotationY();
    }

    @Override
    public void set(ViewNode object, Float value) {
      object.setRotationY(value);
    }
  };

  /**
   * Whichever axis property is passed in decides what this builder rotates.
   */
  private final Property<ViewNode, Float> mRotateProperty;

  RotationAnimatorBuilder(Property<ViewNode, Float> rotateProperty) {
    mRotateProperty = rotateProperty;
  }

  @Override
  PropertyValuesHolder[] createPropertyValuesHolders(AnimationNode animationNode) {
    // Entries past the second are ignored.
    if (animationNode.param.length() < 2) {
      return null;
    }

    // optInt truncates fractions and gives 0 for missing or non-numeric entries, so 45.7 becomes
    // 45.
    int start = animationNode.param.optInt(0);
    int end = animationNode.param.optInt(1);
    PropertyValuesHolder anim = PropertyValuesHolder.ofFloat(mRotateProperty, start, end);
    return new PropertyValuesHolder[] {
        anim,
    };
  }
}
