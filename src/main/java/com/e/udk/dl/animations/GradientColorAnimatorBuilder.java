/*
 * Builds an animator that sweeps a two-colour gradient across a view's background while a fraction
 * runs from 0 to 1. createPropertyValuesHolders checks the node's two-element param, stores the
 * direction flag from the second element on a fresh GradientProperty, and wraps that property in
 * one float holder. On each frame, GradientProperty.set fetches the dynamic params and parses the
 * first one into a gradient through a callback. It then turns that gradient into four colour stops
 * and pushes it to the ViewNode.
 */
package com.e.udk.dl.animations;

import android.animation.PropertyValuesHolder;
import android.util.Property;

import com.e.udk.dl.data.DataBus;
import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.dl.value.ValuesParser;
import com.e.udk.dl.view.ViewNode;

import org.json.JSONArray;

class GradientColorAnimatorBuilder extends DLAnimator.Builder {

  @Override
  PropertyValuesHolder[] createPropertyValuesHolders(AnimationNode animationNode) {
    if (animationNode == null) {
      return null;
    }

    // A new property is made for each node, so animationNode and isPositive belong to one
    // animation only.
    GradientProperty property = new GradientProperty(Float.class, "backgroundGradient");
    property.animationNode = animationNode;

    JSONArray param = animationNode.param;

    if (param == null || param.length() != 2) {
      return null;
    }

    Object direction = param.opt(1);
    if (direction == null) {
      return null;
    }

    // A direction of 0 means positive and any other integer means reverse; a non-integer string
    // makes parseInt throw NumberFormatException.
    property.isPositive = Integer.parseInt(direction.toString()) == 0;

    //颜色过渡 animator 的 Property
    PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder
        .ofFloat(property, new float[] {0f, 1f});
    return new PropertyValuesHolder[] {
        propertyValuesHolder
    };
  }

  static class GradientProperty extends Property<ViewNode, Float> {

    private AnimationNode animationNode;
    private boolean isPositive;

    public GradientProperty(Class<Float> type, String name) {
      super(type, name);
    }

    @Override
    public void set(final ViewNode object, final Float value) {
      if (animationNode == null || object == null) {
        return;
      }

      //获取动态参数
      JSONArray dynamicParam;
      // With the data bus enabled the node supplies resolved params itself; otherwise the ViewNode
      // resolves them for this node.
      if (DataBus.enable()) {
        dynamicParam = animationNode.getDynamicParam();
      } else {
        dynamicParam = object.getDynamicAnimationParams(animationNode);
      }
      if (dynamicParam == null || dynamicParam.length() <= 0) {
        return;
      }

      //生成渐变色
      ValuesParser.toGradient
          (ValueGenerator.generateStaticValue(dynamicParam.opt(0)), object.getDLContext().getImageLoader(),
              new ValuesParser.GradientParseCallback() {
                @Override
                public void onParsed(Object[] gradient) {
                  // Index 0 holds the colours and index 2 the stop positions; only the first two
                  // of each are read, so fewer than two colours throws.
                  int[] colors = (int[]) gradient[0];
                  float[] positions = (float[]) gradient[2];
                  if (positions == null) {
                    positions = new float[] {
                        0f, 1f
                    };
                  }

                  // Each colour is doubled into four stops (c0, c0, c1, c1). Colour is solid c0
                  // from head to stop 1, blends between stops 1 and 2, and is solid c1 from stop 2
                  // to tail.
                  int[] newColors = new int[4];
                  float[] newPosition = new float[4];

                  float head = positions[0];
                  float tail = positions[1];
                  float distance = tail - head;

                  // Positive sweep with head 0 and tail 1: at value 0.25 the stops are 0, 0, 0.5,
                  // 1, so the blend fills the first half; at 0.5 they are 0, 0, 1, 1, a full
                  // blend; at 1 they are 0, 1, 1, 1, all c0.
                  if (isPositive) {
                    newColors[0] = colors[0];
                    newColors[1] = colors[0];
                    newColors[2] = colors[1];
                    newColors[3] = colors[1];

                    newPosition[0] = head;
                    if (value <= 0.5) {
                      newPosition[1] = head;
                      newPosition[2] = head + distance * 2f * value;
                    } else {
                      newPosition[1] = head + distance * 2f * (value - 0.5f);
                      newPosition[2] = tail;
                    }
                    newPosition[3] = tail;
                  } else {
                    // Reverse sweep with head 0 and tail 1: value 0 gives stops 0, 1, 1, 1 (all
                    // c0); 0.25 gives 0, 0.5, 1, 1; 0.75 gives 0, 0, 0.5, 1; 1 gives 0, 0, 0, 1
                    // (all c1).
                    newColors[0] = colors[0];
                    newColors[1] = colors[0];
                    newColors[2] = colors[1];
                    newColors[3] = colors[1];

                    newPosition[0] = head;
                    if (value <= 0.5) {
                      newPosition[1] = tail - distance * 2f * value;
                      newPosition[2] = tail;
                    } else {
                      newPosition[1] = head;
                      newPosition[2] = tail - distance * 2f * (value - 0.5f);
                    }
                    newPosition[3] = tail;
                  }

                  // The parsed array is changed in place, so every other entry the parser filled
                  // passes through to setBackgroundGradient unchanged.
                  gradient[0] = newColors;
                  gradient[2] = newPosition;
                  object.setBackgroundGradient(gradient);
                }
              });
    }

    @Override
    public Float get(ViewNode object) {
      // A constant 0 here means the animator depends on the explicit 0-to-1 values given to
      // ofFloat.
      return 0f;
    }
  }
}
