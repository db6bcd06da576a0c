/*
 * Holds up to a fixed number of view roots built from one template id and version, and hands out
 * idle ones. Roots enter as STATE_IDLE through the constructor or addViewRoot, and getViewRoot
 * marks the first idle one STATE_ACTIVE before returning it, so an active root is not given out
 * twice; this class never sets a root back to idle.
 */
package com.e.udk.dl.view.viewroot.cache;

import androidx.annotation.NonNull;

import com.e.udk.dl.view.viewroot.IViewRoot;

import java.util.ArrayList;

/**
 * viewRoot的缓存，缓存同一模版的不同实例，每次缓存，根据缓存的数量进行缓存。
 */
class ViewRootCache {
	static final String TAG    = "ViewRootCache";
	@NonNull
	private final String         mTemplateId;
	private final int            mTemplateVersion;
	@NonNull
	private final ArrayList<IViewRoot> mCacheViewRoots = new ArrayList<>();
	private final int            mCacheSize;
	/**
	 * 缓存未填满
	 */
	private volatile boolean     mNotFilled;//缓存为被填充满，为true代表当前缓存个数少于最大缓存个数

	ViewRootCache(@NonNull String templateId, int templateVersion, @NonNull IViewRoot viewRoot, int cacheSize) {
		mTemplateId = templateId;
		mTemplateVersion = templateVersion;
		mCacheSize = cacheSize;
		addViewRoot(viewRoot);
	}

	@NonNull
	String getTemplateId() {
		return mTemplateId;
	}

	int getTemplateVersion() {
		return mTemplateVersion;
	}


	/**
	 * 获取图层树
	 */
	IViewRoot getViewRoot() {
		IViewRoot tmp;
		for (IViewRoot uiModelViewRoot : mCacheViewRoots) {
			tmp = uiModelViewRoot;
			if (tmp != null && tmp.getCacheState() == ViewRootCacheState.STATE_IDLE) {
				tmp.setCacheState(ViewRootCacheState.STATE_ACTIVE);
				return tmp;
			}
		}
		return null;
	}

	/**
	 * 缓存图层树
	 */
	boolean addViewRoot(@NonNull IViewRoot viewRoot) {
		if (mCacheViewRoots.size() < mCacheSize) {
			viewRoot.setCacheState(ViewRootCacheState.STATE_IDLE);
			mCacheViewRoots.add(viewRoot);
			if (mCacheViewRoots.size() == mCacheSize) {
				mNotFilled = false;
			} else {
				mNotFilled = true;
			}
			return true;
		} else {
			return false;
		}
	}

	boolean isNotFilled() {
		return mNotFilled;
	}

	int getCacheSize() {
		return mCacheSize;
	}

	void clear() {
		mCacheViewRoots.clear();
	}

}
