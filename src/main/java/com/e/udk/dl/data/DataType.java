package com.e.udk.dl.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kinds of {@link DataObserver}, as returned by its getType().
 */
@Retention(RetentionPolicy.SOURCE)
@interface DataType {

    int DL_ATTRIBUTE = 0;
    int DL_EVENT = 1;
    int DL_STATE = 2;
    int DL_ANIMATION = 3;

}
