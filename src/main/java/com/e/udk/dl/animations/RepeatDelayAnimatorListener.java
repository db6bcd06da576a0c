/*
 * Does delayed repeats by restarting the animator from onAnimationEnd. Completed repeats are
 * counted against the node's repeatCount, where a negative value means unlimited. For
 * reverse-repeat nodes, odd repeats post a delayed reverse on the main handler. Cancelling resets
 * the count and detaches any pending reverse.
 */
package com.e.udk.dl.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.utils.DLHandler;

class RepeatDelayAnimatorListener extends AnimatorListenerAdapter {

  private final AnimationNode mAnimationNode;
  private boolean mHasCanceled;
  private int mHasRepeatCount;
  private ReverseRunnable mReverseRunnable;

  RepeatDelayAnimatorListener(AnimationNode animationNode) {
    mHasCanceled = false;
    mHasRepeatCount = 0;
    mAnimationNode = animationNode;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    mHasCanceled = false;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    AnimationNode node = mAnimationNode;
    int repeatCount = node.repeatCount;
    // With repeatCount 2, the first two ends raise the count to 1 and 2 and restart, and the third
    // end sees 2 >= 2 and resets, so there are three runs in total.
    if (mHasCanceled || repeatCount >= 0 && mHasRepeatCount >= repeatCount) {
      mHasRepeatCount = 0;
    } else {
      mHasRepeatCount++;
      // Odd repeats play backwards after repeatDelay; even repeats restart forwards with
      // repeatDelay as the start delay.
      if (node.needRepeatReverse() && mHasRepeatCount % 2 == 1) {
        if (mReverseRunnable == null) {
          mReverseRunnable = new ReverseRunnable();
        }
        mReverseRunnable.animator = animation;
        DLHandler.main().postDelayed(mReverseRunnable, mAnimationNode.repeatDelay);
      } else {
        animation.setStartDelay(mAnimationNode.repeatDelay);
        animation.start();
      }
    }
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    mHasCanceled = true;
    mHasRepeatCount = 0;
    if (mReverseRunnable != null) {
      // Clearing the animator turns an already-posted ReverseRunnable into a no-op, because null
      // is not a ValueAnimator; the post itself stays queued.
      mReverseRunnable.animator = null;
    }
    // Puts back the node's initial start delay in place of the repeatDelay set when restarting.
    animation.setStartDelay(mAnimationNode.startDelay);
  }

  private static class ReverseRunnable implements Runnable {

    Animator animator;

    @Override
    public void run() {
      if (animator instanceof ValueAnimator) {
        ((ValueAnimator) animator).reverse();
      }
    }
  }
}
