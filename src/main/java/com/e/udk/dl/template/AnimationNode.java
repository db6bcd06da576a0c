/*
 * Immutable description of one animation, filled in through Builder's public fields and frozen by
 * build(). The constructor derives the first, repeat and total durations from the timing fields
 * and caches param as a string. A dynamic param set later replaces param in getDynamicParam but
 * does not change that cached string.
 */
package com.e.udk.dl.template;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnimationNode {

    public static final int REPEAT_DIRECTION_RESTART = 1; //重头开始
    public static final int REPEAT_DIRECTION_REVERSE = 2; //逆向

    public static String ANIMATION_GROUP_DEFAULT;

    public static class Builder {
        public String group;
        public JSONObject originalData;
        public int type;
        public JSONArray param;
        public int startDelay;
        public int duration;

        public int repeatDelay;
        public int repeatCount;
        public int repeatDirection = REPEAT_DIRECTION_RESTART; // 默认重头开始

        public int timeFunctionName;
        public JSONArray timeFunctionParam;

        public AnimationNode build() {
            return new AnimationNode(this);
        }
    }

    public final String group;
    public final int type; // 动画类型
    public final JSONArray param; // 动画参数
    public final int startDelay; // 动画开始延时
    public final int duration; // 动画持续时间
    public final int repeatDelay; // 动画重复延时
    public final int repeatCount;
    public final int repeatDirection; // 方向

    public final int timeFunctionName;
    public final JSONArray timeFunctionParam;

    public final int totalDuration; // 动画总时长
    public final int firstDuration; // 首次时长
    public final int repeatDuration; // 重复动画时长

    private final String mParamStr;
    private final JSONObject mOriginalData;

    private AnimationNode(Builder builder) {

        type = builder.type;
        group = builder.group;
        param = builder.param;
        if (param != null) {
            // Cached once here; later setDynamicParam calls do not change it.
            mParamStr = param.toString();
        } else {
            mParamStr = null;
        }
        startDelay = builder.startDelay;
        duration = builder.duration;
        repeatDelay = builder.repeatDelay;
        repeatCount = builder.repeatCount;
        repeatDirection = builder.repeatDirection;
        timeFunctionName = builder.timeFunctionName;
        timeFunctionParam = builder.timeFunctionParam;
        mOriginalData = builder.originalData;
        // A negative repeat count gives totalDuration -1, meaning no fixed end. Otherwise,
        // startDelay 100, duration 300, repeatDelay 50 and repeatCount 2 give 100 + 300 + 2 × 350
        // = 800.
        if (repeatCount < 0) {
            totalDuration = -1;
        } else {
            totalDuration = startDelay + duration + repeatCount * (repeatDelay + duration);
        }

        // With the same numbers, firstDuration is 400 and repeatDuration is 350; both are computed
        // even when repeatCount is negative.
        firstDuration = startDelay + duration;
        repeatDuration = repeatDelay + duration;
    }

    /**
     * Any direction other than the two constants makes both checks false.
     */
    public final boolean needRepeatReverse() {
        return repeatDirection == REPEAT_DIRECTION_REVERSE;
    }

    public final boolean needRepeatRestart() {
        return repeatDirection == REPEAT_DIRECTION_RESTART;
    }

    public String getParamStr() {
        return mParamStr;
    }

    private JSONArray mDynamicParam;

    public void setDynamicParam(JSONArray param) {
        mDynamicParam = param;
    }

    /**
     * Returns the override from setDynamicParam if one is set, otherwise the template param, which
     * may be null.
     */
    public JSONArray getDynamicParam() {
        if (mDynamicParam != null) {
            return mDynamicParam;
        }
        return param;
    }

    public JSONObject getOriginalData() {
        return mOriginalData;
    }
}
