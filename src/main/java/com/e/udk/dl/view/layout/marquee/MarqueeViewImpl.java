/*
 * Horizontal LinearLayout that draws its children as an endless ticker, instead of at their
 * laid-out places, when its content is wider than itself or alwaysScroll is on. onLayout sums the
 * content width into mTotalWidth. A ValueAnimator moves mScrollDistance from 0 to that width at a
 * fixed density-scaled speed, and dispatchDraw repaints the children repeatedly from that offset.
 * Attach, detach and window focus changes post a start, resume or pause of the animator, so
 * detaching or losing focus pauses the loop and regaining them resumes it.
 */
package com.e.udk.dl.view.layout.marquee;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.e.udk.dl.utils.PxUtils;
import com.e.udk.dl.view.INativeViewGroup;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.drawer.IDrawer;
import com.e.udk.dl.view.layout.LayoutPerfCollector;
import com.e.udk.dl.view.layout.ViewLayoutEngine;

class MarqueeViewImpl extends LinearLayout implements INativeViewGroup {

    /**
     * Scroll speed in pixels per millisecond, fixed at construction from the screen density; for
     * example, density 2 gives 2 * 30 / 1000 = 0.06.
     */
    private final float mPixelsPerMs;
    private static final int MARQUEE_DP_PER_SECOND = 30;
    protected ViewNode mViewNode;
    /**
     * Created once by startMarquee and then kept; after that it is only paused, resumed or given a
     * new range in onLayout.
     */
    private ValueAnimator mMarqueeAnimator;
    /**
     * Governs scrolling of content that fits inside the view; content wider than the view scrolls
     * regardless, as shouldMarqueeScroll shows.
     */
    private boolean mAlwaysScroll = true;
    /**
     * Current left shift of the first copy of the content, written by the animator's update
     * listener and read by dispatchDraw.
     */
    private int mScrollDistance = 0;
    /**
     * Content width from the last onLayout; it stays 0 until the first layout, which keeps
     * shouldMarqueeScroll false before then.
     */
    private int mTotalWidth = 0;

    /**
     * Sum of measured widths plus left and right margins. For example, widths 100 and 50, each
     * with 8 px on both sides, give 116 + 66 = 182. Gone children take no room.
     */
    private int getTotalChildWidth() {
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();

            int marginLeft = 0, marginRight = 0;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                marginLeft = ((ViewGroup.MarginLayoutParams) lp).leftMargin;
                marginRight = ((ViewGroup.MarginLayoutParams) lp).rightMargin;
            }
            totalWidth += width + marginLeft + marginRight;
        }
        return totalWidth;
    }

    public MarqueeViewImpl(Context context) {
        super(context);
        mPixelsPerMs = PxUtils.getDisplayMetricsDensity() * MARQUEE_DP_PER_SECOND / 1000.f;
    }

    @Override
    public void setViewNode(ViewNode viewNode) {
        mViewNode = viewNode;
    }

    @Override
    public void setBackgroundColor(int color) {
        // setViewNode must come first, since mViewNode is used here without a null check.
        mViewNode.setBackgroundColor(color);
    }

    public void setAlwaysScroll(boolean alwaysScroll) {
        mAlwaysScroll = alwaysScroll;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewLayoutEngine layoutEngine;
        if (mViewNode != null && (layoutEngine = mViewNode.getLayoutEngine()) != null) {
            Pair<Integer, Integer> pair = layoutEngine.beforeMeasure(widthMeasureSpec, heightMeasureSpec);
            // A non-null afterMeasure result triggers a second measure with its specs; null keeps
            // the first result.
            super.onMeasure(pair.first, pair.second);
            pair = layoutEngine.afterMeasure(widthMeasureSpec, heightMeasureSpec);
            if (pair != null) {
                super.onMeasure(pair.first, pair.second);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        ViewNode viewNode = mViewNode;
        IDrawer drawer = viewNode == null ? null : viewNode.getDrawer();
        int width = 0;
        int height = 0;
        if (drawer != null) {
            width = getWidth();
            height = getHeight();
            drawer.beforeDraw(canvas, width, height);
        }
        super.draw(canvas);
        if (drawer != null) {
            drawer.afterDraw(canvas, width, height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // When the content is not scrolling, the children draw at their laid-out places, as in a
        // plain LinearLayout.
        if (!shouldMarqueeScroll()) {
            super.dispatchDraw(canvas);
            return;
        }
        int saveState = canvas.save();

        // draw the children repeatedly, shifted left by the scroll distance, until the view is filled
        int xLocation = -mScrollDistance;
        // Example: width 300, content 182 and offset 50 place copies at -50 and 132; x then
        // reaches 314 and drawing stops.
        while (xLocation < getWidth()) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // A gone child takes no room; an invisible one keeps its room but is not drawn.
                if (child.getVisibility() == GONE) {
                    continue;
                }
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int marginLeft = 0, marginRight = 0, marginTop = 0, marginBottom = 0;
                if (lp instanceof MarginLayoutParams) {
                    marginLeft = ((MarginLayoutParams) lp).leftMargin;
                    marginRight = ((MarginLayoutParams) lp).rightMargin;
                    marginTop = ((MarginLayoutParams) lp).topMargin;
                    marginBottom = ((MarginLayoutParams) lp).bottomMargin;
                }
                // -1 masks to a value that matches none of the cases below, so children without
                // LinearLayout parameters sit at their top margin.
                int gravity = -1;
                if (lp instanceof LinearLayout.LayoutParams) {
                    gravity = ((LinearLayout.LayoutParams) lp).gravity;
                }
                int top;
                switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.CENTER_VERTICAL:
                        // Example: height 100, top and bottom margins of 4 and a child 40 tall
                        // give 4 + (100 - 8 - 40) / 2 = 30.
                        top = marginTop + (getHeight() - marginTop - marginBottom - child.getMeasuredHeight()) / 2;
                        break;
                    case Gravity.BOTTOM:
                        top = getHeight() - child.getMeasuredHeight() - marginBottom;
                        break;
                    case Gravity.TOP:
                    default:
                        top = marginTop;
                        break;
                }
                // Children wholly left of the view, or starting past its right edge, are skipped
                // but still advance x, so the spacing between copies stays the same.
                if (child.getVisibility() == VISIBLE
                        && xLocation + child.getWidth() + marginLeft + marginRight > 0
                        && xLocation < getWidth()) {
                    canvas.save();
                    canvas.translate(xLocation + marginLeft, top);
                    child.draw(canvas);
                    canvas.restore();
                }
                xLocation += child.getWidth() + marginLeft + marginRight;
                // Stops the pass once x is a full content width past the right edge; the outer
                // loop condition then fails as well.
                if (xLocation >= getWidth() + mTotalWidth) {
                    break;
                }
            }
        }
        // Returns the canvas to the state it had before any copies were drawn.
        canvas.restoreToCount(saveState);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (mViewNode != null) {
            mViewNode.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int totalWidth = getTotalChildWidth();
        // Children that change width (e.g. new text) change the loop length: an animator already
        // made takes the new range and duration, so the speed stays. A length of 0 leaves it be.
        if (mMarqueeAnimator != null && totalWidth > 0 && totalWidth != mTotalWidth) {
            mMarqueeAnimator.setIntValues(0, totalWidth);
            mMarqueeAnimator.setDuration((int) (1.0 * totalWidth / mPixelsPerMs));
        }
        // Stored only after the comparison above, because that comparison needs the previous
        // width.
        mTotalWidth = totalWidth;
        // Content that asks to scroll only after attach (e.g. text bound later) starts the loop
        // here, as attach would have.
        if (mMarqueeAnimator == null && isAttachedToWindow() && shouldMarqueeScroll()) {
            startMarquee();
        }
    }

    /**
     * Does nothing if an animator exists. The range and duration come from mTotalWidth, here at
     * creation and in onLayout when it changes; for example, 182 px at 0.09 px per ms gives
     * 2022 ms.
     */
    public void startMarquee() {
        if (mMarqueeAnimator != null) {
            return;
        }
        // If the width is still 0 here, the loop has zero length and zero duration; onLayout
        // replaces both once it measures a positive width.
        ValueAnimator animator = ValueAnimator.ofInt(0, mTotalWidth);
        mMarqueeAnimator = animator;
        animator.setDuration((int) (1.0 * mTotalWidth / mPixelsPerMs));
        mMarqueeAnimator.setInterpolator(new LinearInterpolator());
        // The loop repeats until paused.
        mMarqueeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mMarqueeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // The last frame of each repeat reaches mTotalWidth, which looks the same as
                // offset 0, so it is folded to 0; for example, 182 of 182 draws as 0.
                mScrollDistance = (int) animation.getAnimatedValue();
                if (mScrollDistance >= mTotalWidth) {
                    mScrollDistance = 0;
                }
                // Each update repaints the view, which runs dispatchDraw with the new offset.
                invalidate();
            }
        });
        mMarqueeAnimator.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void pauseMarquee() {
        // Only a running animator is paused, so a call before the loop starts, or a repeated
        // pause, does nothing.
        if (mMarqueeAnimator != null && mMarqueeAnimator.isRunning()) {
            mMarqueeAnimator.pause();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void startOrResumeMarquee() {
        if (mMarqueeAnimator == null) {
            // 有可能只在绑定后才调用 start，需要确保有 marqueeAnimator
            if (shouldMarqueeScroll()) {
                startMarquee();
            }
        } else if (mMarqueeAnimator.isPaused()) {
            // A running animator is left as it is.
            mMarqueeAnimator.resume();
        }
    }

    private boolean shouldMarqueeScroll() {
        // Example: with width 300, content of 182 scrolls only when alwaysScroll is on, while
        // content of 400 scrolls either way. A content width of 0 never scrolls.
        return (getChildCount() > 0 && mTotalWidth > 0 && mTotalWidth <= getWidth() && mAlwaysScroll)
                || mTotalWidth > getWidth();
    }

    private void pauseResumeMarquee(boolean isStartOrResume) {
        // Posting runs the change after the current callback finishes; below KITKAT nothing is
        // posted, because pause and resume need that API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Attachment is checked again when the task runs, because the view may have
                    // been detached after the post; if the check fails, the task pauses instead.
                    if (isStartOrResume && MarqueeViewImpl.this.isAttachedToWindow()) {
                        startOrResumeMarquee();
                    } else {
                        pauseMarquee();
                    }
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pauseResumeMarquee(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseResumeMarquee(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus pauses the loop, and regaining it starts or resumes the loop.
        pauseResumeMarquee(hasWindowFocus);
    }

    @Override
    public void setPerfCollector(LayoutPerfCollector perfCollector) {

    }


}
