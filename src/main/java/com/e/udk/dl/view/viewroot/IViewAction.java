package com.e.udk.dl.view.viewroot;

import org.json.JSONObject;

/**
 * 可以动态执行stateAction中的action
 * 目前有的action有
 * 点击(click)
 * 展开关闭(openclose)
 */
public interface IViewAction {

    /**
     * 执行 StateAction 中定义的Action
     * @param type 目前有 click和openclose
     * @param params ViewStateHandler需要的数据
     */
    void doAction(String type, JSONObject params);

}
