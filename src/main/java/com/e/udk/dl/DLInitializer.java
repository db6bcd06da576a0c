package com.e.udk.dl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e.udk.dl.utils.PxUtils;

/**
 * Process-wide start of the engine. The host calls init once, before its first template.
 * DataBus stays off unless the host calls DataBus.setEnable(true) itself before its first
 * template.
 */
public class DLInitializer {

    private static final DLInitializer sInstance = new DLInitializer();

    /**
     * Used when the host gives no debug config: the view root cache is on.
     */
    private static final IDebugConfig DEFAULT_DEBUG_CONFIG = new IDebugConfig() {
        @Override
        public boolean isViewRootCacheEnable() {
            return true;
        }
    };

    private volatile IScriptEngineLibManager mScriptEngineLibManager;
    private volatile IFlexManager mFlexManager;
    private volatile IDebugConfig mDebugConfig;

    private DLInitializer() {
    }

    public static DLInitializer getInstance() {
        return sInstance;
    }

    public void init(@NonNull Context context) {
        init(context, null, null, null);
    }

    /**
     * Reads the screen metrics that sizes are converted with, and keeps the host's managers. Each
     * manager may be null: no script or Flex wait, and the default debug config. A later call
     * replaces all three.
     */
    public synchronized void init(@NonNull Context context,
                                  @Nullable IScriptEngineLibManager scriptEngineLibManager,
                                  @Nullable IFlexManager flexManager,
                                  @Nullable IDebugConfig debugConfig) {
        PxUtils.init(context);
        mScriptEngineLibManager = scriptEngineLibManager;
        mFlexManager = flexManager;
        mDebugConfig = debugConfig;
    }

    @Nullable
    public IScriptEngineLibManager getIScriptEngineLibManager() {
        return mScriptEngineLibManager;
    }

    @Nullable
    public IFlexManager getIFlexManager() {
        return mFlexManager;
    }

    /**
     * Never null.
     */
    @NonNull
    public IDebugConfig getIDebugConfig() {
        IDebugConfig config = mDebugConfig;
        return config == null ? DEFAULT_DEBUG_CONFIG : config;
    }
}
