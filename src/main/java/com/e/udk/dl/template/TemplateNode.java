package com.e.udk.dl.template;

import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.value.DynamicValue;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.value.Size;
import com.e.udk.dl.value.StaticValue;
import com.e.udk.dl.value.ValueGenerator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * One node of a parsed template. It is shared, read-only, by every view root built from the same
 * template; only the root's javaScript is set after build.
 */
public class TemplateNode {

    /**
     * Filled by the parser; the attribute maps start empty. Children are set before build runs,
     * because build reads their flags.
     */
    public static class TemplateNodeBuilder {
        public String type;
        public int parentLazyMode;
        public int lazyMode;
        public EventNode[] events;
        public AnimationNode[] animations;
        public StateNode[] states;
        public TemplateNode[] children;
        public ComplexComponentInfo complexComponentInfo;
        // Not filled by the parser today.
        public String debugInfo;
        public Map<String, DynamicValue> dynamicAttributes = new HashMap<>();
        public Map<String, IValue> staticAttributes = new HashMap<>();

        public TemplateNode build() {
            return new TemplateNode(this);
        }
    }

    public final String type;
    public final String debugInfo;
    public final TemplateNode[] children;
    public final EventNode[] events;
    public final StateNode[] states;
    public final AnimationNode[] animations;
    public final ComplexComponentInfo complexComponentInfo;
    public final Map<String, DynamicValue> dynamicAttributes;
    public final Map<String, IValue> staticAttributes;

    /**
     * Static border width, radius, anchor and shadow values sized by the parent or root. They are
     * applied again once those sizes are known. Null when there are none.
     */
    public final Map<String, StaticValue> lazyStaticAttributes;

    /**
     * True when this node's size, margins, padding or size bounds depend on the parent or root
     * size, or when it has lazy static attributes.
     */
    public final boolean isLayoutNeedParentOrRootSize;

    /**
     * True when a direct child has {@link #isLayoutNeedParentOrRootSize}.
     */
    public final boolean isChildLayoutNeedParentOrRootSize;

    /**
     * Script of the whole template, set on the root only, by the parser after build.
     */
    public String javaScript;

    private final int mLazyMode;
    private final int mParentLazyMode;

    private TemplateNode(TemplateNodeBuilder builder) {
        type = builder.type;
        debugInfo = builder.debugInfo;
        children = builder.children;
        events = builder.events;
        states = builder.states;
        animations = builder.animations;
        complexComponentInfo = builder.complexComponentInfo;
        dynamicAttributes = builder.dynamicAttributes;
        staticAttributes = builder.staticAttributes;
        mLazyMode = builder.lazyMode;
        mParentLazyMode = builder.parentLazyMode;

        lazyStaticAttributes = collectLazyStaticAttributes(staticAttributes);
        isLayoutNeedParentOrRootSize = lazyStaticAttributes != null
                || isLayoutNeedParentOrRootSize(staticAttributes, dynamicAttributes);
        isChildLayoutNeedParentOrRootSize = isAnyChildNeedParentOrRootSize(children);
    }

    public int getLazyMode() {
        return mLazyMode;
    }

    public int getParentLazyMode() {
        return mParentLazyMode;
    }

    private static Map<String, StaticValue> collectLazyStaticAttributes(Map<String, IValue> staticAttributes) {
        if (staticAttributes == null || staticAttributes.isEmpty()) {
            return null;
        }
        Map<String, StaticValue> result = null;
        for (String key : Attribute.LAZY_ATTRIBUTES_NEED_PARENT_OR_ROOT) {
            IValue value = staticAttributes.get(key);
            if (value instanceof StaticValue && needParentOrRoot(value)) {
                if (result == null) {
                    result = new HashMap<>();
                }
                result.put(key, (StaticValue) value);
            }
        }
        return result;
    }

    /**
     * A dynamic layout value counts whatever it holds, because its unit is known only once bound.
     */
    private static boolean isLayoutNeedParentOrRootSize(Map<String, IValue> staticAttributes,
                                                        Map<String, DynamicValue> dynamicAttributes) {
        for (String key : Attribute.LAYOUT_ATTRIBUTES_NEED_PARENT_OR_ROOT) {
            if (dynamicAttributes != null && dynamicAttributes.containsKey(key)) {
                return true;
            }
            IValue value = staticAttributes == null ? null : staticAttributes.get(key);
            if (value != null && needParentOrRoot(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks a size, or each element of an array value (radius, shadow).
     */
    private static boolean needParentOrRoot(IValue value) {
        Object obj = value.toObject();
        if (obj instanceof JSONArray) {
            JSONArray array = (JSONArray) obj;
            for (int i = 0; i < array.length(); i++) {
                if (needParentOrRoot(ValueGenerator.generateStaticValue(array.opt(i)).toSize())) {
                    return true;
                }
            }
            return false;
        }
        return needParentOrRoot(value.toSize());
    }

    private static boolean needParentOrRoot(Size size) {
        return size != null && (size.needParent() || size.needRoot());
    }

    private static boolean isAnyChildNeedParentOrRootSize(TemplateNode[] children) {
        if (children == null) {
            return false;
        }
        for (TemplateNode child : children) {
            if (child.isLayoutNeedParentOrRootSize) {
                return true;
            }
        }
        return false;
    }
}
