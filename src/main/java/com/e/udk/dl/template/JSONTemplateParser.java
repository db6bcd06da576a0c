/*
 * Turns a JSON template string into a tree of TemplateNode objects plus a ParseResult summary. The
 * public parse checks the string, then the private recursive parse handles each node object: it
 * removes the control keys (view type, OS and engine-version gates, script, lazy mode, component
 * data) from the JSON so the keys left over are read as attributes, events, animations, states or
 * children. During the depth-first walk it appends each accepted node's script to one shared
 * StringBuilder that ends up on the root. It also fills the shared ParseResult with the flex flag,
 * interactive-type bits and image URLs. The err field and the listener report why a node or the
 * whole template was rejected.
 */
package com.e.udk.dl.template;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.constant.DLConfigs;
import com.e.udk.dl.constant.InteractiveType;
import com.e.udk.dl.constant.LazyMode;
import com.e.udk.dl.constant.ViewType;
import com.e.udk.dl.template.TemplateFactory.ErrorCode;
import com.e.udk.dl.value.DynamicValue;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.value.StaticValue;
import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.dl.view.events.DLEvent;
import com.e.udk.foundation.utils.JSONUtils;
import com.e.udk.foundation.utils.log.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 模板解析器实现类
 */
class JSONTemplateParser implements ITemplateParser {

    /**
     * Strings shorter than this are rejected before any JSON parsing: parse returns null without
     * calling the listener and without changing err.
     */
    private static final int TEMPLATE_MIN_LEN = 9;
    public static final String JS_DELIMITER = "////\n";
    /**
     * Last error code written during parsing. Each stage sets its code just before its check, so
     * after a rejection it names the check that failed; after a node builds it is left at
     * ERR_UNKNOWN. TemplateFactory.getErrCode reads it.
     */
    public int err;

    @Override
    public ParseResult parse(String templateStr, @NonNull ParseTemplateNodeListener listener) {
        if (TextUtils.isEmpty(templateStr) || templateStr.length() < TEMPLATE_MIN_LEN) {
            return null;
        }

        JSONObject rootJSON;
        try {
            rootJSON = new JSONObject(templateStr);
        } catch (JSONException e) {
            err = ErrorCode.ERR_NOT_JSON;
            Logger.error("parse template error", e);
            listener.parseError(err, null);
            return null;
        }

        // Set ahead of the emptiness test; if the object has keys, the recursive parse overwrites
        // it.
        err = ErrorCode.ERR_JSON_NULL;
        if (rootJSON.length() == 0) {
            listener.parseError(err, rootJSON);
            return null;
        }

        StringBuilder jsStrBuilder = new StringBuilder();
        ParseResult parseResult = new ParseResult();
        int parentLazyMode = LazyMode.DEFAULT;
        // The root starts from LazyMode.DEFAULT, so only lazy modes declared inside the tree are
        // passed down. If the root itself is rejected, the result is still returned but with a
        // null templateNode, and the listener has already been told.
        TemplateNode rootNode = parse(rootJSON, parentLazyMode, jsStrBuilder, parseResult, listener);
        if (rootNode != null) {
            // The scripts of all accepted nodes, joined in visit order, are attached to the root
            // only.
            rootNode.javaScript = jsStrBuilder.toString();
        }
        parseResult.templateNode = rootNode;

        return parseResult;
    }

    private TemplateNode parse(JSONObject nodeJSON, int parentLazyMode, StringBuilder jsStrBuilder,
                               ParseResult parseResult, @NonNull ParseTemplateNodeListener listener) {
        // Keys are removed rather than only read, so once the control keys are gone the attribute
        // loop below sees only keys that belong to the view.
        Object value = nodeJSON.remove(Attribute.Common.VIEW_TYPE);
        String type = value == null ? null : value.toString();

        if (TextUtils.isEmpty(type)) {
            // A missing key gives ERR_NOT_VIEW_TYPE; a present value whose text is empty gives
            // ERR_VIEW_TYPE_NULL.
            err = value == null ? ErrorCode.ERR_NOT_VIEW_TYPE : ErrorCode.ERR_VIEW_TYPE_NULL;
            listener.parseError(err, nodeJSON);
            return null;
        }

        //有 type = 6 节点，设置 parseResult.isUseFlex
        if (!parseResult.isUseFlex && TextUtils.equals(ViewType.FLEX_LAYOUT, type)) {
            // The flag is set before the OS and version gates, so a flex node that those gates
            // then reject still marks the result.
            parseResult.isUseFlex = true;
        }

        // Worked out from the type now, because image URL collection in the attribute loop depends
        // on it.
        boolean checkImageRes = TextUtils.equals(ViewType.IMAGE_VIEW_COMPRESSED, type);
        err = ErrorCode.ERR_CHECK_OS;
        value = nodeJSON.remove(Attribute.Common.OS);
        // A missing OS key accepts the node. A present value passes only when it is a Number equal
        // to VALUE_OS_ANDROID; a string or any other number rejects it.
        if (value != null && (!(value instanceof Number) || ((Number) value).intValue() != DLConfigs.VALUE_OS_ANDROID)) {
            listener.parseError(err, nodeJSON);
            return null;
        }
        err = ErrorCode.ERR_CHECK_MIN_VERSION;
        value = nodeJSON.remove(Attribute.Common.MIN_VERSION);
        // Together with the max check, a node is kept only when min <= ENGINE_VERSION <= max. For
        // example, with min 3 and max 5, an engine version of 4 passes both checks, while 6 fails
        // at the max check.
        if (value != null && (!(value instanceof Number) || ((Number) value).intValue() > DLConfigs.ENGINE_VERSION)) {
            listener.parseError(err, nodeJSON);
            return null;
        }
        err = ErrorCode.ERR_CHECK_MAX_VERSION;
        value = nodeJSON.remove(Attribute.Common.MAX_VERSION);
        if (value != null && (!(value instanceof Number) || ((Number) value).intValue() < DLConfigs.ENGINE_VERSION)) {
            listener.parseError(err, nodeJSON);
            return null;
        }

        //创建 TemplateNode
        TemplateNode.TemplateNodeBuilder builder = new TemplateNode.TemplateNodeBuilder();
        builder.type = type;

        // Script values that are not strings are ignored. The script is appended before the
        // children are visited, so the joined text runs parent first, then each child subtree in
        // array order. A script "a()" is stored as "a();" so that neighbouring scripts stay
        // separate statements.
        value = nodeJSON.remove(Attribute.Biz.JAVA_SCRIPT);
        if (value instanceof String) {
            String js = (String) value;
            jsStrBuilder.append(js);
            if (!js.endsWith(";")) {
                jsStrBuilder.append(";");
            }
        }
        // The inherited mode is stored on the node as given; lazyMode is set only when the value
        // is a Number.
        builder.parentLazyMode = parentLazyMode;
        value = nodeJSON.remove(Attribute.Common.LAZY_MODE);
        if (value instanceof Number) {
            builder.lazyMode = ((Number) value).intValue();
        }

        //复模块相关信息
        String complexComponentType = "";
        String complexComponentVersion = "";
        String complexComponentHash = "";
        // With this switch off, these three keys are not removed and reach the attribute loop as
        // ordinary values, while the component id key is still swallowed by its own case.
        if (ComplexComponentConfig.DL_COMPLEX_COMPONENT_ENABLE) {
            value = nodeJSON.remove(Attribute.ComplexComponent.COMPONENT_TYPE);
            if (value instanceof String) {
                complexComponentType = (String) value;
            }

            value = nodeJSON.remove(Attribute.ComplexComponent.COMPONENT_VERSION);
            if (value instanceof String) {
                complexComponentVersion = (String) value;
            }

            value = nodeJSON.remove(Attribute.ComplexComponent.COMPONENT_HASH);
            if (value instanceof String) {
                complexComponentHash = (String) value;
            }
        }

        // Each key left after the removals above is dispatched by name; empty keys and null values
        // are skipped.
        Iterator iterator = nodeJSON.keys();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (!TextUtils.isEmpty(key)) {
                Object object = nodeJSON.opt(key);
                if (object != null) {
                    switch (key) {
                        case Attribute.Common.EVENTS: { //事件
                            JSONArray eventJSONArray = (JSONArray) object;
                            int eventNum = eventJSONArray.length();
                            // Events are parsed in array order, and each one may add a twist or
                            // shake bit to the shared result.
                            if (eventNum > 0) {
                                builder.events = new EventNode[eventNum];
                                for (int i = 0; i < eventNum; ++i) {
                                    JSONObject eventJSON = eventJSONArray.optJSONObject(i);
                                    EventNode eventNode = parseEventNode(eventJSON);
                                    builder.events[i] = eventNode;
                                    addSupportInteractiveType(parseResult, eventNode);
                                }
                            }
                            break;
                        }
                        case Attribute.Common.ANIMATIONS: { //动画
                            JSONArray animationJSONArray = (JSONArray) object;
                            int animationNum = animationJSONArray.length();
                            // Animation entries keep their array positions; no entries are
                            // dropped.
                            if (animationNum > 0) {
                                builder.animations = new AnimationNode[animationNum];
                                for (int i = 0; i < animationNum; ++i) {
                                    JSONObject animationJSON = animationJSONArray.optJSONObject(i);
                                    AnimationNode animationNode = parseAnimationNode(animationJSON);
                                    builder.animations[i] = animationNode;
                                }
                            }
                            break;
                        }
                        case Attribute.Common.STATES: { //状态点
                            JSONArray stateJSONArray = (JSONArray) object;
                            int stateNum = stateJSONArray.length();
                            if (stateNum > 0) {
                                builder.states = new StateNode[stateNum];
                                for (int i = 0; i < stateNum; ++i) {
                                    JSONObject stateJSON = stateJSONArray.optJSONObject(i);
                                    StateNode stateNode = parseStateNode(stateJSON);
                                    builder.states[i] = stateNode;
                                }
                            }
                            break;
                        }
                        case Attribute.Common.CHILDREN: { //children
                            JSONArray childrenJSONArray = (JSONArray) object;
                            int childrenNum = childrenJSONArray.length();

                            if (childrenNum > 0) {
                                int realNum = 0;
                                TemplateNode[] children = new TemplateNode[childrenNum];
                                // Children inherit this node's own lazy mode when it declares one,
                                // otherwise the mode this node inherited.
                                int childrenParentLazyMode = generateParentLazyMode(builder.lazyMode, parentLazyMode);
                                for (int i = 0; i < childrenNum; ++i) {
                                    JSONObject childJSON = childrenJSONArray.optJSONObject(i);
                                    // The recursion shares one script builder and one result, so
                                    // every descendant adds to the same script text, flags and
                                    // image set.
                                    TemplateNode childNode = parse(childJSON, childrenParentLazyMode, jsStrBuilder,
                                            parseResult, listener);
                                    if (childNode != null) {
                                        children[realNum++] = childNode;
                                        // parseSuccess fires for each accepted child at every
                                        // depth, after that child's subtree is built; the root is
                                        // never reported this way.
                                        listener.parseSuccess(childNode);
                                    }
                                }

                                // Rejected children are dropped and the array is compacted. With 3
                                // entries where the second fails, realNum is 2 and only the first
                                // and third are copied; if all fail, children becomes an empty
                                // array.
                                if (realNum == childrenNum) {
                                    builder.children = children;
                                } else {
                                    builder.children = new TemplateNode[realNum];
                                    System.arraycopy(children, 0, builder.children, 0, realNum);
                                }
                            }

                            break;
                        }
                        case Attribute.ComplexComponent.COMPONENT_ID: { //复模块 id
                            if (ComplexComponentConfig.DL_COMPLEX_COMPONENT_ENABLE && object instanceof String) {
                                String componentId = (String) object;
                                if (!TextUtils.isEmpty(componentId)) {
                                    // Info is built only for a non-empty id, using the type,
                                    // version and hash removed earlier, each of which defaults to
                                    // an empty string.
                                    builder.complexComponentInfo =
                                            new ComplexComponentInfo(componentId, complexComponentType,
                                                    complexComponentVersion, complexComponentHash);
                                }
                            }
                            break;
                        }
                        // Debug info is consumed here so it never becomes an attribute.
                        case Attribute.Biz.DEBUG_INFO:
                            break;

                        default: { //动态或静态属性
                            // ValueGenerator decides whether the raw value is dynamic or static; a
                            // result of neither kind is dropped.
                            IValue iValue = ValueGenerator.generate(object);
                            if (iValue instanceof DynamicValue) {
                                builder.dynamicAttributes.put(key, (DynamicValue) iValue);
                            } else if (iValue instanceof StaticValue) {
                                StaticValue staticValue = (StaticValue) iValue;
                                builder.staticAttributes.put(key, staticValue);
                                // Only static values can add image URLs; dynamic ones are resolved
                                // later and are not collected.
                                collectImageRes(parseResult, checkImageRes, key, staticValue);
                            }
                        }
                    }
                }
            }
        }

        // Reached only when the node is accepted, so this code does not by itself mean a failure.
        err = ErrorCode.ERR_UNKNOWN;
        return builder.build();
    }

    /**
     * Adds a static value's text to the image set only for compressed image nodes, only under the
     * RES key, and only when the text starts with an http or https prefix; a relative path, for
     * example, is not collected.
     */
    private static void collectImageRes(ParseResult parseResult, boolean checkImageRes, String key,
                                        @NonNull StaticValue staticValue) {
        //当节点为 type = 4 并且 91 key 为 http(s) 链接时才收集图片链接
        if (checkImageRes && TextUtils.equals(key, Attribute.ImageView.RES)) {
            String imageRes = staticValue.toString();
            if (!TextUtils.isEmpty(imageRes) && isHttpUrl(imageRes)) {
                parseResult.imageResSet.add(imageRes);
            }
        }
    }

    private static boolean isHttpUrl(String imageUrlString) {
        return imageUrlString.startsWith("http://") || imageUrlString.startsWith("https://");
    }

    /**
     * @return 子节点中的 lazy mode
     */
    private int generateParentLazyMode(int lazyMode, int parentLazyMode) {
        // With lazyMode 2 and parent mode 1, children get 2; with lazyMode DEFAULT and parent mode
        // 1, children get 1.
        if (lazyMode != LazyMode.DEFAULT) {
            return lazyMode;
        }
        //就近原则，没有就用父节点的继续向下传递
        return parentLazyMode;
    }

    /**
     * Builds an EventNode from the known keys and ignores the rest. The params are fetched with
     * optJSONObject, so a params value that is not an object reaches parseEventParams as null and
     * nothing is read from it.
     */
    private EventNode parseEventNode(JSONObject eventJSON) {
        EventNode.Builder builder = new EventNode.Builder();

        Iterator iterator = eventJSON.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            switch (key) {
                case Attribute.Common.EVENT_TYPE:
                    builder.type = eventJSON.optInt(key);
                    break;

                case Attribute.Common.EVENT_ACTION:
                    builder.action = eventJSON.optString(key);
                    break;

                case Attribute.Common.EVENT_TARGET:
                    builder.target = eventJSON.optString(key);
                    break;

                case Attribute.Common.EVENT_PARAMS:
                    JSONObject params = eventJSON.optJSONObject(key);
                    parseEventParams(params, builder);
                    break;
            }
        }

        return builder.build();
    }

    private void addSupportInteractiveType(ParseResult parseResult, EventNode eventNode) {
        // The bits are OR-ed together, so a template with both twist and shake events reports
        // both; other event types add nothing.
        if (eventNode.type == DLEvent.TWIST) {
            parseResult.supportInteractiveType |= InteractiveType.TWIST;
        } else if (eventNode.type == DLEvent.SHAKE) {
            parseResult.supportInteractiveType |= InteractiveType.SHAKE;
        }
    }

    /**
     * Pulls the known extension keys off params by their expected types, then splits what remains
     * into dynamic values and a JSON string of the other entries. Because keys are removed, the
     * JSON object is changed in place.
     */
    private void parseEventParams(JSONObject params, EventNode.Builder builder) {
        if (JSONUtils.isEmpty(params)) {
            return;
        }

        Object value;
        value = params.remove(Attribute.EventParams.START_ANIMATION_ON_EVENT);
        if (value instanceof String) {
            builder.startAnimationOnEvent = (String) value;
        }

        value = params.remove(Attribute.EventParams.BIND_DATA_ON_EVENT);
        if (value instanceof JSONObject) {
            builder.bindDataOnEvent = (JSONObject) value;
        }

        value = params.remove(Attribute.EventParams.BIND_SELF_DATA_ON_EVENT);
        if (value instanceof JSONObject) {
            builder.bindSelfDataOnEvent = (JSONObject) value;
        }

        value = params.remove(Attribute.EventParams.NEED_LIFECYCLE);
        if (value instanceof Integer) {
            // Only an Integer equal to 1 turns this on; any other Integer gives false, and a value
            // of another type leaves the builder field unchanged.
            builder.needLifecycle = ((Integer) value).intValue() == 1;
        }

        value = params.remove(Attribute.EventParams.SHOW_ANIMATION_FRACTION);
        if (value instanceof String) {
            builder.showAnimationFraction = (String) value;
        }

        value = params.remove(Attribute.EventParams.BIND_DATA_ON_PROGRESS);
        if (value instanceof String) {
            builder.bindDataOnProgress = (String) value;
        }

        value = params.remove(Attribute.EventParams.MAX_COUNT);
        if (value instanceof Integer) {
            builder.maxCount = (Integer) value;
        }

        // When only known keys were present, neither a dynamic map nor a params string is created.
        if (JSONUtils.isEmpty(params)) {
            return;
        }

        builder.dynamicValues = new HashMap<>();

        Iterator iterator = params.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            DynamicValue dynamicValue = ValueGenerator.generateDynamicValue(params.opt(key));
            if (dynamicValue != null) {
                builder.dynamicValues.put(key, dynamicValue);
                // Removing through the key iterator drops the dynamic entry from params, so the
                // string built below holds only the entries that are not dynamic.
                iterator.remove();
            }
        }

        // When every leftover entry was dynamic, params is not set on the builder.
        if (params.length() > 0) {
            builder.params = params.toString();
        }

    }

    /**
     * Works like parseEventNode but for state keys; unknown keys are ignored.
     */
    private StateNode parseStateNode(JSONObject stateJSON) {
        StateNode.Builder builder = new StateNode.Builder();

        Iterator iterator = stateJSON.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            switch (key) {
                case Attribute.Common.STATE_TYPE:
                    builder.type = stateJSON.optInt(key);
                    break;

                case Attribute.Common.STATE_ACTION:
                    builder.action = stateJSON.optString(key);
                    break;

                case Attribute.Common.STATE_PARAMS:
                    JSONObject params = stateJSON.optJSONObject(key);
                    parseStateParams(params, builder);
                    break;
            }
        }

        return builder.build();
    }

    /**
     * Mirrors parseEventParams for states: the state keys fill the builder fields named after
     * events, and leftovers are split into dynamic values and a params string in the same way.
     */
    private void parseStateParams(JSONObject params, StateNode.Builder builder) {
        if (JSONUtils.isEmpty(params)) {
            return;
        }

        Object value;
        value = params.remove(Attribute.StateParams.START_ANIMATION_ON_STATE);
        if (value instanceof String) {
            builder.startAnimationOnEvent = (String) value;
        }

        value = params.remove(Attribute.StateParams.BIND_DATA_ON_STATE);
        if (value instanceof JSONObject) {
            builder.bindDataOnEvent = (JSONObject) value;
        }

        value = params.remove(Attribute.StateParams.BIND_SELF_DATA_ON_STATE);
        if (value instanceof JSONObject) {
            builder.bindSelfDataOnEvent = (JSONObject) value;
        }

        if (JSONUtils.isEmpty(params)) {
            return;
        }

        builder.dynamicValues = new HashMap<>();

        Iterator iterator = params.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            DynamicValue dynamicValue = ValueGenerator.generateDynamicValue(params.opt(key));
            if (dynamicValue != null) {
                builder.dynamicValues.put(key, dynamicValue);
                iterator.remove();
            }
        }

        if (params.length() > 0) {
            builder.params = params.toString();
        }
    }

    /**
     * Reads each known animation key into its typed builder field, ignoring unknown keys.
     */
    private AnimationNode parseAnimationNode(JSONObject animationJSON) {
        AnimationNode.Builder builder = new AnimationNode.Builder();

        Iterator iterator = animationJSON.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            switch (key) {
                case Attribute.Common.ANIMATION_GROUP:
                    builder.group = animationJSON.optString(key, AnimationNode.ANIMATION_GROUP_DEFAULT);
                    break;

                case Attribute.Common.ANIMATION_TYPE:
                    builder.type = animationJSON.optInt(key);
                    break;

                case Attribute.Common.ANIMATION_PARAMS:
                    builder.param = animationJSON.optJSONArray(key);
                    break;

                case Attribute.Common.ANIMATION_START_DELAY:
                    builder.startDelay = animationJSON.optInt(key);
                    break;

                case Attribute.Common.ANIMATION_DURATION:
                    builder.duration = animationJSON.optInt(key);
                    break;

                case Attribute.Common.ANIMATION_REPEAT_COUNT:
                    builder.repeatCount = animationJSON.optInt(key);
                    break;

                case Attribute.Common.ANIMATION_REPEAT_DIRECTION:
                    // A value that cannot be read as an int falls back to 1 here rather than 0.
                    builder.repeatDirection = animationJSON.optInt(key, 1);
                    break;

                case Attribute.Common.ANIMATION_TIME_FUNCTION_NAME:
                    builder.timeFunctionName = animationJSON.optInt(key);
                    break;

                case Attribute.Common.ANIMATION_TIME_FUNCTION_PARAMS:
                    builder.timeFunctionParam = animationJSON.optJSONArray(key);
                    break;

                case Attribute.Common.ANIMATION_REPEAT_DELAY:
                    builder.repeatDelay = animationJSON.optInt(key);
                    break;
            }
        }

        // The whole animation object is kept next to the typed fields.
        builder.originalData = animationJSON;
        return builder.build();
    }

}
