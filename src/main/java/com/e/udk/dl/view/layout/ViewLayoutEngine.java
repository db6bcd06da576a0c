package com.e.udk.dl.view.layout;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.e.udk.dl.utils.PxUtils;
import com.e.udk.dl.view.DLMeasureSize;
import com.e.udk.dl.view.DLPadding;
import com.e.udk.dl.view.INativeView;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.params.DLNativeLayoutParams;
import com.e.udk.dl.view.layout.params.ILayoutParams;
import com.e.udk.dl.view.viewroot.IViewRoot;

/**
 * A layout engine for the native view.
 */
public class ViewLayoutEngine<V extends View & INativeView> implements ILayoutEngine {

    private static final String TAG = ViewLayoutEngine.class.getName();

    /**
     * Node that owns this engine; supplies layout params, padding, parent and root.
     */
    protected final ViewNode<ViewLayoutEngine<V>, V> mViewNode;
    /**
     * Whether the measured size should be dispatched to the children.
     */
    private boolean mNeedDispatchSizeToChild = false;
    /**
     * When false, adjustSize returns at once.
     */
    private boolean mNeedParentOrRootSize = false;
    /**
     * Spec sizes from the last beforeMeasure or a re-measure in afterMeasure, not the native
     * measured size.
     */
    private int mLastMeasureWidth;
    private int mLastMeasureHeight;
    private int mLastMeasureRootWidth;
    private int mLastMeasureRootHeight;

    /**
     * This is for the visibility adjustment based on root size.
     * If the root width (in dp) is out of the given range [min, max], the node is hidden.
     */
    private int[] mRootWidthRange;
    /**
     * This is for the visibility adjustment based on root size.
     * If the root height (in dp) is out of the given range [min, max], the node is hidden.
     */
    private int[] mRootHeightRange;
    /**
     * Flag, to let AspectRatio work well, if used.
     * <p>
     * the width/height of the element will be adjusted in first time according to the missing width/height.
     * </p>
     * <p>
     * {@code true} means the element's width is adjusted.
     * </p>
     * <p>
     * {@code false} means the element's height is adjusted.
     * </p>
     * <p>
     * {@code null} means the element will not adjust width or height.(ie. aspect ratio is not used)
     * </p>
     */
    private Boolean mAspectRatioWidth;
    /**
     * The DL layout engine will take care of layout stuff of the native.
     *
     * @param viewNode
     *            which has this engine
     * @param nativeView
     *            the native view of this element.
     */
    public ViewLayoutEngine(final ViewNode<ViewLayoutEngine<V>, V> viewNode, final V nativeView) {
        mViewNode = viewNode;
        mNative = nativeView;
    }

    @NonNull
    public ILayoutParams createDLLayoutParams(final View nativeView) {
        return new DLNativeLayoutParams();
    }

    public void setNeedParentOrRootSize(final boolean needParentOrRootSize) {
        this.mNeedParentOrRootSize = needParentOrRootSize;
    }

    public void setNeedDispatchSizeToChild(final boolean flag) {
        this.mNeedDispatchSizeToChild = flag;
    }

    public Pair<Integer, Integer> beforeMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // A hidden node returns the specs unchanged and leaves the size and root caches as they
        // were.
        if (needToHide()) {
            return new Pair<>(widthMeasureSpec, heightMeasureSpec);
        }

        Pair<Integer, Integer> measurePair;
        ILayoutParams layoutParams = mViewNode.getLayoutParams();
        float aspectRatio = layoutParams.getAspectRatio();
        int specWidth = widthMeasureSpec;
        int specHeight = heightMeasureSpec;
        // A ratio of 0 or less means no aspect ratio. A side is derived only when exactly one of
        // width and height is 0; otherwise the specs are left unchanged and no side is flagged.
        mAspectRatioWidth = null;
        if (aspectRatio > 0) {
            if (layoutParams.getWidth() == 0
                    && layoutParams.getHeight() != 0) {
                // adjust width
                int width = (int)(View.MeasureSpec.getSize(heightMeasureSpec) * aspectRatio + 0.5);
                // Width is height times ratio, rounded to nearest by the + 0.5. For example, 300 *
                // 1.5 gives 450.
                specWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                // Records which side was derived so afterMeasure can derive it again from the
                // measured size.
                mAspectRatioWidth = true;
            } else if (layoutParams.getWidth() != 0
                    && layoutParams.getHeight() == 0) {
                // adjust height
                int height = (int)(View.MeasureSpec.getSize(widthMeasureSpec) / aspectRatio + 0.5);
                // Height is width divided by ratio. For example, 400 / 1.6 gives 250.
                specHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                mAspectRatioWidth = false;
            }
        }

        // Runs after the aspect ratio step, so min and max override a derived size.
        measurePair = updateMeasureSpecWithRangeOnBeforeMeasure(layoutParams, specWidth, specHeight);
        specWidth = measurePair.first;
        specHeight = measurePair.second;

        // Caches the spec sizes, not the measured size; returns true only on change.
        boolean measureChanged = updateMeasureInfo(specWidth, specHeight);

        // Computed before the condition so the root cache is refreshed on every pass; putting this
        // call into the short-circuit condition would skip the update whenever the measure size
        // had changed.
        boolean rootChanged = updateRootInfo();
        // Only a Layout has children, and they are adjusted only when the cached size or root size
        // changed, not on every pass.
        if ((measureChanged || rootChanged) && mNeedDispatchSizeToChild && mViewNode instanceof Layout) {
            dispatchParentSize();
        }

        return new Pair<>(specWidth, specHeight);
    }

    /**
     * By default, the range adjustment will be performed.
     * <p>
     * Derived class(es) can overwrite this,to do their own adjustment.
     * </p>
     *
     * @param layoutParams the layout params holding the ranges
     * @param beforeWidth width measure spec before the adjustment
     * @param beforeHeight height measure spec before the adjustment
     *
     * @return width and height
     */
    protected Pair<Integer, Integer> updateMeasureSpecWithRangeOnBeforeMeasure(final ILayoutParams layoutParams,
                                            final int beforeWidth, final int beforeHeight) {
        int afterWidth = getAdjustedMeasureSpecOnBeforeMeasure(layoutParams.getMaxWidth(),
                layoutParams.getMinWidth(), beforeWidth);
        int afterHeight = getAdjustedMeasureSpecOnBeforeMeasure(layoutParams.getMaxHeight(),
                layoutParams.getMinHeight(), beforeHeight);
        return new Pair<>(afterWidth, afterHeight);
    }

    /**
     * Check measure spec against max and min. If failed to meet the spec,
     * adjust the spec.
     *
     * @param max
     *            in pixel
     * @param min
     *            in pixel
     * @param measureSpec
     *            before the measuring
     * @return measure spec
     */
    private static int getAdjustedMeasureSpecOnBeforeMeasure(final int max, final int min, final int measureSpec) {
        int size = View.MeasureSpec.getSize(measureSpec);
        int spec = measureSpec;
        // Both checks use the original size, and min runs second, so min wins when min > max. Max
        // keeps the spec mode; min forces EXACTLY. For example, max 200 turns AT_MOST 300 into
        // AT_MOST 200, and min 100 turns 50 into EXACTLY 100.
        if (max > 0 && size > max) {
            spec = View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.getMode(measureSpec));
        }
        if (min > 0 && size < min) {
            spec = View.MeasureSpec.makeMeasureSpec(min, View.MeasureSpec.EXACTLY);
        }
        return spec;
    }

    public Pair<Integer, Integer> afterMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        Pair<Integer, Integer> measurePair = null;
        int measuredHeight = mViewNode.getMeasuredHeight();
        int measuredWidth = mViewNode.getMeasuredWidth();

        int specWidth = widthMeasureSpec;
        int specHeight = heightMeasureSpec;
        // The fixed dimension was AT_MOST and the view came out smaller than the spec, so the
        // derived side is recomputed from the real size. For example, height AT_MOST 300 measured
        // at 240 with ratio 1.5 gives width EXACTLY 360 and height AT_MOST 240.
        if (mAspectRatioWidth != null) {
            if (mAspectRatioWidth) {
                if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST
                        && View.MeasureSpec.getSize(heightMeasureSpec) != measuredHeight) {
                    specWidth = View.MeasureSpec.makeMeasureSpec((int) (measuredHeight * mViewNode.getLayoutParams().getAspectRatio() + 0.5),
                            View.MeasureSpec.EXACTLY);
                    specHeight = View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.AT_MOST);
                    measurePair = new Pair<>(specWidth, specHeight);
                }
            } else {
                if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST
                        && View.MeasureSpec.getSize(widthMeasureSpec) != measuredWidth) {
                    specHeight = View.MeasureSpec.makeMeasureSpec((int) (measuredWidth / mViewNode.getLayoutParams().getAspectRatio() + 0.5),
                            View.MeasureSpec.EXACTLY);
                    specWidth = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.AT_MOST);
                    measurePair = new Pair<>(specWidth, specHeight);
                }
            }
        }

        measurePair = updateMeasureSpecWithRangeOnAfterMeasure(specWidth, specHeight, measurePair, measuredHeight, measuredWidth,
                mViewNode.getLayoutParams());

        // A null pair means no re-measure is needed; the cache is only updated when new specs are
        // returned.
        if (measurePair != null) {
            updateMeasureInfo(measurePair.first, measurePair.second);
        }
        return measurePair;
    }

    /**
     * By default, the range adjustment will be performed.
     * <p>
     * Derived class(es) can overwrite this,to do their own adjustment.
     * </p>
     *
     * @param beforeWidth width measure spec used for the measuring
     * @param beforeHeight height measure spec used for the measuring
     * @param beforeMeasurePair specs adjusted for the aspect ratio, or {@code null}
     * @param height measured height
     * @param width measured width
     * @param layoutParams the layout params holding the ranges
     *
     * @return spec of width and height, or {@code null} if no re-measure is needed
     */
    protected Pair<Integer, Integer> updateMeasureSpecWithRangeOnAfterMeasure(final int beforeWidth, final int beforeHeight,
                                           final Pair<Integer, Integer> beforeMeasurePair, final int height, final int width,
                                           final ILayoutParams layoutParams) {
        Pair<Integer, Integer> measurePair = beforeMeasurePair;
        int maxWidth = layoutParams.getMaxWidth();
        int minWidth = layoutParams.getMinWidth();
        int maxHeight = layoutParams.getMaxHeight();
        int minHeight = layoutParams.getMinHeight();
        // A non-null pair from the aspect ratio step is always range adjusted, even when the
        // measured size is already in range.
        if (measurePair != null
                || (maxWidth > 0 && width > maxWidth)
                || (minWidth > 0 && width < minWidth)
                || (maxHeight > 0 && height > maxHeight)
                || (minHeight > 0 && height < minHeight)) { // size is out of range, need to re-measure
            int specWidth = getAdjustedMeasureSpecOnAfterMeasure(maxWidth, minWidth, width, beforeWidth);
            int specHeight = getAdjustedMeasureSpecOnAfterMeasure(maxHeight, minHeight, height, beforeHeight);
            measurePair = new Pair<>(specWidth, specHeight);
        }
        return measurePair;
    }

    /**
     * Check the range of width and height after the view is measured.<br>
     * Adjust the element size if the range check failed.
     *
     * @param max
     *            in pixel
     * @param min
     *            in pixel
     * @param measuredSize
     *            size measured
     * @param measureSpec
     *            before the measuring
     * @return measure spec
     */
    private static int getAdjustedMeasureSpecOnAfterMeasure(final int max, final int min, final int measuredSize,
                                                            final int measureSpec) {
        int size = View.MeasureSpec.getSize(measureSpec);
        int spec = measureSpec;
        int mode;
        // For AT_MOST the max check uses the larger of spec size and measured size, and the min
        // check uses the smaller. For example, max 200 with spec 300 and measured 150 still gives
        // AT_MOST 200.
        if ((mode = View.MeasureSpec.getMode(measureSpec)) == View.MeasureSpec.AT_MOST) {
            // The dimension is treated as wrap content, so both the spec size and the
            // measured size are checked against the range.
            if (max > 0 && Math.max(size, measuredSize) > max) {
                spec = View.MeasureSpec.makeMeasureSpec(max, mode);
            }
            if (min > 0 && Math.min(measuredSize, size) < min) {
                spec = View.MeasureSpec.makeMeasureSpec(min, View.MeasureSpec.EXACTLY);
            }
        } else {
            if (max > 0 && size > max) {
                spec = View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.getMode(measureSpec));
            }
            if (min > 0 && size < min) {
                spec = View.MeasureSpec.makeMeasureSpec(min, View.MeasureSpec.EXACTLY);
            }
        }
        return spec;
    }

    /**
     * Dispatch size of current layout to the child(ren).
     * <p>
     * This method is invoked when {@link #beforeMeasure} is invoked, by current layout.
     * </p>
     */
    protected void dispatchParentSize() {
        Layout layout = (Layout)mViewNode;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            // Children without an engine are skipped. The sizes passed are the cached spec sizes
            // and root sizes.
            ViewLayoutEngine layoutEngine = layout.getChildAt(i).getLayoutEngine();
            if (layoutEngine != null) {
                layoutEngine.adjustSize(mLastMeasureWidth, mLastMeasureHeight, mLastMeasureRootWidth, mLastMeasureRootHeight);
            }
        }
    }

    public void adjustSize(final int parentWidth, final int parentHeight, final int rootWidth, final int rootHeight) {
        // Opt-in through setNeedParentOrRootSize; otherwise parent and root sizes are ignored.
        if (!mNeedParentOrRootSize) {
            return;
        }

        ILayoutParams layoutParams = mViewNode.getLayoutParams();

        View view = mViewNode.getNativeView();
        if (view == null) {
            return;
        }
        // Only MarginLayoutParams are updated, in place, and setLayoutParams is not called here.
        if (layoutParams.needAdjust(new DLMeasureSize(parentWidth, parentHeight, rootWidth, rootHeight))) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)params;
                marginLayoutParams.width = layoutParams.getWidth();
                marginLayoutParams.height = layoutParams.getHeight();
                marginLayoutParams.leftMargin = layoutParams.getMarginLeft();
                marginLayoutParams.rightMargin = layoutParams.getMarginRight();
                marginLayoutParams.topMargin = layoutParams.getMarginTop();
                marginLayoutParams.bottomMargin = layoutParams.getMarginBottom();
            }
        }

        DLPadding padding = mViewNode.getPadding();
        // Padding is checked on its own, whether or not the layout params needed adjusting.
        if (padding.needAdjust(new DLMeasureSize(parentWidth, parentHeight, rootWidth, rootHeight))) {
            view.setPadding(padding.getPaddingLeft(),padding.getPaddingTop(),
                    padding.getPaddingRight(),padding.getPaddingBottom());
        }
        // Runs last, after the native params and padding have been updated.
        mViewNode.adjustSize();
    }

    public boolean isNeedParentOrRootSize() {
        return mNeedParentOrRootSize;
    }

    /**
     * Get the last measured width, recorded in {@link #beforeMeasure} and {@link #afterMeasure}.
     *
     * @return measured width
     */
    @Override
    public int getDLMeasuredWidth() {
        return mLastMeasureWidth;
    }

    /**
     * Get the last measured height, recorded in {@link #beforeMeasure} and {@link #afterMeasure}.
     *
     * @return measured height
     */
    @Override
    public int getDLMeasuredHeight() {
        return mLastMeasureHeight;
    }

    /**
     * This is for the visibility adjustment based on root size.
     *
     * @param rootWidthRange see {@link #mRootWidthRange}
     */
    @Override
    public void setRootWidthRange(final int[] rootWidthRange) {
        mRootWidthRange = rootWidthRange;
    }

    /**
     * This is for the visibility adjustment based on root size.
     *
     * @param rootHeightRange see {@link #mRootHeightRange}
     */
    @Override
    public void setRootHeightRange(final int[] rootHeightRange) {
        mRootHeightRange = rootHeightRange;
    }

    /**
     * Update the padding and layout params of current native to apply the changes.
     */
    @Override
    public void updateLayout() {
        DLPadding padding = mViewNode.getPadding();
        // The changed flag is cleared after applying, so unchanged padding is not set again.
        // Padding is applied before the parent check, so a node without a parent still gets it.
        if (padding.hasPaddingChanged()) {
            mNative.setPadding(padding.getPaddingLeft(), padding.getPaddingTop(),
                    padding.getPaddingRight(), padding.getPaddingBottom());
            padding.clearPaddingChanged();
        }

        // Without a parent or native params the layout flag is not cleared, so a later call still
        // applies the pending change.
        Layout layout = mViewNode.getParent();
        if (layout == null) {
            return;
        }

        // if layout param exists, then update the layout according to the changes.
        if (null == mNative.getLayoutParams()) {
            return;
        }
        ILayoutParams layoutParams = mViewNode.getLayoutParams();
        if (layoutParams.hasLayoutChanged()) {
            // The parent builds the native params type it expects.
            ViewGroup.LayoutParams nativeLayout = layout.createNativeLayoutParams(layoutParams);
            mNative.setLayoutParams(nativeLayout);
            layoutParams.clearLayoutChanged();
        }
    }

    /**
     * Get the width that has been measured.
     * This is called by parent element to get all size of its children.
     *
     * @return measured width
     */
    @Override
    public int getMeasuredWidth() {
        return mNative.getMeasuredWidth();
    }

    /**
     * Get the height that has been measured.
     * This is called by parent element to get all size of its children.
     *
     * @return measured height
     */
    @Override
    public int getMeasuredHeight() {
        return mNative.getMeasuredHeight();
    }

    /**
     * Set the width of element. The set width here can be different with the field {@code mWidth} in {@link ILayoutParams}.
     *
     * @param width value to set,
     *            See {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT} and
     *            {@link android.view.ViewGroup.LayoutParams#MATCH_PARENT}
     */
    @Override
    public void setWidth(final int width) {
        // No native params means the call does nothing.
        final ViewGroup.LayoutParams layoutParams = mNative.getLayoutParams();
        if (null == layoutParams) {
            return;
        }
        layoutParams.width = width;
        mNative.setLayoutParams(layoutParams);
    }

    /**
     * Set the height of element. The set height here can be different with the field {@code mHeight} in {@link ILayoutParams}.
     *
     * @param height value to set,
     *            See {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT} and
     *            {@link android.view.ViewGroup.LayoutParams#MATCH_PARENT}
     */
    @Override
    public void setHeight(final int height) {
        // No native params means the call does nothing.
        final ViewGroup.LayoutParams layoutParams = mNative.getLayoutParams();
        if (null == layoutParams) {
            return;
        }
        layoutParams.height = height;
        mNative.setLayoutParams(layoutParams);
    }

    /**
     * Measure the view.<br>
     * <br>
     * This is called by parent element to measure all its children.<br>
     *
     * @param widthMeasureSpec the width to measure.
     * See {@link View#measure(int, int)} for more information
     * @param heightMeasureSpec the height to measure.
     * See {@link View#measure(int, int)} for more information
     */
    @Override
    public void measure(final int widthMeasureSpec, final int heightMeasureSpec) {

        mNative.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Layout the view.
     * <br>
     * This is called by parent element to layout all its children.<br>
     *
     * @param left the left position.
     * See {@link View#layout(int, int, int, int)} for more information
     * @param top the top position.
     * See {@link View#layout(int, int, int, int)} for more information
     * @param right the right position.
     * See {@link View#layout(int, int, int, int)} for more information
     * @param bottom the bottom position.
     * See {@link View#layout(int, int, int, int)} for more information
     */
    @Override
    public void layout(final int left, final int top, final int right, final int bottom) {
        mNative.layout(left, top, right, bottom);
    }

    /**
     * The native view passed in the constructor, to which current engine is equipped.
     */
    protected final V mNative;

    /**
     * Check the root size against {@link ViewLayoutEngine#mRootWidthRange} and
     * {@link ViewLayoutEngine#mRootHeightRange}, and update the visibility of the node.
     *
     * @return {@code true} if the root size is out of a range and the node is hidden.
     */
    private boolean needToHide() {
        // With no ranges the node is never hidden and its visibility is not touched.
        if (mViewNode == null || (mRootWidthRange == null && mRootHeightRange == null)) {
            return false;
        }
        IViewRoot viewRoot = mViewNode.getViewRoot();
        if (viewRoot == null) {
            return false;
        }
        boolean needHide = false;
        // Height is checked only when the width is in range. Visibility is updated on every call,
        // so the node is shown again once back in range.
        needHide = isValueOutOfRange(viewRoot.getDLMeasureWidth(), mRootWidthRange);
        needHide = needHide || isValueOutOfRange(viewRoot.getDLMeasureHeight(), mRootHeightRange);

        mViewNode.updateVisibilityByRootRange(needHide);
        return needHide;
    }

    /**
     * Check if the input {@code value}, converted to dp, is out of the given range [min, max].
     *
     * @param value value to be compared, unit pixel.
     * @param dpValueRange the range
     *
     * @return {@code true} if the {@code value} is out of the range.<br>
     * Otherwise, return {@code false}.
     */
    private boolean isValueOutOfRange(final int value, final int[] dpValueRange) {
        boolean result = false;
        // A size of 0 or less, or a range that is not exactly two values, counts as in range. Both
        // bounds are inclusive: with [320, 600], 360dp is in range and 700dp is out.
        if (value > 0 && null != dpValueRange && dpValueRange.length == 2) {
            int rangeValue = PxUtils.px2dp(value);
            if (rangeValue < dpValueRange[0] || rangeValue > dpValueRange[1]) {
                result = true;
            }
        }
        return result;
    }

    private boolean updateMeasureInfo(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Compares spec sizes; returns true only when either one changed.
        if (mLastMeasureWidth == width && mLastMeasureHeight == height) {
            return false;
        }
        mLastMeasureWidth = width;
        mLastMeasureHeight = height;
        return true;
    }

    private boolean updateRootInfo() {
        // Cached for dispatchParentSize, which passes these root sizes to the children. A node
        // without a view root yet keeps the cached sizes, as needToHide does without one.
        IViewRoot viewRoot = mViewNode.getViewRoot();
        if (viewRoot == null) {
            return false;
        }
        int rootWidth = viewRoot.getDLMeasureWidth();
        int rootHeight = viewRoot.getDLMeasureHeight();
        if (mLastMeasureRootWidth == rootWidth && mLastMeasureRootHeight == rootHeight) {
            return false;
        }
        mLastMeasureRootWidth = rootWidth;
        mLastMeasureRootHeight = rootHeight;
        return true;
    }
}
