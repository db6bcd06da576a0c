/*
 * Process-wide cache of view roots keyed by template id, with one ViewRootCache per id held in an
 * LruCache whose capacity is read from sCacheSize when the singleton is created. Callers ask
 * needCache before building, pass finished roots to cacheViewRoot, and take one back through
 * getViewRoot, which reports the outcome through a CacheStateCallback. These three methods and
 * clear run under the instance lock.
 */
package com.e.udk.dl.view.viewroot.cache;

import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.e.udk.dl.DLInitializer;
import com.e.udk.dl.view.viewroot.IViewRoot;

public class ViewRootCacheHelper {
	public static int sCacheSize = 10;
	public static boolean sCacheDisable = false;

	public static int sCacheExpCode = 0;
	private static volatile ViewRootCacheHelper sInstance;
    private final LruCache<String, ViewRootCache> mCaches = new LruCache<String, ViewRootCache>(sCacheSize) {
		@Override
		protected void entryRemoved(boolean evicted, String key, ViewRootCache oldValue, ViewRootCache newValue) {
			super.entryRemoved(evicted, key, oldValue, newValue);
			// LruCache calls this on eviction, on remove and on evictAll, so a replaced or dropped
			// template's cache has its list of roots emptied.
			synchronized (ViewRootCacheHelper.this) {
				if (oldValue != null) {
					oldValue.clear();
				}
			}
		}
	};

	public static ViewRootCacheHelper getInstance() {
		if (sInstance == null) {
			synchronized (ViewRootCacheHelper.class) {
				if (sInstance == null) {
					sInstance = new ViewRootCacheHelper();
				}
			}
		}
		return sInstance;
	}

	private ViewRootCacheHelper() {
	}


	/**
	 * 获取模版缓存
	 */
	public synchronized IViewRoot getViewRoot(String templateId, @NonNull CacheStateCallback callback) {
	    // Besides the static switch, the config from DLInitializer can turn reuse off; either case
	    // reports DISABLE with size 0.
	    if (sCacheDisable || !DLInitializer.getInstance().getIDebugConfig().isViewRootCacheEnable()) {
	        //开关控制是否打开缓存
			callback.onResult(CacheState.DISABLE, 0);
			return null;
		}
		ViewRootCache cache = mCaches.get(templateId);
        if (cache == null) {
			//没有缓存
			callback.onResult(CacheState.NO_CACHE, 0);
			return null;
		}
		IViewRoot viewRoot = cache.getViewRoot();
        if (viewRoot == null) {
			//缓存全部在使用中
			callback.onResult(CacheState.CACHE_INVALID, cache.getCacheSize());
			return null;
		}
		callback.onResult(CacheState.CACHE_VALID, cache.getCacheSize());
		return viewRoot;
	}

	/**
	 * 是否需要缓存
	 */
	public synchronized boolean needCache(String templateId, int templateVersion) {
        if (sCacheDisable) {
            return false;
        }
        if (TextUtils.isEmpty(templateId)) {
            return false;
        }
        ViewRootCache cache = mCaches.get(templateId);
        if (cache == null) {
            return true;
        }
        // A version change drops the old entry, which empties its roots through entryRemoved, and
        // asks the caller to build for a new cache.
        if (cache.getTemplateVersion() != templateVersion) {
            mCaches.remove(templateId);
            return true;
        }
        // For a known id and matching version, more roots are wanted only until that cache's limit
        // is reached.
        return cache.isNotFilled();
	}

	/**
	 * 缓存模版
	 */
	public synchronized void cacheViewRoot(String templateId, int templateVersion, IViewRoot viewRoot, int cacheSize) {
        if (sCacheDisable
                || TextUtils.isEmpty(templateId)
                || viewRoot == null) {
            return;
        }
        ViewRootCache cache = mCaches.get(templateId);
        if (cache == null) {
			ViewRootCache uiModelViewRootCache = new ViewRootCache(templateId, templateVersion, viewRoot, cacheSize);
			mCaches.put(templateId, uiModelViewRootCache);
		} else {
			// An existing entry keeps its first version and limit, so cacheSize is ignored here,
			// and the root is dropped silently if the cache is already full.
			cache.addViewRoot(viewRoot);
		}
	}

	/**
	 * 清空所有缓存
	 */
	public synchronized void clear() {
        mCaches.evictAll();
	}

	public @interface CacheState {
		int DISABLE       = 0;
		int NO_CACHE      = 1;
		int CACHE_INVALID = 2;
		int CACHE_VALID   = 3;
	}

	public interface CacheStateCallback {
		void onResult(@CacheState int state, int cacheSize);
	}

}
