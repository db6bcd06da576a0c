package com.e.udk.dl.view;

/**
 * 原生View需要实现的Interface，{@link ViewNode}用于管理native View，需要绑定
 */
public interface INativeView<T extends ViewNode> {

    /**
     * 绑定{@link ViewNode}到原生View中，这样在native view部分可以
     * 方便的获得到相关数据及事件
     *
     * @param viewNode view node
     */
    void setViewNode(T viewNode);
}
