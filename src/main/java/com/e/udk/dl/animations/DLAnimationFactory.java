/*
 * Turns template animation nodes into animators bound to a view node, then into named groups that
 * are controlled together. parseAnimations looks up a builder in a shared static table by each
 * node's type code, registers nodes with dynamic parameters on the view, and buffers the built
 * animators. generateGroup then buckets the buffered animators by the node's group name. On API
 * levels above Lollipop it picks a time-driven group, otherwise a group that plays through an
 * AnimatorSet, and it drops the buffer. parseAnimations must run before generateGroup, and the
 * pause, resume and cancel methods act only on the groups from the latest generateGroup.
 */
package com.e.udk.dl.animations;

import android.os.Build;

import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.dl.view.ViewNode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DLAnimationFactory {
    /**
     * True from API 22 (LOLLIPOP_MR1) up, matching the API level the time-driven group requires;
     * DLAnimator.Builder reads it too, so animators are configured for the group strategy chosen
     * here.
     */
    static final boolean NEW_STRATEGY = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;

    /**
     * Codes compared against AnimationNode.type; a node whose code has no entry in BUILDER_MAP is
     * silently skipped by parseAnimations.
     */
    private static final int TYPE_ALPHA             = 1;
    private static final int TYPE_BACKGROUND_COLOR  = 2;
    private static final int TYPE_SCALE             = 3;
    private static final int TYPE_ROTATE            = 4;
    private static final int TYPE_TRANSLATE         = 5;
    private static final int TYPE_BORDER_WIDTH      = 6;
    private static final int TYPE_BORDER_RADIUS     = 7;
    private static final int TYPE_BORDER_COLOR      = 8;
    private static final int TYPE_ROTATE_X          = 9;
    private static final int TYPE_ROTATE_Y          = 10;
    private static final int TYPE_GRADIENT_COLOR    = 11;
    private static final int TYPE_WIDTH             = 12;
    private static final int TYPE_HEIGHT            = 13;
    private static final int TYPE_TRANSLATE_X       = 14;
    private static final int TYPE_TRANSLATE_Y       = 15;

    /**
     * Filled once in the static block and shared by every factory instance, so the builders are
     * reused across all views and calls.
     */
    private static final Map<Integer, DLAnimator.Builder> BUILDER_MAP = new HashMap<>(10);

    static {
        BUILDER_MAP.put(TYPE_ALPHA, new AlphaAnimatorBuilder());
        BUILDER_MAP.put(TYPE_BACKGROUND_COLOR, new ColorAnimatorBuilder.Background());
        BUILDER_MAP.put(TYPE_SCALE, new ScaleAnimatorBuilder());
        BUILDER_MAP.put(TYPE_ROTATE, new RotationAnimatorBuilder(RotationAnimatorBuilder.Z));
        BUILDER_MAP.put(TYPE_TRANSLATE, new TranslateAnimatorBuilder(TranslateAnimatorBuilder.TranslateType.TRANSLATE));
        BUILDER_MAP.put(TYPE_BORDER_WIDTH, new BorderWidthAnimatorBuilder());
        BUILDER_MAP.put(TYPE_BORDER_RADIUS, new BorderRadiusAnimatorBuilder());
        BUILDER_MAP.put(TYPE_BORDER_COLOR, new ColorAnimatorBuilder.Border());
        BUILDER_MAP.put(TYPE_ROTATE_X, new RotationAnimatorBuilder(RotationAnimatorBuilder.X));
        BUILDER_MAP.put(TYPE_ROTATE_Y, new RotationAnimatorBuilder(RotationAnimatorBuilder.Y));
        BUILDER_MAP.put(TYPE_GRADIENT_COLOR, new GradientColorAnimatorBuilder());
        BUILDER_MAP.put(TYPE_WIDTH, new WidthAnimatorBuilder());
        BUILDER_MAP.put(TYPE_HEIGHT, new HeightAnimatorBuilder());
        BUILDER_MAP.put(TYPE_TRANSLATE_X, new TranslateAnimatorBuilder(TranslateAnimatorBuilder.TranslateType.TRANSLATE_X));
        BUILDER_MAP.put(TYPE_TRANSLATE_Y, new TranslateAnimatorBuilder(TranslateAnimatorBuilder.TranslateType.TRANSLATE_Y));
    }

    /**
     * Buffer that parseAnimations appends to across calls; generateGroup consumes it and sets it
     * back to null.
     */
    private List<DLAnimator> mAnimatorList;
    /**
     * Group name to built group; stays null until generateGroup runs with at least one buffered
     * animator.
     */
    private Map<String, DLAnimatorGroup> mAnimatorMap;

    /**
     * Returns null both before grouping and for a name with no group.
     */
    public DLAnimatorGroup animation(String group) {
        return mAnimatorMap == null ? null : mAnimatorMap.get(group);
    }

    public void pauseAllAnimation() {
        if (mAnimatorMap == null || mAnimatorMap.size() == 0) {
            return;
        }

        for (Map.Entry<String, DLAnimatorGroup> entry : mAnimatorMap.entrySet()) {
            entry.getValue().pause();
        }
    }

    public void resumeAllAnimation() {
        if (mAnimatorMap == null || mAnimatorMap.size() == 0) {
            return;
        }

        for (Map.Entry<String, DLAnimatorGroup> entry : mAnimatorMap.entrySet()) {
            entry.getValue().resume();
        }
    }

    /**
     * When clearListener is true, each group's end listener is also detached, so a later end does
     * not call back.
     */
    public void cancelAllAnimation(boolean clearListener) {
        if (mAnimatorMap == null || mAnimatorMap.size() <= 0) {
            return;
        }
        for (Map.Entry<String, DLAnimatorGroup> entry : mAnimatorMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            final DLAnimatorGroup animatorGroup = entry.getValue();
            if (animatorGroup == null) {
                continue;
            }
            animatorGroup.cancel();
            if (clearListener) {
                animatorGroup.clearListeners();
            }
        }
    }

    /**
     * Null or empty nodes, or no view, return without touching the buffer; otherwise animators
     * from repeated calls accumulate in one list until generateGroup.
     */
    public void parseAnimations(AnimationNode[] nodes, ViewNode attachView) {
        if (nodes == null || nodes.length <= 0 || attachView == null) {
            return;
        }
        if (mAnimatorList == null) {
            mAnimatorList = new LinkedList<>();
        }

        for (AnimationNode node : nodes) {
            final DLAnimator.Builder builder = BUILDER_MAP.get(node.type);
            if (builder != null) {
                // The dynamic-flag registration happens before building, so it occurs even when
                // the builder later returns null.
                if (ValueGenerator.containsDynamicFlag(node.getParamStr())) {
                    attachView.collectDynamicAnimation(node);
                }
                // A null result, such as from a builder that produced no property holders, is
                // dropped.
                final DLAnimator animator = builder.build(node, attachView);
                if (animator != null) {
                    mAnimatorList.add(animator);
                }
            }
        }
    }

    /**
     * Grouping keeps list order: animators tagged "a", "b", "a" give two builders, with "a"
     * receiving the first and third; a null group name is a valid key as well.
     */
    public void generateGroup() {
        if (mAnimatorList == null || mAnimatorList.size() == 0) {
            return;
        }

        Map<String, DLAnimatorGroup.Builder> builderMap = new HashMap<>();
        for (DLAnimator animator : mAnimatorList) {
            final String group = animator.node.group;
            DLAnimatorGroup.Builder builder = builderMap.get(group);
            if (builder == null) {
                if (NEW_STRATEGY) {
                    builder = new DLAnimatorGroupControlledByTime.Builder(group);
                } else {
                    builder = new DLAnimatorGroupControlledBySelf.Builder(group);
                }
                builderMap.put(group, builder);
            }
            builder.playWith(animator);
        }

        Map<String, DLAnimatorGroup> animatorMap = new HashMap<>(builderMap.size());
        for (Map.Entry<String, DLAnimatorGroup.Builder> entry : builderMap.entrySet()) {
            animatorMap.put(entry.getKey(), entry.getValue().build());
        }
        // The whole map is replaced, so groups from an earlier generateGroup are no longer
        // reachable through animation() or the *AllAnimation methods.
        mAnimatorMap = animatorMap;

        // Clearing the buffer makes a second call without new parses return early, leaving
        // mAnimatorMap as it was.
        mAnimatorList = null;
    }
}
