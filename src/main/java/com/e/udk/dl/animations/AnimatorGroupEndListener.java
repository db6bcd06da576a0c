package com.e.udk.dl.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.e.udk.dl.template.AnimationNode;

/**
 * Hangs on the group's longest child and tells the AnimationListener when the group has ended.
 * With a repeat delay, RepeatDelayAnimatorListener restarts that child from onAnimationEnd, so the
 * child ends once per cycle. This listener counts the cycles the same way and reports only the
 * last end, or the end that follows a cancel.
 */
class AnimatorGroupEndListener extends AnimatorListenerAdapter {
    private final DLAnimator mLastAnimator;
    private AnimationListener mAnimationListener;
    private boolean mHasCanceled;
    private int mHasRepeatCount;

    AnimatorGroupEndListener(DLAnimator lastAnimator) {
        mLastAnimator = lastAnimator;
    }

    void setAnimationListener(AnimationListener listener) {
        mAnimationListener = listener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mHasCanceled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mHasCanceled = true;
        mHasRepeatCount = 0;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        AnimationNode node = mLastAnimator.node;
        // The same test DLAnimator.Builder uses to attach RepeatDelayAnimatorListener, and the
        // same count that listener keeps: while it restarts the child, the group has not ended.
        if (node.repeatDelay > 0 && node.repeatCount > 0
                && !mHasCanceled && mHasRepeatCount < node.repeatCount) {
            mHasRepeatCount++;
            return;
        }
        mHasRepeatCount = 0;
        if (mAnimationListener != null) {
            mAnimationListener.onEnd(node.group);
        }
    }
}
