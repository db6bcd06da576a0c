/*
 * Holds the observers registered for one leaf key, along with the last data dispatched to them.
 */
package com.e.udk.dl.data;

import java.util.ArrayList;
import java.util.List;

class DataObservers {

    List<DataObserver<?>> list = new ArrayList<>();
    Object lastData;


    void clear() {
        lastData = null;
        for (DataObserver<?> observer : list) {
            observer.clear();
        }
    }
}
