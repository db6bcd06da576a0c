package com.e.udk.dl.view;

import com.e.udk.dl.view.layout.LayoutPerfCollector;

/**
 * Layout布局需要实现的Interface，收集布局测量性能数据
 */
public interface INativeViewGroup<T extends ViewNode> extends INativeView<T> {

    /**
     * 设置布局测量时{@link LayoutPerfCollector},通知收集测量性能
     */
    void setPerfCollector(LayoutPerfCollector collector);
}
