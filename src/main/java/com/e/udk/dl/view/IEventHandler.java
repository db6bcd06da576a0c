package com.e.udk.dl.view;

import com.e.udk.dl.view.events.DLEvent;

/**
 * Each callback gets the target ViewNode as well as the event. Only onEvent returns a result.
 */
public interface IEventHandler {

    /**
     * 事件开始时
     *
     * @param event 事件对象
     */
    void onStart(ViewNode node, DLEvent event);

    /**
     * 事件运行中，进度回调
     * 迭代器为线性时  progress = timePoint / totalDuration
     *
     * @param event      事件对象
     * @param progress   0f-1f
     */
    void onProgress(ViewNode node, DLEvent event, float progress);

    /**
     * 处理事件
     *
     * @param event 事件对象
     */
    boolean onEvent(ViewNode node, DLEvent event);

    /**
     * 事件结束时
     *
     * @param event 事件对象
     */
    void onEnd(ViewNode node, DLEvent event);
}
