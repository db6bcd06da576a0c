/*
 * Cache states an IViewRoot can carry; this package sets IDLE when a root is cached and ACTIVE
 * when it is handed out.
 */
package com.e.udk.dl.view.viewroot.cache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ViewRootCacheState {
	int STATE_DISABLED = 0;
	int STATE_IDLE     = 1;
	int STATE_ACTIVE   = 2;
}
