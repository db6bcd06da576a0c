/*
 * Pairs an animation node with the ObjectAnimator built for it and lets the time-driven group seek
 * it by fraction. Builder.build configures the animator from the node's duration, repeat and
 * interpolator settings, and each subclass supplies the property holders. On the new strategy,
 * start and repeat delays are left to the group's clock. Otherwise the animator gets its own start
 * delay and, when needed, a repeat-delay listener.
 */
package com.e.udk.dl.animations;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.view.ViewNode;

public class DLAnimator {
    /**
     * True below API 24.
     */
    private static final boolean needCompat = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;

    public final AnimationNode node;
    public final ValueAnimator animator;
    /**
     * Last fraction applied, so repeated seeks to the same value are skipped; it starts at 0, so a
     * first seek to 0 does nothing.
     */
    private float mCurrentFraction = 0;
    /**
     * Set and cleared only by DLAnimatorGroupControlledByTime.playTime to remember whether this
     * child was mid-pass at the last tick.
     */
    boolean mPlaying = false;

    public DLAnimator(AnimationNode node, ValueAnimator animator) {
        this.node = node;
        this.animator = animator;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    void setCurrentFraction(float fraction) {
        if (mCurrentFraction == fraction) {
            return;
        }
        mCurrentFraction = fraction;
        // On older platforms, an exact whole fraction above 1 becomes 1 when the node restarts on
        // repeat or the count is odd: with reversing repeats 3.0 becomes 1, while 2.0 stays, since
        // that pass ends back at the start value.
        if (needCompat && fraction > 1) {
            int intFraction = (int) fraction;
            if (fraction == intFraction && (node.needRepeatRestart() || intFraction % 2 == 1)) {
                fraction = 1;
            }
        }
        animator.setCurrentFraction(fraction);
    }

    static abstract class Builder {
        String TAG = "DL-Animation-Builder";

        @Nullable
        DLAnimator build(AnimationNode node, ViewNode attachView) {
            if (node == null || attachView == null) {
                return null;
            }
            PropertyValuesHolder[] holders = createPropertyValuesHolders(node);
            if (holders == null || holders.length <= 0) {
                return null;
            }

            // Repeat mode comes straight from node.repeatDirection and no start delay is set,
            // because the group's clock handles delays; a negative repeatCount means infinite.
            if (DLAnimationFactory.NEW_STRATEGY) {
                final ObjectAnimator animator = new ObjectAnimator();
                animator.setValues(holders);
                animator.setTarget(attachView);
                animator.setDuration(node.duration);
                animator.setRepeatCount(node.repeatCount < 0 ? ValueAnimator.INFINITE : node.repeatCount);
                animator.setRepeatMode(node.repeatDirection);
                animator.setInterpolator(TimeInterpolatorFactory.getInterpolator(node));
                return new DLAnimator(node, animator);
            } else {
                final ObjectAnimator animator = new ObjectAnimator();
                animator.setValues(holders);
                animator.setTarget(attachView);
                animator.setStartDelay(node.startDelay);
                animator.setDuration(node.duration);
                animator.setInterpolator(TimeInterpolatorFactory.getInterpolator(node));
                // With a positive repeat delay and a finite positive count, repetition is left to
                // RepeatDelayAnimatorListener and the animator's own repeat count stays at the
                // default of 0.
                if (node.repeatDelay > 0 && node.repeatCount > 0) {
                    animator.addListener(new RepeatDelayAnimatorListener(node));
                } else {
                    int count = node.repeatCount;
                    if (count < 0)  count = ObjectAnimator.INFINITE;
                    animator.setRepeatCount(count);
                    // Otherwise the repeat mode stays RESTART unless the node asks for reversing.
                    if (node.needRepeatReverse()) {
                        animator.setRepeatMode(ValueAnimator.REVERSE);
                    }
                }
                return new DLAnimator(node, animator);
            }
        }

        /**
         * Returning null or an empty array makes build return null.
         */
        abstract PropertyValuesHolder[] createPropertyValuesHolders(AnimationNode node);

    }
}
