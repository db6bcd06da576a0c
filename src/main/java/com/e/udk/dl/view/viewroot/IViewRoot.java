package com.e.udk.dl.view.viewroot;

import android.view.View;

import androidx.annotation.NonNull;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.animations.AnimationListener;
import com.e.udk.dl.animations.DLAnimationFactory;
import com.e.udk.dl.animations.DLAnimatorGroup;
import com.e.udk.dl.data.DataBus;
import com.e.udk.dl.states.IStateHandler;
import com.e.udk.dl.view.IEventHandler;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.widget.image.BaseImage;

import org.json.JSONObject;

/**
 * 自定义动态View的最外层，用户获取到该对象可以做一些额外的控制
 * 例如：设置监听事件，控制动画等
 */

public interface IViewRoot extends IViewAction {

    /**
     * 关联ViewNode
     * @param viewNode 渲染结构树的节点
     */
    void attachViewNode(@NonNull ViewNode viewNode);


    /**
     * 关联DLContext
     * @param dlContext DLContext
     */
    void attachDLContext(@NonNull DLContext dlContext);

    /**
     * 设置动态绑定字段
     * @param script 绑定字段
     */
    void setDynamicScript(String script);

    /**
     * @return 动态绑定字段
     */
    String getDynamicScript();
    /**
     * @return DLContext
     */
    DLContext getDLContext();

    /**
     *
     * @return 自定义视图的rootView
     */
    View getRootView();


    /**
     * 给动态属性赋值
     * @param data key是dynamic action定义的；value是唯一key绑定的数值或字符串
     */
    void bindData(JSONObject data);

    /**
     * 监听事件控制
     * @param eventHandler 设置事件监听，监听的范围是根节点的所有节点，如果单独给某个节点设置监听，请用{@link ViewNode#setEventHandler(IEventHandler)}
     */
    void registerEventHandler(IEventHandler eventHandler);

    /**
     *
     * @param stateHandler 状态转变监听
     */
    void registerStateHandler(IStateHandler stateHandler);

    /**
     * 获取动画过程控制类
     * @param animationGroup 给动画分组,例如按钮需要有交互感，有按下的动画反馈，按下的动画可以和其它动画分开，
     *                       animationGroup可以是任意String，必须给外界提供
     * @return 动画控制类
     */
    DLAnimatorGroup animation(String animationGroup);

    /**
     * @return 动画工厂
     */
    DLAnimationFactory getAnimationFactory();

    /**
     * 设置界面添加或删除时的监听
     */
    void setViewStateListener(ViewStateListener listener);

    /**
     * 只播放一次的动画
     * @param animationGroup 给动画分组,例如按钮需要有交互感，有按下的动画反馈，按下的动画可以和其它动画分开
     */
    void startAnimation(String animationGroup);

    /**
     * 播放动画
     * @param animationGroup 给动画分组,例如按钮需要有交互感，有按下的动画反馈，按下的动画可以和其它动画分开
     * @param listener 播放过程中回调
     */
    void startAnimation(String animationGroup, AnimationListener listener);

    /**
     * @return 当前状态，具体见代码中的常量
     */
    int getCacheState();

    /**
     * 设置状态，具体见代码中的常量
     */
    void setCacheState(int cacheState);

    /**
     * 清除资源，停止动画，解除数据绑定和事件绑定
     */
    void clear();

    /**
     * @return 内部的渲染树节点
     */
    ViewNode getViewNode();


    /**
     * @return DL测量的尺寸
     */
    int getDLMeasureWidth();


    /**
     * @return DL测量的尺寸
     */
    int getDLMeasureHeight();


    /**
     * 注册可以播放动画的src
     * @param animatableName 动画名称
     * @param animatableBaseImage 可以播放的Image
     */
    void registerAnimatableImage(String animatableName, BaseImage animatableBaseImage);


    /**
     * 播放可以播放的图片，帧动画、视频等
     * @param animatableName 注册过的可播放动画的名字
     * @param animationListener 监听
     */
    void startAnimatableImage(String animatableName, AnimationListener animationListener);

    /**
     * 获取内部DataBus。建议使用PropertyValue来绑定数据，而不是直接通过DataBus来操作，
     * 这样可以尽量减少使用DataBus带来的危险性。
     * @return DataBus
     */
    @NonNull
    DataBus getDataBus();

    /**
     * 当View被添加或删除
     */
    interface ViewStateListener {
        /**
         * 当View被添加
         */
        void onAttachToWindow();

        /**
         * 当View被删除
         */
        void onDetachFromWindow();
    }
}
