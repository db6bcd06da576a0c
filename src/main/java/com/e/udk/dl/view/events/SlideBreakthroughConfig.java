/*
 * Holds how a slide gesture may take touches from its parent view: an intercept mode, a slop
 * distance and a list of slide angles. A non-empty angle list forces the resumable mode over the
 * mode passed in. isSlideBreakthrough tells whether a mode keeps the parent from intercepting.
 */
package com.e.udk.dl.view.events;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONArray;

public class SlideBreakthroughConfig {

    @IntDef({
            InterceptType.ALWAYS_ENABLE_PARENT_INTERCEPT,
            InterceptType.ALWAYS_DISABLE_PARENT_INTERCEPT,
            InterceptType.CAN_RESUME_PARENT_INTERCEPT,
            InterceptType.UNDEFINE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface InterceptType{
        int UNDEFINE = -1;
        int ALWAYS_ENABLE_PARENT_INTERCEPT = 0; //always allow parent view to intercept events
        int ALWAYS_DISABLE_PARENT_INTERCEPT = 1; //always disallow parent view to intercept events
        int CAN_RESUME_PARENT_INTERCEPT = 2; //parent view interception can be resumed
    }

    private final int mSlideSlop;
    private final JSONArray mSlideAngles;
    private int mInterceptType;

    public SlideBreakthroughConfig(int interceptType, int slideSlop, JSONArray slideAngles) {
        mSlideSlop = slideSlop;
        mSlideAngles = slideAngles;
        // Example: passing ALWAYS_ENABLE with angles [30] stores CAN_RESUME; with null or empty
        // angles the passed mode is kept.
        if (slideAngles != null && slideAngles.length() > 0) {
            mInterceptType = InterceptType.CAN_RESUME_PARENT_INTERCEPT;
        } else {
            mInterceptType = interceptType;
        }
    }


    /**
     * UNDEFINE and ALWAYS_ENABLE both give false.
     */
    public static boolean isSlideBreakthrough(@InterceptType int interceptType) {
        return interceptType == InterceptType.ALWAYS_DISABLE_PARENT_INTERCEPT
                || interceptType == InterceptType.CAN_RESUME_PARENT_INTERCEPT;
    }

    public int getSlideSlop() {
        return mSlideSlop;
    }

    public @InterceptType
    int getInterceptType() {
        return mInterceptType;
    }

    public JSONArray getSlideAngles() {
        return mSlideAngles;
    }

    /**
     * Replaces the mode without the rule that angles force the resumable mode.
     */
    public void setInterceptType(int interceptType) {
        this.mInterceptType = interceptType;
    }
}
