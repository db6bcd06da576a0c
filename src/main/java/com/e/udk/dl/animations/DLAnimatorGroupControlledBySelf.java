/*
 * Plays a group's animators through the platform's own timing: a single animator is used directly,
 * and several are wrapped in an AnimatorSet playing together. The builder tracks the child with
 * the longest total duration, and an end listener on that child reports the group's end. If any
 * child has a negative total, no child is tracked and no end is reported. Pause is a cancel and
 * resume is a fresh start from the beginning, with mStarted and mPaused keeping those calls in
 * order.
 */
package com.e.udk.dl.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DLAnimatorGroupControlledBySelf implements DLAnimatorGroup {
    private final String mName;
    private final Animator mAnimator;
    private final DLAnimator mLastAnimator;
    /**
     * Set by start and cleared by cancel, so cancel does its work once per start.
     */
    private boolean mStarted;
    private boolean mPaused;
    /**
     * Attached only to mLastAnimator's animator; null whenever nothing is attached.
     */
    private AnimatorGroupEndListener mListener;

    private DLAnimatorGroupControlledBySelf(String name, List<Animator> animators, DLAnimator lastAnimator) {
        mName = name;
        mLastAnimator = lastAnimator;
        final int size;
        // A null or empty list leaves mAnimator null, so start and cancel return early.
        if (animators == null || (size = animators.size()) <= 0) {
            mAnimator = null;
        } else {
            final Animator animator = animators.get(0);
            if (size == 1) {
                mAnimator = animator;
            } else {
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                mAnimator = animatorSet;
            }
        }
    }

    @Override
    public void start() {
        start(null);
    }

    @Override
    public void start(@Nullable AnimationListener listener) {
        if (mAnimator == null) {
            return;
        }
        mStarted = true;
        mPaused = false;
        // A start with a listener reuses the attached wrapper and only swaps its target; a start
        // without one detaches it.
        if (mLastAnimator != null) {
            if (listener != null) {
                if (mListener == null) {
                    mListener = new AnimatorGroupEndListener(mLastAnimator);
                    mLastAnimator.animator.addListener(mListener);
                }
                mListener.setAnimationListener(listener);
            } else if (mListener != null) {
                mLastAnimator.animator.removeListener(mListener);
                mListener = null;
            }
        }
        mAnimator.start();
    }

    @Override
    public void cancel() {
        if (mAnimator == null || !mStarted) {
            return;
        }
        mStarted = false;

        // A lone animator is treated as the set's only child. Children are cancelled before the
        // set, so none that the set would stop hears of its cancel twice.
        ArrayList<Animator> animators = mAnimator instanceof AnimatorSet
                ? ((AnimatorSet) mAnimator).getChildAnimations() : new ArrayList<>(Collections.singletonList(mAnimator));
        if (animators == null || animators.size() <= 0) {
            return;
        }
        for (Animator animator : animators) {
            if (animator.isStarted()) {
                animator.cancel();
            } else {
                // Children that are not running, such as one waiting for its repeat delay, still
                // get their cancel callbacks
                final ArrayList<Animator.AnimatorListener> listeners = animator.getListeners();
                if (listeners != null && listeners.size() > 0) {
                    for (Animator.AnimatorListener listener : listeners) {
                        listener.onAnimationCancel(animator);
                    }
                }
            }
        }

        if (mAnimator.isStarted()) {
            mAnimator.cancel();
        }
    }

    @Override
    public void pause() {
        // Works only while started and not yet paused; cancel then clears mStarted.
        if (!mStarted || mPaused) {
            return;
        }
        mPaused = true;
        cancel();
    }

    @Override
    public void resume() {
        // Restarts through start(), which passes no listener and so detaches any end listener set
        // by the earlier start.
        if (!mPaused) {
            return;
        }
        mPaused = false;
        start();
    }

    @Override
    public void showFraction(float fraction) {

    }

    @Override
    public void clearListeners() {
        if (mListener != null && mLastAnimator != null && mLastAnimator.animator != null) {
            mLastAnimator.animator.removeListener(mListener);
            mListener = null;
        }
    }

    public static class Builder implements DLAnimatorGroup.Builder {
        private final String mGroupName;
        private final List<Animator> mAnimatorList = new ArrayList<>();
        private DLAnimator mLastAnimator;
        private boolean mNeedLastAnimator = true;

        public Builder(String groupName) {
            mGroupName = groupName;
        }

        /**
         * Null-safe comparison, so a null group name matches a node with a null group.
         */
        private boolean equals(Object o1, Object o2) {
            return o1 == o2 || (o1 != null && o1.equals(o2));
        }

        @Override
        public void playWith(DLAnimator animator) {
            // Animators from another group are ignored; the factory passes only those whose group
            // matches.
            if (animator == null || !equals(mGroupName, animator.node.group)) {
                return;
            }
            // Example: with totals 500, 800 and 300 the 800 child is kept, and ties keep the
            // earlier child; a later total of -1 clears it and stops tracking for good.
            if (mNeedLastAnimator) {
                final int duration = animator.node.totalDuration;
                if (duration < 0) {
                    mNeedLastAnimator = false;
                    mLastAnimator = null;
                } else if (mLastAnimator == null || duration > mLastAnimator.node.totalDuration) {
                    mLastAnimator = animator;
                }
            }
            // Added whether or not it became the tracked child.
            mAnimatorList.add(animator.animator);
        }

        @Override
        public DLAnimatorGroup build() {
            return new DLAnimatorGroupControlledBySelf(mGroupName, mAnimatorList, mLastAnimator);
        }
    }
}
