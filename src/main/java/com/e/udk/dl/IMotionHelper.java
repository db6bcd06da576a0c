package com.e.udk.dl;

import com.e.udk.dl.view.IEventHandler;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.events.DLEvent;

/**
 * Sensor driver for the shake and twist events, handed in by the host through {@link DLContext}.
 * It reports through the handler's onStart, onProgress, onEvent and onEnd.
 */
public interface IMotionHelper {

    /**
     * Binds the helper to the event of a node; called before {@link #start()}.
     */
    void init(ViewNode node, DLEvent event, IEventHandler handler);

    void start();

    void stop();
}
