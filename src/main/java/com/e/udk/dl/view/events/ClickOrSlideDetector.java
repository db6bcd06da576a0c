/*
 * Matches click and slide gestures against groups of distance and angle limits, plus an optional
 * rule that the touch lie inside or outside the view. The constructor joins angle ranges from an
 * optional SlideBreakthroughConfig, which takes priority, or from the "as" param, with distances
 * from "ds" or "cr". It stores them as flat triples in mParams. detect() passes if any one group
 * accepts the movement from the down point. With moving-process checking on, onTouchMove runs
 * detect() once after the movement first passes the slop. If that check fails, it calls
 * EventHelper.handleInterceptTouchEvent with false.
 */
package com.e.udk.dl.view.events;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.foundation.utils.log.Logger;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

//点击和滑动的区别在于距离约束的方向(点击为最大距离，滑动为最小距离)，其它的都一样
public class ClickOrSlideDetector extends BaseDetector {
    public static final String KEY_SYSTEM_CLICK = "sys";    // 系统点击事件
    private static final int VALUE_SYSTEM_CLICK = 1;    // 系统点击事件

    public static final String KEY_ANGLES = "as";        // 范围角列表
    public static final int VALUE_ANGLE_DEFAULT_START = 0;   // 范围角起始默认值
    public static final int VALUE_ANGLE_DEFAULT_END = 360;     // 范围角结束默认值

    private static final String KEY_DISTANCE = "ds";    // 范围距离列表
    private static final String KEY_CLICK_RADIUS = "cr";    // 最大允许圆半径，优先用ds

    private static final int VALUE_DISTANCE_NO_REQUIRE = -1;    // 未限制距离

    private static final String KEY_TOUCH_POSITION = "tp";
    private static final int VALUE_TOUCH_IN_VIEW = 1;
    private static final int VALUE_TOUCH_OUT_VIEW = 2;

    private static final String KEY_VECTOR_PROJECT = "vp";
    private static final int VALUE_VECTOR_PROJECT_X = 1;
    private static final int VALUE_VECTOR_PROJECT_Y = 2;

    private static final String KEY_TOUCH_DOWN_FOR_CLICK = "tdc";
    private static final int VALUE_TOUCH_DOWN_FOR_CLICK = 1;

    /**
     * && binds tighter than ||, so the context clause applies only when params are non-empty and
     * "sys" equals 1.
     */
    public static boolean isCustomClick(JSONObject params, DLContext context) {
        return params == null || params.length() <= 0
                || params.optInt(KEY_SYSTEM_CLICK) != VALUE_SYSTEM_CLICK
                || context != null && context.isDisableSysClick();
    }

    public static boolean disableTouchDownForClick(JSONObject params) {
        // Removes the "tdc" key from params, so this mutates the event; it returns whether the key
        // was present.
        return params.remove(KEY_TOUCH_DOWN_FOR_CLICK) != null;
    }

    /**
     * TRUE requires the touch inside the view bounds, FALSE requires it outside, and null adds no
     * rule.
     */
    private final Boolean mRequireTouchInView;
    private final boolean mIsSlide;             // 是否是滑动事件，否则为点击事件
    private final int mParams[];                // 每 3 个为一组，index 为距离，index + 1 为起始角，index + 2 为结束角(逆时针)
    private final int mParamsCount;              // 参数组数量
    /**
     * Null measures straight-line distance, TRUE uses only |dy| and FALSE only |dx|.
     */
    private final Boolean mDistanceProjectInY;     // 距离向量投影到y轴（否则投影到x轴）

    private final boolean mIsCheckMovingProcess;
    private final int mSlideSlop;               // 滑动检测阈值
    /**
     * Cleared on each touch start and set once the slop check has run, so each gesture gets at
     * most one check.
     */
    private boolean mHasDetectMoving;           // 是否已进行了移动过程的检测

    public ClickOrSlideDetector(DLEvent event, SlideBreakthroughConfig slideBreakthroughConfig) {
        super(event);
        mIsSlide = event.type == DLEvent.SLIDE;

        JSONArray dsList = null;
        int dsListSize = 0;
        JSONArray angles = null;
        int anglesSize = 0;
        int size = 0;

        if (slideBreakthroughConfig == null) {
            mSlideSlop = 0;
            mIsCheckMovingProcess = false;
        } else {
            mSlideSlop = slideBreakthroughConfig.getSlideSlop();
            mIsCheckMovingProcess = slideBreakthroughConfig.getInterceptType() == SlideBreakthroughConfig.InterceptType.CAN_RESUME_PARENT_INTERCEPT;
            angles = slideBreakthroughConfig.getSlideAngles();
            if (angles != null && (anglesSize = angles.length()) > 0) {
                // Each group uses two angle entries, so an odd count rounds up; 3 entries give 2
                // groups, and the second gets the default end of 360.
                size = (anglesSize + 1) / 2;
            }
        }

        JSONObject params;
        if ((params = event.params) != null && params.length() > 0) {
            int value;
            if ((value = params.optInt(KEY_VECTOR_PROJECT)) == VALUE_VECTOR_PROJECT_Y) {
                mDistanceProjectInY = Boolean.TRUE;
            } else if (value == VALUE_VECTOR_PROJECT_X) {
                mDistanceProjectInY = Boolean.FALSE;
            } else {
                mDistanceProjectInY = null;
            }

            if ((value = params.optInt(KEY_TOUCH_POSITION)) == VALUE_TOUCH_IN_VIEW) {
                mRequireTouchInView = Boolean.TRUE;
            } else if (value == VALUE_TOUCH_OUT_VIEW) {
                mRequireTouchInView = Boolean.FALSE;
            } else {
                mRequireTouchInView = null;
            }

            dsListSize = ((dsList = params.optJSONArray(KEY_DISTANCE)) == null) ? 0 : dsList.length();
            if (dsListSize <= 0) {
                Object clickRadius = params.opt(KEY_CLICK_RADIUS);
                if (clickRadius != null) {
                    // "cr" is a single radius used only when "ds" is missing or empty.
                    dsList = new JSONArray(Collections.singletonList(clickRadius));
                    dsListSize = 1;
                }
            }
            if (size == 0) {
                anglesSize = ((angles = params.optJSONArray(KEY_ANGLES)) == null) ? 0 : angles.length();
                // The group count covers both lists; "ds" of length 3 with "as" of length 2 gives
                // 3 groups, and groups 2 and 3 get the full 0 to 360 range. When config angles are
                // used, distances past their group count are ignored.
                size = Math.max(dsListSize, (anglesSize + 1) / 2);
            }

        } else {
            mDistanceProjectInY = null;
            mRequireTouchInView = null;
        }

        if (size == 0) {
            mParams = null;
            mParamsCount = 0;
        } else {
            mParamsCount = size;
            mParams = new int[size * 3];
            for (int i = 0; i < mParamsCount; i++) {
                int pos = i * 3;
                // Distances go through ValueGenerator and toPx(); a missing entry becomes -1,
                // meaning no distance limit.
                mParams[pos] = dsListSize > 0 && dsList.opt(i) != null ?
                        (ValueGenerator.generateStaticValue(dsList.opt(i)).toPx()) :
                        VALUE_DISTANCE_NO_REQUIRE;
                mParams[pos + 1] = anglesSize > 0 ? angles.optInt(i * 2, VALUE_ANGLE_DEFAULT_START) :
                        VALUE_ANGLE_DEFAULT_START;
                mParams[pos + 2] = anglesSize > 0 ? angles.optInt(i * 2 + 1, VALUE_ANGLE_DEFAULT_END) :
                        VALUE_ANGLE_DEFAULT_END;
            }
        }
    }

    @Override
    public Boolean onTouchStart(View v, MotionEvent event, PointF down) {
        mHasDetectMoving = false;
        Boolean res = super.onTouchStart(v, event, down);
        // With "tdc" set to 1, touch down alone reports a match and overrides the base result.
        if (getDLEvent().params.optInt(KEY_TOUCH_DOWN_FOR_CLICK) == VALUE_TOUCH_DOWN_FOR_CLICK) {
            return Boolean.TRUE;
        }
        return res;
    }

    @Override
    public Boolean onTouchMove(View v, MotionEvent event, PointF down, PointF current) {
        // With slop 10, a move of (6, 8) gives hypot 10, which is not above the slop, so no check;
        // (9, 8) gives about 12.04 and triggers the one-time check.
        if (mIsCheckMovingProcess && !mHasDetectMoving) {
            float deltaY = current.y - down.y;
            float deltaX = current.x - down.x;
            double moveDistance = Math.hypot(deltaY, deltaX);

            Logger.debug("moving process detect delta x = %.2f, delta y = %.2f, hypot = %.2f, slop = %d",
                    deltaX, deltaY, moveDistance, mSlideSlop);
            if (moveDistance > mSlideSlop) {
                if (!detect(v, event, down, current)) {
                    EventHelper.handleInterceptTouchEvent(v, false);
                }
                mHasDetectMoving = true;
            }
        }
        return super.onTouchMove(v, event, down, current);
    }

    @Override
    boolean detect(View v, MotionEvent event, PointF down, PointF current) {
        if (down == null || current == null) {
            return false;
        }

        float x ; float y ;
        Boolean bool ;
        // Uses the event's own coordinates against 0..width and 0..height; edges count as inside.
        if ((bool = mRequireTouchInView) != null) {
            if (bool) {
                x = event.getX() ; y = event.getY() ;
                if(x < 0F || y < 0F || x > v.getWidth() || y > v.getHeight()) {
                    return false;
                }
            } else {
                x = event.getX() ; y = event.getY() ;
                if(x >= 0F && y >= 0F && x <= v.getWidth() && y <= v.getHeight()) {
                    return false;
                }
            }
        }

        if (mParamsCount <= 0) {
            // With no groups, only the position rule can reject.
            return true;
        }

        float dx = current.x - down.x;
        float dy = current.y - down.y;

        // 根据距离约束配置，获取触点到按下位置的距离
        double distance = (bool = mDistanceProjectInY) == null ? Math.hypot(dx, dy) :
                (bool ? Math.abs(dy) : Math.abs(dx));

        double angle;
        // 根据角度约束配置，获取触点相对于按下位置的角度(逆时针0~360)
        if (dx == 0 && dy == 0) {
            angle = Double.NaN;
        } else if ((angle = Math.atan2(dy, dx) / Math.PI * 180) < 0) {
            angle += 360;
        }

        // 检测事件 判断是否满足任一组约束条件
        for (int i = 0; i < mParamsCount; i++) {
            int pos = i * 3;
            int ds;
            // 判断是否满足 距离条件(-1 表示不限制距离)
            if ((ds = mParams[pos]) > VALUE_DISTANCE_NO_REQUIRE
                    && (mIsSlide ? distance < ds : distance > ds)) {
                continue;
            }
            // A touch with no movement passes any group whose distance rule it meets, whatever its
            // angles.
            if (Double.isNaN(angle)) {
                return true;
            }
            // 判断是否满足 范围角条件
            int startAngle, endAngle;
            // start below end is an inclusive range. Otherwise the range wraps through 0, so
            // 300..60 accepts 350 and 30; equal start and end accept every angle.
            if ((startAngle = mParams[pos + 1]) < (endAngle = mParams[pos + 2])) {
                if (angle >= startAngle && angle <= endAngle) {
                    return true;
                }
            } else if (angle >= startAngle || angle <= endAngle) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean needOnTouchMove() {
        return mIsCheckMovingProcess || super.needOnTouchMove();
    }
}
