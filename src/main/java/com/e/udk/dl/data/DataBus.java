/*
 * Routes JSON data to consumers bound in a template. collectDynamicData walks a template tree and
 * creates an empty slot for each leaf dynamic value it finds, and the on overloads attach
 * observers to the leaves of a binding. Once activate has run, emit hands its work to
 * MainHandler.postIfNotMain, evaluates every registered key against the incoming JSON and pushes
 * changed results to that key's observers. Each slot keeps the last data it dispatched, and
 * getCache serves that data back to observers. clear drops the cached data and deactivates the bus
 * until activate is called again.
 */
package com.e.udk.dl.data;

import androidx.annotation.NonNull;

import com.e.udk.dl.states.DLState;
import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.template.EventNode;
import com.e.udk.dl.template.StateNode;
import com.e.udk.dl.template.TemplateNode;
import com.e.udk.dl.value.DynamicValue;
import com.e.udk.dl.value.INestValue;
import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.events.DLEvent;
import com.e.udk.foundation.utils.MainHandler;
import com.e.udk.foundation.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataBus implements ICachePool {
    private static final String TAG = "DataBus";
    /**
     * One slot per leaf key, so lookups depend on DynamicValue's equals and hashCode.
     */
    private final Map<DynamicValue, DataObservers> mObserversMap = new HashMap<>();
    /**
     * True until an emit pass has finished, and again after clear; only during that first pass are
     * null results dispatched.
     */
    private boolean mIsFirst = true;
    /**
     * Gates emit; it is written by activate and clear and read in emit before the work reaches
     * MainHandler.
     */
    private volatile boolean mIsActivated = false;

    public static boolean enable() {
        //noinspection ConstantConditions
        return sEnable != null && sEnable;
    }

    public static boolean isInit() {
        return sEnable != null;
    }

    /**
     * Write-once: after the first call, sEnable is non-null and later calls return without effect.
     */
    public static void setEnable(boolean enable) {
        if (sEnable != null) {
            return;
        }
        sEnable = enable;
    }

    private static Boolean sEnable;


    /**
     * Skips the observers when the data equals what was last dispatched, so emitting {"a":1} twice
     * notifies them only once. The data is stored before posting because observers are handed the
     * bus and read the value back through it.
     */
    private void dispatch(@NonNull DataObservers observers, Object data) {
        if (observers.lastData != null && observers.lastData.equals(data)) return;
        observers.lastData = data;
        for (DataObserver<?> observer : observers.list) {
            observer.post(this);
        }
    }

    /**
     * Only the direct children of a nested value become keys. Any other value is its own single
     * key.
     */
    private void splitDynamicValue(@NonNull DynamicValue value, @NonNull DynamicValueSplitter splitter) {
        if (value instanceof INestValue) {
            INestValue nValue = (INestValue) value;
            for (DynamicValue child : nValue.getChildren()) {
                splitter.split(child);
            }


        } else {
            splitter.split(value);
        }
    }

    /**
     * If the key already holds data from an earlier emit, the new observer is posted at once, so a
     * late binding still receives the current value.
     */
    private void addObserver(@NonNull DynamicValue dynamicValue, @NonNull DataObserver<?> consumer) {
        DataObservers observers = getObservers(dynamicValue);
        observers.list.add(consumer);
        Logger.d(TAG, "-------------addObserver------------- \n Key: %s, observer =  %s", dynamicValue.getOriginValue(), consumer);

        if (observers.lastData != null) {
            consumer.post(this);
        }
    }

    @NonNull
    private DataObservers getObservers(DynamicValue value) {
        DataObservers observers = mObserversMap.get(value);
        if (observers == null) {
            observers = new DataObservers();
            mObserversMap.put(value, observers);
        }
        return observers;
    }

    /**
     * Creates slots for the node's dynamic attributes, its event and state parameters and its
     * animation parameter strings, so that emit evaluates them before any observer is attached.
     */
    private void collectNodeDynamicData(TemplateNode nodeItem) {
        Map<String, DynamicValue> dynamicAttributes = nodeItem.dynamicAttributes;
        if (dynamicAttributes != null) {
            for (Map.Entry<String, DynamicValue> item : dynamicAttributes.entrySet()) {
                splitAndCollect(item.getValue());
            }
        }
        EventNode[] events = nodeItem.events;
        if (events != null) {
            for (EventNode event : events) {
                Map<String, DynamicValue> values = event.dynamicValues;
                if (values != null) {
                    for (Map.Entry<String, DynamicValue> item : values.entrySet()) {
                        splitAndCollect(item.getValue());
                    }
                }
            }
        }

        StateNode[] states = nodeItem.states;
        if (states != null) {
            for (StateNode state : states) {
                Map<String, DynamicValue> dynamicValues = state.dynamicValues;
                if (dynamicValues != null) {
                    for (Map.Entry<String, DynamicValue> item : dynamicValues.entrySet()) {
                        splitAndCollect(item.getValue());
                    }
                }
            }
        }

        AnimationNode[] animations = nodeItem.animations;
        if (animations != null) {
            for (AnimationNode animation : animations) {
                // Animation parameters are raw strings, so a dynamic value is generated first; a
                // null result is skipped by splitAndCollect.
                String paramStr = animation.getParamStr();
                if (paramStr != null) {
                    splitAndCollect(ValueGenerator.generateDynamicValue(paramStr));
                }
            }
        }
    }

    /**
     * Ensures each leaf has a slot without adding an observer; a null value is ignored.
     */
    private void splitAndCollect(DynamicValue value) {
        if (value == null) return;
        splitDynamicValue(value, new DynamicValueSplitter() {
            @Override
            public void split(DynamicValue dynamicValue) {
                getObservers(dynamicValue);
                Logger.d(TAG, "-------------addEmptyObserver------------- \n Key: %s, observer =  %s", dynamicValue.getOriginValue(), null);

            }
        });
    }

    public void emit(JSONObject data) {

        if (!mIsActivated || data == null || mObserversMap.isEmpty()) {
            return;
        }

        MainHandler.postIfNotMain(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "-------------emit------------- \n data =  %s", data);
                for (Map.Entry<DynamicValue, DataObservers> entry : mObserversMap.entrySet()) {
                    DynamicValue value = entry.getKey();
                    Object obj = value.toObject(data);
                    // After the first pass, a key that resolves to null keeps its previous data
                    // and its observers get nothing. On the first pass the null is dispatched.
                    if (obj == null && !mIsFirst) {
                        continue;
                    }
                    dispatch(entry.getValue(), obj);
                }
                // Cleared only after every key has been evaluated, so the whole first emit counts
                // as the first pass.
                mIsFirst = false;
            }
        });

    }

    /**
     * Each overload adds one observer per leaf, but every observer holds the full binding. A
     * change to any leaf therefore makes the observer resolve the whole value again.
     */
    public void on(@NonNull final ViewNode<?, ?> viewNode, @NonNull final DynamicValue dynamicValue, @NonNull final String viewAttr) {
        splitDynamicValue(dynamicValue, new DynamicValueSplitter() {
            @Override
            public void split(DynamicValue value) {
                addObserver(value, new AttributeDataObserver(viewNode, dynamicValue, viewAttr));
            }
        });
    }

    public void on(@NonNull final ViewNode<?, ?> viewNode, @NonNull final DynamicValue dynamicValue, @NonNull final DLEvent consumer, @NonNull final String paramKey) {
        splitDynamicValue(dynamicValue, new DynamicValueSplitter() {
            @Override
            public void split(DynamicValue value) {
                addObserver(value, new EventDataObserver(viewNode, dynamicValue, new EventDataObserver.EventDataConsumer(consumer, paramKey)));
            }
        });
    }

    public void on(@NonNull final ViewNode<?, ?> viewNode, @NonNull final DynamicValue dynamicValue, @NonNull final DLState consumer, @NonNull final String paramKey) {
        splitDynamicValue(dynamicValue, new DynamicValueSplitter() {
            @Override
            public void split(DynamicValue value) {
                addObserver(value, new StateDataObserver(viewNode, dynamicValue, new StateDataObserver.StateDataConsumer(consumer, paramKey)));
            }
        });
    }

    public void on(@NonNull final ViewNode<?, ?> viewNode, @NonNull final DynamicValue dynamicValue, @NonNull final AnimationNode consumer) {
        splitDynamicValue(dynamicValue, new DynamicValueSplitter() {
            @Override
            public void split(DynamicValue value) {
                addObserver(value, new AnimationDataObserver(viewNode, dynamicValue, consumer));
            }
        });
    }


    public void activate() {
        mIsActivated = true;
    }


    /**
     * Observers stay registered; only the cached data and each observer's value are cleared. Emit
     * is then blocked until activate, and the next emit counts as a first pass again.
     */
    public void clear() {
        for (Map.Entry<DynamicValue, DataObservers> entry : mObserversMap.entrySet()) {
            entry.getValue().clear();
        }
        mIsFirst = true;
        mIsActivated = false;
    }

    /**
     * Null both for an unknown key and for a key that has had no data, or null data, dispatched.
     */
    @Override
    public Object getCache(DynamicValue value) {
        DataObservers observers = mObserversMap.get(value);
        if (observers == null) return null;
        return observers.lastData;
    }

    /**
     * Depth-first: each node is collected before its children, and a null node ends that branch.
     */
    public void collectDynamicData(TemplateNode nodeItem) {
        if (nodeItem == null) return;
        collectNodeDynamicData(nodeItem);
        final TemplateNode[] children = nodeItem.children;
        if (children != null) {
            for (TemplateNode child : children) {
                collectDynamicData(child);
            }
        }
    }

    interface DynamicValueSplitter {
        void split(DynamicValue value);
    }
}
