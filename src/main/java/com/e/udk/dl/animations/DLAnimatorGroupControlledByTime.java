/*
 * Drives a group's animators from one TimeAnimator clock instead of their own timing. On each
 * tick, the elapsed time is mapped onto every child through setCurrentFraction, using the node's
 * start delay, first duration, repeat period and repeat delay. start clones the original list into
 * mPlayingAnimators. During playback, playTime removes finished children and ends the group once
 * none are left, which fires the end listener. showFraction seeks to a point in the group's
 * length, which is the longest child total or -1 when any child repeats forever.
 */
package com.e.udk.dl.animations;

import android.animation.Animator;
import android.animation.TimeAnimator;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.e.udk.dl.template.AnimationNode;

import java.util.Iterator;
import java.util.LinkedList;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
class DLAnimatorGroupControlledByTime extends TimeAnimator implements DLAnimatorGroup, TimeAnimator.TimeListener, Animator.AnimatorListener {
    private final String mName;
    /**
     * Longest child total from the builder; -1 means some child repeats forever.
     */
    private final int mDuration;
    private final LinkedList<DLAnimator> mOriginAnimators;
    private LinkedList<DLAnimator> mPlayingAnimators;
    private AnimationListener mListener;
    /**
     * Starts at -1, so a first seek to any fraction of -1 or more counts as moving forward.
     */
    private float mPreviousFraction = -1;
    private DLAnimatorGroupControlledByTime(String name, int duration, LinkedList<DLAnimator> animators) {
        mName = name;
        mDuration = duration;
        mOriginAnimators = animators;
        setTimeListener(this);
    }

    // Moves every playing animator to the state it has at currentTime
    private void playTime(long currentTime, boolean autoEnd, boolean reverse) {
        if (mPlayingAnimators == null) {
            return;
        }

        Iterator<DLAnimator> iterator;

        if (reverse) {
            iterator = mPlayingAnimators.descendingIterator();
        } else {
            iterator = mPlayingAnimators.iterator();
        }

        while (iterator.hasNext()) {
            final DLAnimator animator = iterator.next();
            final AnimationNode node = animator.node;

            final int animStart = node.startDelay;
            // Before a child's start delay it is reset to 0, except during playback for a child
            // that was not playing and so is already there.
            if (animStart >= currentTime) {
                if (!animator.mPlaying && autoEnd) {
                    continue;
                }
                animator.setCurrentFraction(0);
                animator.mPlaying = false;
                continue;
            }

            final int animDuration = node.duration;
            // A child with no duration jumps straight to its end, or to its start when seeking
            // backward, and is removed during playback.
            if (animDuration <= 0) {
                animator.setCurrentFraction(reverse ? 0 : 1);
                if (autoEnd) {
                    iterator.remove();
                }
                continue;
            }

            final int animTotal = node.totalDuration;
            // Past its total, a child is set to repeatCount + 1, for example 3.0 for two repeats,
            // which is the end of its last pass.
            if (animTotal >= 0 && currentTime >= animTotal) {
                animator.setCurrentFraction(node.repeatCount + 1.0f);
                animator.mPlaying = false;
                if (autoEnd) {
                    iterator.remove();
                }
                continue;
            }

            // Example with startDelay 200, duration 800, firstDuration 1000, repeatDelay 500 and
            // repeatDuration 1300: at 600 the fraction is 0.5; at 1300 repeatTime is -200, inside
            // the delay; at 1700 it is 200, giving 1 + 200/800 = 1.25.
            final long animTime = currentTime - node.firstDuration;
            long repeatTime = 0;
            // A child inside a repeat delay is skipped only if it was not playing; one that was
            // playing falls through to land exactly on the whole-pass boundary.
            if (animTime > 0 && (repeatTime = animTime % node.repeatDuration - node.repeatDelay) <= 0 && !animator.mPlaying) {
                continue;
            }

            final float currentFraction;
            if (animTime <= 0) {
                currentFraction = (currentTime - animStart) * 1.0f / animDuration;
                animator.mPlaying = animTime != 0;
            } else if (repeatTime > 0) {
                currentFraction = (int) (animTime / node.repeatDuration) + 1 + repeatTime * 1.0f / animDuration;
                animator.mPlaying = repeatTime != animDuration;
            } else {
                // Seeking backward into a repeat delay of a restarting node shows fraction 0, its
                // start value, instead of the whole-pass count.
                if (reverse && node.needRepeatRestart()) {
                    currentFraction = 0;
                } else {
                    currentFraction = (int) (animTime / node.repeatDuration) + 1;
                }
                animator.mPlaying = false;
            }
            animator.setCurrentFraction(currentFraction);
        }

        // Only during playback: once every child has finished, the list is dropped and end()
        // triggers onAnimationEnd.
        if (autoEnd && mPlayingAnimators.size() == 0) {
            mPlayingAnimators = null;
            end();
        }
    }

    public void start() {
        start(null);
    }

    @Override
    public void start(@Nullable AnimationListener listener) {
        // Cloned so that removals during playback leave the original list intact, and each start
        // begins with every child.
        mPlayingAnimators = (LinkedList<DLAnimator>) mOriginAnimators.clone();

        // The group registers itself as an AnimatorListener only while a caller listener exists; a
        // start without a listener detaches it.
        if (listener == null) {
            if (mListener != null) {
                mListener = null;
                removeListener(this);
            }
        } else {
            if (mListener == null) {
                addListener(this);
            }
            mListener = listener;
        }


        super.start();

    }

    @Override
    public void showFraction(float fraction) {
        // Groups that repeat forever cannot be seeked, and the fraction seeked last is skipped
        // unless the group is running. A running group is stopped first and its list dropped, so
        // seeking works from all children.
        if (mDuration < 0 || (fraction == mPreviousFraction && !isStarted())) {
            return;
        }

        if (isStarted()) {
            mPlayingAnimators = null;
            cancel();
        }

        // Example: with mDuration 2000, fraction 0.25 seeks to 500, and anything above 1 clamps to
        // 2000.
        final int currentTime;
        if (fraction > 1) {
            currentTime = mDuration;
        } else if (fraction < 0) {
            currentTime = 0;
        } else {
            currentTime = (int) (fraction * mDuration);
        }

        if (mPlayingAnimators == null) {
            mPlayingAnimators = (LinkedList<DLAnimator>) mOriginAnimators.clone();
        }
        // Treated as backward when the fraction is below the last seek; autoEnd is false, so no
        // child is removed and the list carries over between seeks.
        playTime(currentTime, false, fraction < mPreviousFraction);
        mPreviousFraction = fraction;
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        // totalTime is the time elapsed since the clock started, and autoEnd lets finished
        // children drop out.
        playTime(totalTime, true, false);
    }

    @Override
    public void onAnimationStart(Animator animation) { }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (mListener != null) {
            mListener.onEnd(mName);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }

    @Override
    public void clearListeners() {
        if (mListener != null) {
            removeListener(this);
            mListener = null;
        }
    }

    static class Builder implements DLAnimatorGroup.Builder {
        private final String mGroupName;
        private final LinkedList<DLAnimator> mDLAnimatorList = new LinkedList<>();
        private int mGroupDuration = 0;

        public Builder(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public void playWith(DLAnimator animator) {
            // The group length becomes the longest child total, and once a child reports a
            // negative total it stays -1: totals 400, -1 and 900 give -1.
            final int duration = animator.node.totalDuration;
            if (mGroupDuration >= 0) {
                if (duration < 0) {
                    mGroupDuration = -1;
                } else if (duration > mGroupDuration) {
                    mGroupDuration = duration;
                }
            }
            mDLAnimatorList.add(animator);
        }

        @Override
        public DLAnimatorGroup build() {
            return new DLAnimatorGroupControlledByTime(mGroupName, mGroupDuration, mDLAnimatorList);
        }
    }
}
