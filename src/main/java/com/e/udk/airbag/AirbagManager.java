/*
 * Singleton entry point that starts crash handling in a fixed order: load the configuration,
 * install the crash collectors, then upload crashes saved earlier. AirbagConfig.init comes first
 * because later code such as AirbagDataCollector reads its provider. Any Throwable from these
 * steps is caught and tracked as a start-error event, with its stack trace under "ot", instead of
 * propagating to the caller.
 */
package com.e.udk.airbag;

import android.util.Log;

import androidx.annotation.NonNull;

import com.e.udk.airbag.collector.CrashCollectorManager;
import com.e.udk.airbag.processor.CrashProcessorManager;
import com.e.udk.stat.DevExtra;
import com.e.udk.stat.EventLog;
import com.e.udk.stat.StatTracer;

/**
 * 气囊主入口类
 */
public class AirbagManager {
    private static volatile AirbagManager sInstance;

    private AirbagManager() {
    }

    /**
     * Double-checked locking: the volatile field keeps other threads from seeing a partially
     * constructed instance.
     */
    public static AirbagManager getInstance() {
        if (sInstance == null) {
            synchronized (AirbagManager.class) {
                if (sInstance == null) {
                    sInstance = new AirbagManager();
                }
            }
        }
        return sInstance;
    }

    public void init(@NonNull IAirbagConfigProvider provider) {
        try {

            AirbagConfig.init(provider);
            // 初始化crash收集器
            CrashCollectorManager.init();
            //尝试上报上次的异常数据
            CrashProcessorManager.uploadLocalCrash();
        } catch (Throwable t) {
            EventLog log = new EventLog(provider.getEventSource().getStartErrorEvent());
            DevExtra extra = new DevExtra();
            extra.putOpt("ot", Log.getStackTraceString(t));
            log.setDevExtra(extra);
            StatTracer.trackEvent(log);
        }
    }
}
