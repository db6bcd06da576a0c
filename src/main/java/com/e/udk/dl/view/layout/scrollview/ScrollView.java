/*
 * Hosts the children of a template node in a RecyclerView-based native view, acting as a layout
 * node. applyData creates a ScrollViewAdapter from the template's children, plus a ScrollHelper,
 * and attaches the adapter to the native view. setAttribute then sends data to the adapter,
 * orientation to the layout engine, and auto-scroll and scroll-config values to the adapter and
 * helper. Data, auto-scroll and scroll-config values are dropped while the adapter or helper is
 * null: before applyData has seen children, or after clear.
 */
package com.e.udk.dl.view.layout.scrollview;

import androidx.annotation.NonNull;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.template.TemplateNode;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.view.ViewFactory;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.Layout;

import org.json.JSONObject;

public class ScrollView extends Layout<ScrollLayoutEngine, ScrollViewImpl> {

    /**
     * Bit 0 set turns smooth scrolling off, and bit 1 set makes the list cycle endlessly.
     */
    private static final int FLAG_SCROLL_NOT_SMOOTH = 1;
    private static final int FLAG_SCROLL_CYCLE = 1 << 1;

    private ViewFactory mFactory;
    private ScrollHelper mScrollHelper;
    private ScrollViewAdapter mAdapter;

    /**
     * Instances come only from Builder.
     */
    private ScrollView() {
    }

    @Override
    @NonNull
    protected ScrollViewImpl createNative(DLContext dlContext) {
        return new ScrollViewImpl(dlContext.getContext());
    }

    @Override
    @NonNull
    protected ScrollLayoutEngine createLayoutEngine() {
        return new ScrollLayoutEngine(this, mNative);
    }

    @Override
    public void attachViewFactory(ViewFactory factory) {
        mFactory = factory;
    }

    @Override
    public void applyData(TemplateNode tnd) {
        // A template without children gets no adapter and no helper.
        if (tnd.children != null && tnd.children.length > 0) {
            // The node is data-driven when DATA is declared either dynamically or statically. Each
            // entry of the DATA array then picks a child template, rather than each child being
            // shown once.
            boolean dataDriven = (tnd.dynamicAttributes != null && tnd.dynamicAttributes.containsKey(Attribute.LinearLayout.DATA))
                            || (tnd.staticAttributes != null && tnd.staticAttributes.containsKey(Attribute.LinearLayout.DATA));

            mAdapter = new ScrollViewAdapter(dataDriven, tnd.children, mFactory, this);
            mNative.setAdapter(mAdapter);

            mScrollHelper = new ScrollHelper(this);
        }

        super.applyData(tnd);
    }

    @Override
    public void bindDynamicValue(JSONObject data) {
        // Null or empty data is ignored, data cached by the lazy module is not bound now, and
        // nothing is bound before the view is initialized.
        if (data == null || data.length() <= 0) {
            return;
        }

        if (getLazyModule().cacheData(data)) {
            return;
        }

        if (!isViewInitialized()) {
            return;
        }

        // In normal mode the whole object goes to the adapter, which binds it to every child item.
        // Data-driven mode receives its array through the DATA attribute instead.
        if (mAdapter != null && !mAdapter.isDataDriven()) {
            mAdapter.setData(data);
        }
        super.bindDynamicValue(data);
    }

    @Override
    protected boolean setAttribute(String key, IValue value) {
        switch (key) {
            case Attribute.LinearLayout.DATA:
                if (mAdapter != null && mAdapter.isDataDriven()) {
                    mAdapter.setData(value.toObject());
                }
                break;

            case Attribute.LinearLayout.ORIENTATION:
                mLayoutEngine.setOrientation(value.toInt());
                break;

            case Attribute.LinearLayout.AUTO_SCROLL:
                if (mScrollHelper != null) {
                    mScrollHelper.setAutoScrollTime(value.toInt());
                }
                break;

            case Attribute.LinearLayout.SCROLL_CONFIG:
                // For example, flag 3 sets bit 1 (cycling on) and bit 0 (smooth off), while flag 0
                // gives smooth, non-cycling scrolling.
                int flag = value.toInt();
                if (mAdapter != null) {
                    mAdapter.setScrollCycle((flag & FLAG_SCROLL_CYCLE) != 0);
                }

                if (mScrollHelper != null) {
                    mScrollHelper.setScrollSmooth((flag & FLAG_SCROLL_NOT_SMOOTH) == 0);
                    // bits 2-4 carry the adsorb position
                    mScrollHelper.setAdsorbPosition(flag & ScrollHelper.FLAG_ADSORB_POSITION);
                }
                break;

            default:
                return super.setAttribute(key, value);

        }
        return true;
    }

    @Override
    public boolean customChildren() {
        // Reports that this node handles its own children, which here happens through the adapter.
        return true;
    }

    @Override
    protected void bindEventsListener() {
        // The adapter wraps this listener for each item; with no adapter the listener is not used.
        if (mAdapter != null) {
            mAdapter.setEventListener(mEventListener);
        }
    }

    @Override
    public void clear() {
        // Dropping the adapter and helper makes later attribute values for them no-ops.
        super.clear();
        mScrollHelper = null;
        mAdapter = null;
    }

    public static class Builder implements ViewNode.IBuilder {

        @Override
        public ViewNode build() {
            // Yields null instead of a node when the RecyclerView check fails.
            return (com.e.udk.foundation.compat.recyclerview.RecyclerView.isAndroidInstalled()) ? new ScrollView() : null;
        }
    }
}
