/*
 * Snaps a list-style scroll view so that a child lines up with its leading edge, its center or its
 * trailing edge, and can step it forward on a timer. setAdsorbPosition stores the snap target in
 * mPosition and installs a scroll listener, which snaps with zero velocity once a drag has ended
 * and the view stops. setScrollSmooth can swap the view's fling for a snap that follows the
 * fling's direction, and setAutoScrollTime starts a runnable that reposts itself while the view is
 * attached. All paths read mPosition, the layout engine's orientation and visible-item lookups,
 * and move the view only by smooth scrolling. mAdsorbing, shared by adsorb and the scroll
 * listener, stops a snap's own scroll from starting another snap.
 */
package com.e.udk.dl.view.layout.scrollview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

class ScrollHelper {

    /**
     * Snap targets held in mPosition. Every check in this class tests for equality, so a combined
     * value matches none of them in scrollToNext and falls into the tail branch in adsorb.
     */
    private static final int POSITION_CENTER = 4;
    private static final int POSITION_HEAD = 8;
    private static final int POSITION_TAIL = 16;

    /**
     * The OR of all three position bits, 4 | 8 | 16 = 28.
     */
    public static final int FLAG_ADSORB_POSITION = POSITION_CENTER | POSITION_HEAD | POSITION_TAIL;

    /**
     * Also the default of mPosition, so snapping stays off until setAdsorbPosition passes a
     * nonzero value.
     */
    private static final int NO_ADSORB = 0;
    /**
     * Kept apart from RecyclerView.NO_POSITION (-1): -2 means the completely visible position has
     * not been looked up yet, while -1 means it was looked up and no item was fully visible.
     */
    private static final int NO_COMPLETE_POSITION = -2;

    private final ScrollView mViewNode;

    private FlingListener mFlingListener;
    
    private ScrollListener mScrollListener;

    /**
     * Starts true, so an idle callback before any drag does not snap. A drag clears it and adsorb
     * sets it again.
     */
    private boolean mAdsorbing = true;
    private int mPosition;
    /**
     * Built once by the first valid setAutoScrollTime call and never cleared. Later calls only
     * change mAutoScrollTime, which takes effect at the next repost.
     */
    private Runnable mAutoScrollRunnable;
    private int mAutoScrollTime;

    public ScrollHelper(ScrollView viewNode) {
        mViewNode = viewNode;
    }

    /**
     * adapterLastPosition is either the last completely visible item, already looked up by the
     * timer, or NO_COMPLETE_POSITION. Any mPosition other than the three exact values leaves the
     * view where it is.
     */
    private void scrollToNext(int adapterLastPosition) {
        if (mPosition == POSITION_HEAD) {
            scrollToNextHead();
        } else if (mPosition == POSITION_CENTER) {
            boolean isVertical = mViewNode.getLayoutEngine().getOrientation() == OrientationHelper.VERTICAL;
            scrollToNextOrPreviousCenter(adapterLastPosition, isVertical, true);
        } else if (mPosition == POSITION_TAIL) {
            boolean isVertical = mViewNode.getLayoutEngine().getOrientation() == OrientationHelper.VERTICAL;
            scrollToNextTail(adapterLastPosition, isVertical);
        }
    }

    /**
     * Scrolls by the first child's trailing edge plus its margin, so the point just past that
     * margin reaches the leading edge. For example, bottom 170 with bottomMargin 10 scrolls by
     * 180. A result of 0 skips the scroll call.
     */
    private void scrollToNextHead() {
        ScrollViewImpl rv = mViewNode.getNativeView();
        View firstChild = rv.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        if (firstChild.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = ((ViewGroup.MarginLayoutParams) firstChild.getLayoutParams());
        }
        boolean isVertical = mViewNode.getLayoutEngine().getOrientation() == OrientationHelper.VERTICAL;
        if (isVertical) {
            int bottom = marginLayoutParams != null && marginLayoutParams.bottomMargin != 0 ? firstChild.getBottom() + marginLayoutParams.bottomMargin : firstChild.getBottom();
            if (bottom != 0) {
                rv.smoothScrollBy(0, bottom);
            }
        } else {
            int right = marginLayoutParams != null && marginLayoutParams.rightMargin != 0 ? firstChild.getRight() + marginLayoutParams.rightMargin : firstChild.getRight();
            if (right != 0) {
                rv.smoothScrollBy(right, 0);
            }
        }
    }

    /**
     * Moves one step forward (isNext) or back in center mode. The delta is the child's center
     * minus the parent's center. For example, with a parent height of 1000 and a child spanning
     * 400..700, the delta is (1100 - 1000) / 2 = 50. It returns early when findCenterChildIndex
     * finds no child across the midpoint.
     */
    private void scrollToNextOrPreviousCenter(
            int adapterLastPosition,
            boolean isVertical, boolean isNext) {
        int centerIndex = mViewNode.getLayoutEngine().findCenterChildIndex();
        if (centerIndex < 0) {
            return;
        }
        ScrollViewImpl rv = mViewNode.getNativeView();
        View childAt = rv.getChildAt(centerIndex);
        if (childAt == null) {
            return;
        }
        if (isVertical) {
            int parentHeight = rv.getHeight();
            int diff = calculateScrollCenterDelta(childAt.getTop(), childAt.getBottom(), parentHeight);
            // If the center child is still off center in the direction of travel, center it first
            // instead of skipping past it. A delta of 0 or one in the other direction counts as
            // already passed.
            if (isNext ? diff > 0 : diff < 0) {
                rv.smoothScrollBy(0, diff);
            } else if (isNext ? centerIndex < rv.getChildCount() - 1 : centerIndex > 0) {
                View nextChild = rv.getChildAt(isNext ? centerIndex + 1 : centerIndex - 1);
                rv.smoothScrollBy(0, calculateScrollCenterDelta(nextChild.getTop(), nextChild.getBottom(), parentHeight));
            } else if (isNext) {
                scrollToNextTail(adapterLastPosition, isVertical);
            } else {
                scrollToPreviousHead(adapterLastPosition, isVertical);
            }
        } else {
            int parentWidth = rv.getWidth();
            int diff = calculateScrollCenterDelta(childAt.getLeft(), childAt.getRight(), parentWidth);
            if (isNext ? diff > 0 : diff < 0) {
                rv.smoothScrollBy(diff, 0);
            } else if (isNext ? centerIndex < rv.getChildCount() - 1 : centerIndex > 0) {
                View nextChild = rv.getChildAt(isNext ? centerIndex + 1 : centerIndex - 1);
                rv.smoothScrollBy(calculateScrollCenterDelta(nextChild.getLeft(), nextChild.getRight(), parentWidth), 0);
            } else if (isNext) {
                scrollToNextTail(adapterLastPosition, isVertical);
            } else {
                scrollToPreviousHead(adapterLastPosition, isVertical);
            }
        }
    }

    /**
     * Steps to the item after the last completely visible one. If that item is already the
     * adapter's last, it does nothing.
     */
    private void scrollToNextTail(int adapterLastPosition, boolean isVertical) {
        if (adapterLastPosition == NO_COMPLETE_POSITION) {
            adapterLastPosition = mViewNode.getLayoutEngine().findLastCompletelyVisibleItemPosition();
        }
        ScrollViewImpl rv = mViewNode.getNativeView();
        int lastAdapterIndex = rv.getAdapter().getItemCount() - 1;
        if (adapterLastPosition == lastAdapterIndex) {
            return;
        }
        // -1 means no item is wholly visible, for example one child larger than the viewport, so
        // the partly visible last item is used instead.
        if (adapterLastPosition == RecyclerView.NO_POSITION) {
            adapterLastPosition = mViewNode.getLayoutEngine().findLastVisibleItemPosition();
        }
        if (adapterLastPosition < 0) {
            return;
        }
        if (adapterLastPosition + 1 <= lastAdapterIndex) {
            rv.smoothScrollToPosition(adapterLastPosition + 1);
            return;
        }
        // The last visible item is the adapter's last one but only partly shown. This aligns its
        // trailing edge plus margin with the parent's end. For example, a width of 1000, right
        // 1080 and rightMargin 20 give 1080 + 20 - 1000 = 100.
        View lastChild = rv.getChildAt(rv.getChildCount() - 1);
        if (lastChild == null) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        if (lastChild.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = ((ViewGroup.MarginLayoutParams) lastChild.getLayoutParams());
        }
        if (isVertical) {
            int right = lastChild.getBottom();
            int rightMargin = marginLayoutParams == null ? 0 : marginLayoutParams.bottomMargin;
            int parentSize = rv.getHeight();
            int result = calculateScrollTailDelta(right, rightMargin, parentSize);
            if (result != 0) {
                rv.smoothScrollBy(0, result);
            }
        } else {
            int right = lastChild.getRight();
            int rightMargin = marginLayoutParams == null ? 0 : marginLayoutParams.rightMargin;
            int parentSize = rv.getWidth();
            int result = calculateScrollTailDelta(right, rightMargin, parentSize);
            if (result != 0) {
                rv.smoothScrollBy(result, 0);
            }
        }
    }

    /**
     * Mirrors scrollToNextTail toward the start. If item 0 is fully visible, it stops. Otherwise
     * it scrolls to the item before the first visible one.
     */
    private void scrollToPreviousHead(int adapterFirstPosition, boolean isVertical) {
        if (adapterFirstPosition == NO_COMPLETE_POSITION) {
            adapterFirstPosition = mViewNode.getLayoutEngine().findFirstCompletelyVisibleItemPosition();
        }
        if (adapterFirstPosition == 0) {
            return;
        }
        if (adapterFirstPosition == RecyclerView.NO_POSITION) {
            adapterFirstPosition = mViewNode.getLayoutEngine().findFirstVisibleItemPosition();
        }
        if (adapterFirstPosition < 0) {
            return;
        }
        ScrollViewImpl rv = mViewNode.getNativeView();
        if (adapterFirstPosition > 0) {
            rv.smoothScrollToPosition(adapterFirstPosition - 1);
            return;
        }
        // Item 0 is only partly visible. calculateScrollHeadDelta with a parent size of 0 brings
        // its start, minus its margin, to the leading edge. For example, left -50 with leftMargin
        // 10 gives -60, which scrolls back 60.
        View firstChild = rv.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        if (firstChild.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = ((ViewGroup.MarginLayoutParams) firstChild.getLayoutParams());
        }
        if (isVertical) {
            int left = firstChild.getTop();
            int leftMargin = marginLayoutParams == null ? 0 : marginLayoutParams.topMargin;
            int result = calculateScrollHeadDelta(left, leftMargin, 0);
            if (result != 0) {
                rv.smoothScrollBy(0, result);
            }
        } else {
            int left = firstChild.getLeft();
            int leftMargin = marginLayoutParams == null ? 0 : marginLayoutParams.leftMargin;
            int result = calculateScrollHeadDelta(left, leftMargin, 0);
            if (result != 0) {
                rv.smoothScrollBy(result, 0);
            }
        }
    }

    /**
     * Entry point for snapping from a fling (with velocities) or from an idle state after a drag
     * (0, 0). Only the velocity along the layout's orientation is used.
     */
    private void adsorb(int velocityX, int velocityY) {
        ScrollViewImpl rv = mViewNode.getNativeView();
        if (rv == null) {
            return;
        }
        int childCount = rv.getChildCount();
        if (childCount == 0) {
            return;
        }
        // Set before any scroll starts, so the idle state reached when this snap's smooth scroll
        // ends does not call adsorb again.
        mAdsorbing = true;
        boolean isVertical = mViewNode.getLayoutEngine().getOrientation() == OrientationHelper.VERTICAL;
        int velocity = isVertical ? velocityY : velocityX;
        if (mPosition == POSITION_CENTER) {
            adsorbCenter(isVertical, velocity);
        } else if (mPosition == POSITION_HEAD) {
            // Head mode measures child 0 against the leading edge, so the parent size is 0.
            adsorbHeadOrTail(isVertical, 0, 0, velocity);
        } else {
            // Any other mode measures the last laid-out child against the parent's far edge.
            int parentSize = isVertical ? rv.getHeight() : rv.getWidth();
            adsorbHeadOrTail(isVertical, childCount - 1, parentSize, velocity);
        }
    }

    /**
     * A nonzero velocity moves one step in its direction. Zero velocity re-centers the child that
     * already covers the midpoint.
     */
    private void adsorbCenter(boolean isVertical, int velocity) {
        if (velocity > 0) {
            scrollToNextOrPreviousCenter(NO_COMPLETE_POSITION, isVertical, true);
            return;
        }
        if (velocity < 0) {
            scrollToNextOrPreviousCenter(NO_COMPLETE_POSITION, isVertical, false);
            return;
        }
        int centerIndex = mViewNode.getLayoutEngine().findCenterChildIndex();
        if (centerIndex < 0) {
            return;
        }
        ScrollViewImpl rv = mViewNode.getNativeView();
        View childAt = rv.getChildAt(centerIndex);
        if (childAt == null) {
            return;
        }
        if (isVertical) {
            int parentSize = rv.getHeight();
            int result = calculateScrollCenterDelta(childAt.getTop(), childAt.getBottom(), parentSize);
            if (result != 0) {
                rv.smoothScrollBy(0, result);
            }
        } else {
            int parentSize = rv.getWidth();
            int result = calculateScrollCenterDelta(childAt.getLeft(), childAt.getRight(), parentSize);
            if (result != 0) {
                rv.smoothScrollBy(result, 0);
            }
        }
    }

    private int calculateScrollCenterDelta(int left, int right, int parentSize) {
        return (left + right - parentSize) / 2;
    }

    /**
     * whichChild is 0 for head mode or the last child index for tail mode. Positive velocity
     * aligns the child's trailing edge, negative aligns its leading edge, and zero picks whichever
     * is closer.
     */
    private void adsorbHeadOrTail(boolean isVertical, int whichChild,
            int parentSize, int velocity) {
        ScrollViewImpl rv = mViewNode.getNativeView();
        View head = rv.getChildAt(whichChild);
        if (head == null) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        if (head.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = ((ViewGroup.MarginLayoutParams) head.getLayoutParams());
        }
        if (isVertical) {
            int left = head.getTop();
            int right = head.getBottom();
            int leftMargin = marginLayoutParams == null ? 0 : marginLayoutParams.topMargin;
            int rightMargin = marginLayoutParams == null ? 0 : marginLayoutParams.bottomMargin;
            int result = calculateScrollHeadOrTailDelta(left, right, leftMargin, rightMargin,
                    parentSize, velocity);
            if (result != 0) {
                rv.smoothScrollBy(0, result);
            }
        } else {
            int left = head.getLeft();
            int right = head.getRight();
            int leftMargin = marginLayoutParams == null ? 0 : marginLayoutParams.leftMargin;
            int rightMargin = marginLayoutParams == null ? 0 : marginLayoutParams.rightMargin;
            int result = calculateScrollHeadOrTailDelta(left, right, leftMargin, rightMargin,
                    parentSize, velocity);
            if (result != 0) {
                rv.smoothScrollBy(result, 0);
            }
        }
    }

    private int calculateScrollHeadOrTailDelta(int left, int right, int leftMargin, int rightMargin,
            int parentSize, int velocity) {
        int result;
        if (velocity > 0) {
            return calculateScrollTailDelta(right, rightMargin, parentSize);
        } else if (velocity < 0) {
            return calculateScrollHeadDelta(left, leftMargin, parentSize);
        } else {
            // Without velocity, snap to whichever edge of the child is nearer
            int headDelta = calculateScrollHeadDelta(left, leftMargin, parentSize);
            int tailDelta = calculateScrollTailDelta(right, rightMargin, parentSize);
            result = headDelta;
            // headDelta is at most 0 and tailDelta at least 0 when the child straddles the edge,
            // so a sum of 0 or less means the tail scroll is the shorter one. A tie goes to the
            // tail. For example, a head child at -120..80 gives -120 + 80 = -40, so the view
            // scrolls forward by 80.
            if (headDelta + tailDelta <= 0) {
                result = tailDelta;
            }
            return result;
        }
    }

    /**
     * A positive result means the trailing edge, with its margin, reaches past parentSize by that
     * many pixels.
     */
    private int calculateScrollTailDelta(int right, int rightMargin, int parentSize) {
        return right + rightMargin - parentSize;
    }

    /**
     * With parentSize 0, this is how far the child's margin-extended start sits from the leading
     * edge.
     */
    private int calculateScrollHeadDelta(int left, int leftMargin, int parentSize) {
        return left - leftMargin - parentSize;
    }

    /**
     * true restores the view's normal fling. false installs FlingListener, which consumes every
     * fling.
     */
    void setScrollSmooth(boolean scrollSmooth) {
        if (scrollSmooth) {
            mViewNode.getNativeView().setOnFlingListener(null);
        } else {
            if (mFlingListener == null) {
                mFlingListener = new FlingListener();
            }
            mViewNode.getNativeView().setOnFlingListener(mFlingListener);
        }
    }

    /**
     * mPosition is stored before the listener changes, because the fling and timer paths read it
     * on their own.
     */
    void setAdsorbPosition(int adsorbPosition) {
        mPosition = adsorbPosition;
        if (adsorbPosition == NO_ADSORB) {
            mViewNode.getNativeView().setOnScrollListener(null);
        } else {
            if (mScrollListener == null) {
                mScrollListener = new ScrollListener();
            }
            mViewNode.getNativeView().setOnScrollListener(mScrollListener);
        }
    }

    /**
     * Values of 0 or below are ignored, so the timer cannot be stopped from here. The attach
     * listener is added only on the first valid call, because later calls return once the runnable
     * exists.
     */
    void setAutoScrollTime(int autoScrollTime) {
        if (autoScrollTime <= 0) {
            return;
        }
        mAutoScrollTime = autoScrollTime;
        if (mAutoScrollRunnable != null) {
            return;
        }
        mAutoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Returns without reposting, so the loop ends while snapping is off and starts
                // again on the next attach.
                if (mPosition == NO_ADSORB) {
                    return;
                }
                ScrollViewImpl rv = mViewNode.getNativeView();
                if (rv == null) {
                    return;
                }
                // Steps only while the view is idle, so a drag or a running scroll is not
                // interrupted. The repost below still happens.
                if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    int adapterCount = rv.getAdapter().getItemCount();
                    if (adapterCount > 0) {
                        int adapterLastPosition = NO_COMPLETE_POSITION;
                        // For Integer.MAX_VALUE items the lookup is skipped by short-circuit, and
                        // scrollToNext receives NO_COMPLETE_POSITION. Otherwise it steps only
                        // while the final item is not fully visible.
                        if (adapterCount == Integer.MAX_VALUE || (adapterLastPosition = mViewNode.getLayoutEngine().findLastCompletelyVisibleItemPosition()) < adapterCount - 1) {
                            scrollToNext(adapterLastPosition);
                        }
                    }
                }
                rv.postDelayed(this, mAutoScrollTime);
            }
        };
        // Ties the timer to attachment: attaching schedules the first run and detaching removes
        // any pending run.
        mViewNode.getNativeView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mAutoScrollRunnable != null) {
                    v.postDelayed(mAutoScrollRunnable, mAutoScrollTime);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mAutoScrollRunnable != null) {
                    v.removeCallbacks(mAutoScrollRunnable);
                }
            }
        });
        // Already attached (a value bound after attach): start now, as attach would have.
        if (mViewNode.getNativeView().isAttachedToWindow()) {
            mViewNode.getNativeView().postDelayed(mAutoScrollRunnable, mAutoScrollTime);
        }
    }

    /**
     * Returning true tells the view that the fling is handled, so its own momentum scroll never
     * starts. A snap happens only when a position is set.
     */
    private class FlingListener extends RecyclerView.OnFlingListener {

        @Override
        public boolean onFling(int velocityX, int velocityY) {
            if (mPosition != NO_ADSORB) {
                adsorb(velocityX, velocityY);
            }
            return true;
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // A drag marks the view as moved by the user. Settling is skipped so a running fling
            // or snap finishes. Any other state reached while mAdsorbing is false snaps with zero
            // velocity.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mAdsorbing = false;
            } else if (newState != RecyclerView.SCROLL_STATE_SETTLING && !mAdsorbing) {
                adsorb(0, 0);
            }
        }
    }
}
