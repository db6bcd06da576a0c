/*
 * Builds a ViewNode tree from a template by looking up a builder for each node type and recursing
 * into container children. createViewRoot checks the template, creates a ViewRoot, builds the tree
 * below it and attaches it, timing the build with DLPerfTracker. Each node receives the factory,
 * its child index, the root and its template node, and it is added to its parent before being
 * configured. A type without a builder yields null: at the root this aborts the whole build, below
 * it only that subtree is dropped.
 */
package com.e.udk.dl.view;

import android.text.TextUtils;

import com.e.udk.dl.constant.ViewType;
import com.e.udk.dl.template.ComplexComponentConfig;
import com.e.udk.dl.template.ComplexComponentInfo;
import com.e.udk.dl.template.DLTemplate;
import com.e.udk.dl.template.TemplateNode;
import com.e.udk.dl.utils.DLPerfTracker;
import com.e.udk.dl.view.layout.Layout;
import com.e.udk.dl.view.layout.flex.NativeFlexLayout;
import com.e.udk.dl.view.layout.framelayout.NativeFrameLayout;
import com.e.udk.dl.view.layout.linearlayout.NativeLinearLayout;
import com.e.udk.dl.view.layout.marquee.MarqueeView;
import com.e.udk.dl.view.layout.scrollview.ScrollView;
import com.e.udk.dl.view.viewroot.IViewRoot;
import com.e.udk.dl.view.viewroot.ViewRoot;
import com.e.udk.dl.view.viewroot.cache.ViewRootCacheHelper;
import com.e.udk.dl.view.widget.image.NativeImage;
import com.e.udk.dl.view.widget.text.NativeText;
import com.e.udk.foundation.utils.log.Logger;
import com.e.udk.foundation.utils.log.zhc.ZHCEngineLogger;
import com.e.udk.stat.BizExtra;

import java.util.HashMap;

public class ViewFactory {

    private static final String TAG = "ViewFactory";

    /**
     * Maps a type string to its builder. One builder instance per type is reused for every node of
     * that type.
     */
    private final HashMap<String, ViewNode.IBuilder> mBuilders = new HashMap<>();

    /**
     * Seven built-in types are registered here; registerViewBuilder can add more or override
     * these.
     */
    public ViewFactory() {
        registerViewBuilder(ViewType.FRAME_LAYOUT_COMPRESSED, new NativeFrameLayout.Builder());
        registerViewBuilder(ViewType.LINEAR_LAYOUT_COMPRESSED, new NativeLinearLayout.Builder());
        registerViewBuilder(ViewType.TEXT_VIEW_COMPRESSED, new NativeText.Builder());
        registerViewBuilder(ViewType.IMAGE_VIEW_COMPRESSED, new NativeImage.Builder());
        registerViewBuilder(ViewType.SCROLL_VIEW, new ScrollView.Builder());
        registerViewBuilder(ViewType.FLEX_LAYOUT, new NativeFlexLayout.Builder());
        registerViewBuilder(ViewType.MARQUEE_VIEW, new MarqueeView.Builder());
    }

    /**
     * 生成view tree
     *
     * @param template 模板
     * @return viewRoot
     */
    public IViewRoot createViewRoot(DLTemplate template, BizExtra bizExtra) {
        // A null template, null content or empty id gives null before any timing starts.
        if (template == null || template.content == null || TextUtils.isEmpty(template.id)) {
            Logger.d(TAG, "inflate: fail to inflate, view node is null");
            return null;
        }

        //监控render view tree耗时
        DLPerfTracker.PerfInfo perfInfo = DLPerfTracker.createInfoWithStartFlag();
        perfInfo.expValue = ViewRootCacheHelper.sCacheExpCode;
        // 根节点不会有父节点
        ViewRoot viewRoot = new ViewRoot();
        viewRoot.setTemplateInfo(template.templateInfo);
        viewRoot.setDynamicScript(template.content.javaScript);
        ViewNode viewTree = createViewNodeTree(viewRoot, template.content);
        // A root type without a builder gives null here, and the timing started above is then
        // never reported.
        if (viewTree == null) {
            Logger.d(TAG, "inflate: fail to inflate, view node is null");
            return null;
        }
        viewRoot.attachViewNode(viewTree);
        //创建ViewTree耗时数据上报
        DLPerfTracker.trackWithEndFlag(2230102, perfInfo, bizExtra);

        return viewRoot;
    }

    public ViewNode createViewNodeTree(IViewRoot viewRoot, TemplateNode templateNode) {
        // Root overload, with no parent and index -1.
        return createViewNodeTree(viewRoot, templateNode, null, -1);
    }

    /**
     * 创建视图树
     */
    public ViewNode createViewNodeTree(IViewRoot viewRoot, TemplateNode templateNode,
                                       Layout parentNode, int index) {
        // An unknown type, or a builder returning null, gives null. In the loop below such a child
        // is skipped, but later siblings keep their template position as index: if child 1 fails,
        // child 2 still gets index 2.
        ViewNode.IBuilder builder = mBuilders.get(templateNode.type);
        ViewNode viewNode = builder == null ? null : builder.build();
        if (viewNode == null) {
            return null;
        }

        boolean hasParentNode = parentNode != null;
        if (hasParentNode) {
            parentNode.addViewNode(viewNode);
        }

        viewNode.attachViewFactory(this);
        // 构造viewNode必要数据
        viewNode.setIndex(index);
        viewNode.setViewRoot(viewRoot);

        viewNode.attachTemplateNode(templateNode);


        // This runs before the children are created, so each child can inherit the parent's
        // closest info. A node with its own info overrides it for its subtree, and a root without
        // info keeps none.
        if (ComplexComponentConfig.DL_COMPLEX_COMPONENT_ENABLE) {
            ComplexComponentInfo info = templateNode.complexComponentInfo;
            viewNode.setComplexComponentInfo(info);
            // 当前节点没有时，沿用父节点最近的复杂组件信息
            if (info != null) {
                viewNode.setClosestComplexComponentInfo(info);
            } else {
                if (hasParentNode) {
                    viewNode.setClosestComplexComponentInfo(parentNode.getClosestComplexComponentInfo());
                }
            }
        }

        // 容器类型需要递归创建
        if (viewNode instanceof Layout) {
            Layout layout = (Layout) viewNode;
            // Containers with custom children get no child nodes here. Their template is handed to
            // the root's data bus to be handled later.
            if (layout.customChildren()) {
                // 收集动态节点，后面解析，如果收集了，Layout的Children不递归创建
                viewRoot.getDataBus().collectDynamicData(templateNode);
            } else if (templateNode.children != null) {
                // 循环创建
                for (int i = 0; i < templateNode.children.length; i++) {
                    createViewNodeTree(viewRoot, templateNode.children[i], layout, i);
                }
            }
        }

        ZHCEngineLogger.logCreateViewNode(viewNode);

        return viewNode;
    }

    /**
     * The later registration for a type wins, because HashMap.put replaces the existing entry.
     */
    public void registerViewBuilder(String type, ViewNode.IBuilder builder) {
        mBuilders.put(type, builder);
    }
}
