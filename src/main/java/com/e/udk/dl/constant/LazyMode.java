/*
 * Source-retained int annotation naming lazy modes -1, 0 and 1.
 */
package com.e.udk.dl.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LazyMode {

    int DISABLED = -1;
    int DEFAULT = 0;
    int ENABLED = 1;
}
