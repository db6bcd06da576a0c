package com.e.udk.dl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e.udk.dl.view.events.SlideBreakthroughConfig;
import com.e.udk.stat.BizExtra;

/**
 * The environment of one view root, built by the host and passed to IViewRoot.attachDLContext.
 * Only the Context is required; every other part is optional and set through its setter.
 */
public class DLContext {
    @NonNull
    private final Context mContext;
    private IImageLoader mImageLoader;
    private SlideBreakthroughConfig mSlideBreakthroughConfig;
    private boolean mDisableSysClick;
    private IMotionHelper mShakeHelper;
    private IMotionHelper mTwistHelper;
    private ISafeAreaHelper mSafeAreaHelper;
    private BizExtra mBizExtra;
    private String mDarkModeColor;

    /**
     * @param context the context native views are created with
     */
    public DLContext(@NonNull Context context) {
        mContext = context;
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    /**
     * Needed by templates with images or image colors.
     */
    public DLContext setImageLoader(@Nullable IImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    @Nullable
    public IImageLoader getImageLoader() {
        return mImageLoader;
    }

    public DLContext setSlideBreakthroughConfig(@Nullable SlideBreakthroughConfig config) {
        mSlideBreakthroughConfig = config;
        return this;
    }

    @Nullable
    public SlideBreakthroughConfig getSlideBreakthroughConfig() {
        return mSlideBreakthroughConfig;
    }

    /**
     * True when the config stops the parent from intercepting slides.
     */
    public boolean isSlideBreakthrough() {
        return mSlideBreakthroughConfig != null
                && SlideBreakthroughConfig.isSlideBreakthrough(mSlideBreakthroughConfig.getInterceptType());
    }

    /**
     * When true, every click event goes through the engine's own detector instead of the system
     * click listener.
     */
    public DLContext setDisableSysClick(boolean disableSysClick) {
        mDisableSysClick = disableSysClick;
        return this;
    }

    public boolean isDisableSysClick() {
        return mDisableSysClick;
    }

    public DLContext setShakeHelper(@Nullable IMotionHelper shakeHelper) {
        mShakeHelper = shakeHelper;
        return this;
    }

    @Nullable
    public IMotionHelper getShakeHelper() {
        return mShakeHelper;
    }

    public DLContext setTwistHelper(@Nullable IMotionHelper twistHelper) {
        mTwistHelper = twistHelper;
        return this;
    }

    @Nullable
    public IMotionHelper getTwistHelper() {
        return mTwistHelper;
    }

    public DLContext setSafeAreaHelper(@Nullable ISafeAreaHelper safeAreaHelper) {
        mSafeAreaHelper = safeAreaHelper;
        return this;
    }

    @Nullable
    public ISafeAreaHelper getSafeAreaHelper() {
        return mSafeAreaHelper;
    }

    /**
     * Sent with the stat events of this view root.
     */
    public DLContext setBizExtra(@Nullable BizExtra bizExtra) {
        mBizExtra = bizExtra;
        return this;
    }

    @Nullable
    public BizExtra getBizExtra() {
        return mBizExtra;
    }

    /**
     * A color such as "#66000000" laid over the root view as a dark-mode mask; empty or null means
     * no mask. It is read by Color.parseColor, so it must be a valid color string.
     */
    public DLContext setDarkModeColor(@Nullable String darkModeColor) {
        mDarkModeColor = darkModeColor;
        return this;
    }

    @Nullable
    public String getDarkModeColor() {
        return mDarkModeColor;
    }
}
