/*
 * Maps an AnimationNode's numeric time-function name to a TimeInterpolator. Codes 25 to 32 are
 * registered to elastic, bounce, bezier and sine builders, and codes 1 to 24 go to the bezier
 * builder. Unregistered codes fall back to one shared linear interpolator. Elastic and bounce
 * builders return themselves, while sine and bezier make a new interpolator from timeFunctionParam
 * on each call.
 */
package com.e.udk.dl.animations;

import android.animation.TimeInterpolator;
import android.os.Build;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.e.udk.dl.template.AnimationNode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

class TimeInterpolatorFactory {
  private static final Map<Integer, Builder> BUILDER_MAP = new HashMap<Integer, Builder>();
  private static final TimeInterpolator sDefaultInterpolator = new LinearInterpolator();

  static {
    BUILDER_MAP.put(25, new ElasticBuilder(ElasticBuilder.TYPE_IN));
    BUILDER_MAP.put(26, new ElasticBuilder(ElasticBuilder.TYPE_OUT));
    BUILDER_MAP.put(27, new ElasticBuilder(ElasticBuilder.TYPE_IN_OUT));
    BUILDER_MAP.put(28, new BounceBuilder(BounceBuilder.TYPE_IN));
    BUILDER_MAP.put(29, new BounceBuilder(BounceBuilder.TYPE_OUT));
    BUILDER_MAP.put(30, new BounceBuilder(BounceBuilder.TYPE_IN_OUT));
    BUILDER_MAP.put(31, new BezierBuilder());
    BUILDER_MAP.put(32, new SineBuilder());
  }

  static TimeInterpolator getInterpolator(AnimationNode animationNode) {
    int name = animationNode.timeFunctionName;
    // names below 25 are handled as bezier curves
    if (name > 0 && name < 25) {
      name = 31;
    }
    // Zero, negative codes and codes above 32 miss the map.
    Builder builder = BUILDER_MAP.get(name);
    if (builder == null) {
      return sDefaultInterpolator;
    }
    // build can return null (bezier below Lollipop or with fewer than two params), and that null
    // goes back to the caller instead of the linear default.
    return builder.build(animationNode.timeFunctionParam);
  }

  private interface Builder {
    TimeInterpolator build(JSONArray param);
  }

  private static class SineBuilder implements Builder {
    @Override
    public TimeInterpolator build(JSONArray param) {
      double start, end;
      start = 0d;
      end = 1d;
      // Both bounds are read only when at least two values are present; a single value is ignored.
      if (param != null && param.length() >= 2) {
        start = param.optDouble(0, start);
        end = param.optDouble(1, end);
      }
      // The output is sin(pi * (offset + input * range)); with the defaults 0 and 1 it rises from
      // 0 to 1 at input 0.5 and falls back to about 0, while params 0 and 0.5 give a quarter sine
      // ending at 1.
      final double range = end - start;
      final double offset = start;
      return new TimeInterpolator() {
        @Override
        public float getInterpolation(float input) {
          return (float) Math.sin((input * range + offset) * Math.PI);
        }
      };
    }
  }

  private static class BounceBuilder extends BounceInterpolator implements Builder {
    final static int TYPE_OUT = 0;
    final static int TYPE_IN = 1;
    final static int TYPE_IN_OUT = 2;

    private final int type;

    BounceBuilder(int type) {
      this.type = type;
    }

    @Override
    public TimeInterpolator build(JSONArray param) {
      return this;
    }

    @Override
    public float getInterpolation(float input) {
      switch (type) {
        default:
        // Unknown types fall through to the plain platform bounce curve.
        case TYPE_OUT:
          return super.getInterpolation(input);
        case TYPE_IN:
          // The mirrored curve 1 - f(1 - t) puts the bounces at the start.
          return 1 - super.getInterpolation(1 - input);
        case TYPE_IN_OUT:
          // Each half squeezes a full curve into half the time and height; at input 0.5 the second
          // branch gives (1 + f(0)) / 2 = 0.5.
          return input < 0.5 ? (1 - super.getInterpolation(1 - 2 * input)) / 2 : (1 + super.getInterpolation(2 * input - 1)) / 2;
      }
    }
  }

  private static class ElasticBuilder implements Builder, TimeInterpolator {

    final static int TYPE_OUT = 0;
    final static int TYPE_IN = 1;
    final static int TYPE_IN_OUT = 2;
    private final static double DOUBLE_PI = Math.PI * 2d;

    private final int type;

    ElasticBuilder(int type) {
      this.type = type;
    }

    /**
     * o sets the oscillation period and p compresses time; t is compared exactly against 0 and 1,
     * and at those ends the formulas would otherwise leave a small residue of about 2^-10 times a
     * sine.
     */
    private float in(float t, float o, int p) {
      return t == 0 || t == 1 ?
          t :
          (float) -(Math.pow(2d, (p * t - 1) * 10) * Math.sin(((p * t - 1) * 10 - o * 0.25) * DOUBLE_PI / o));
    }

    private float out(float t, float o, int p) {
      return t == 0 || t == 1 ?
          t :
          (float) (Math.pow(2, -(p * t + 1 - p) * 10) * Math.sin(((p * t + 1 - p) * 10 - o * 0.25) * DOUBLE_PI / o) + 1);
    }

    public TimeInterpolator build(JSONArray param) {
      return this;
    }

    @Override
    public float getInterpolation(float input) {
      switch (type) {
        case TYPE_OUT:
          return out(input, 3, 1);
        case TYPE_IN:
          return in(input, 3, 1);
        case TYPE_IN_OUT:
          // With p = 2 the halves meet: just below 0.5, in gives 1 and so 0.5, and at 0.5, out
          // gives 0 and so 0.5.
          return input < 0.5 ? in(input, 4.5f, 2) / 2 : 0.5f + out(input, 4.5f, 2) / 2;
        default:
          // An unknown type returns the input unchanged, which is linear.
          return input;
      }
    }
  }

  private static class BezierBuilder implements Builder {
    @Override
    public TimeInterpolator build(JSONArray param) {
      // PathInterpolator needs API 21, so older devices get null here with no fallback.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        return null;
      }
      if (param == null || param.length() < 2) {
        return null;
      }
      int count = param.length();
      TimeInterpolator interpolator;
      // Four or more values give a cubic curve with two control points; two or three give a
      // quadratic curve, and a third value is ignored.
      if (count > 3) {
        interpolator = new PathInterpolator((float) param.optDouble(0),
            (float) param.optDouble(1),
            (float) param.optDouble(2),
            (float) param.optDouble(3));
      } else {
        interpolator = new PathInterpolator((float) param.optDouble(0),
            (float) param.optDouble(1));
      }
      return interpolator;
    }
  }
}
