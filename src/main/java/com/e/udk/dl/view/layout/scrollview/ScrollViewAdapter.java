/*
 * Turns template children into RecyclerView items. In normal mode there is one item per child
 * template, the view type equals the child index, and every data object received is bound to every
 * item. In data-driven mode the item count is the JSON array's length, and each entry's childIndex
 * field picks the template. With cycling on, the adapter reports Integer.MAX_VALUE items and wraps
 * each position modulo the real count. Each holder's inner listener adds the item's real index as
 * viewIndex before passing events to the adapter's listener.
 */
package com.e.udk.dl.view.layout.scrollview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e.udk.dl.template.TemplateNode;
import com.e.udk.dl.view.ViewFactory;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.events.DLEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ScrollViewAdapter extends RecyclerView.Adapter<ScrollViewAdapter.ViewHolder> {

    /**
     * Field of a data-driven entry that names the template index to use.
     */
    private static final String KEY_CHILD_INDEX = "childIndex";
    /**
     * View type for empty data or a non-object entry; such items get a plain empty View.
     */
    private static final int VALUE_ERROR_VIEW_TYPE = -1;

    private final ScrollView mViewNode;
    private final ViewFactory mFactory;
    private final TemplateNode[] mTemplateNodes;

    private final boolean mDataDriven;
    // data-driven data
    private JSONArray mDataDrivenData;
    /**
     * Each object passed to setData in normal mode is kept here in arrival order and replayed onto
     * every bound item.
     */
    private final List<JSONObject> mNormalDataList = new ArrayList<>();

    /**
     * Real item count: the number of templates in normal mode, the array length in data-driven
     * mode, and 0 until data-driven data arrives.
     */
    private int mDataLen;
    private boolean mScrollCycle = false;

    private ViewNode.EventListener mListener;

    ScrollViewAdapter(boolean dataDriven, TemplateNode[] nodes, ViewFactory factory, ScrollView viewNode) {
        mDataDriven = dataDriven;
        mTemplateNodes = nodes;
        mFactory = factory;
        mViewNode = viewNode;

        if (!dataDriven) {
            mDataLen = nodes.length;
        }
    }

    public void setScrollCycle(boolean scrollCycle) {
        mScrollCycle = scrollCycle;
    }

    public boolean isDataDriven() {
        return mDataDriven;
    }

    public void setData(Object data) {
        if (mDataDriven) {
            // A null array sets the count to 0, so no items are shown.
            mDataDrivenData = (JSONArray) data;
            mDataLen = mDataDrivenData == null ? 0 : mDataDrivenData.length();

        } else {
            mNormalDataList.add((JSONObject) data);
        }
        // Rebinds all items so the new data and count take effect.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A non-negative view type is an index into mTemplateNodes.
        if (viewType >= 0) {
            ViewNode node = mFactory.createViewNodeTree(mViewNode.getViewRoot(), mTemplateNodes[viewType], mViewNode, viewType);

            if (node != null) {
                node.setViewRoot(mViewNode.getViewRoot());
                node.initView();

                // The new node is registered with the scroll view and sized from the parent's
                // measured size and the root's DL measure size before it is wrapped.
                mViewNode.addNativeView(node);
                node.getLayoutEngine().adjustSize(parent.getMeasuredWidth(), parent.getMeasuredHeight(), mViewNode.getViewRoot().getDLMeasureWidth(), mViewNode.getViewRoot().getDLMeasureHeight());
                return new ViewHolder(node);
            }
        }

        // Fallback holder with a null viewNode, which onBindViewHolder skips.
        return new ViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder.viewNode == null) {
            return;
        }

        // With mDataLen 3, cyclic position 7 binds entry 7 % 3 = 1.
        if (mDataLen > 0) {
            if (mDataDriven) {
                // binding data for data-driven view
                holder.viewNode.bindDynamicValue(mDataDrivenData.optJSONObject(position % mDataLen));

            } else {
                for (JSONObject data: mNormalDataList) {
                    // binding data for normal view
                    holder.viewNode.bindDynamicValue(data);
                }
            }
        }

        // outerListener is reset on every bind, so a recycled holder forwards to the current
        // listener.
        holder.outerListener = mListener;
        if (mListener != null) {
            holder.viewNode.setEventListener(holder.innerListener);
        }
    }

    @Override
    public int getItemCount() {
        // For example, mDataLen 3 gives Integer.MAX_VALUE items when cycling and 3 otherwise, and
        // mDataLen 0 gives 0.
        return mDataLen > 0 ? (mScrollCycle ? Integer.MAX_VALUE : mDataLen) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDataLen <= 0) {
            return VALUE_ERROR_VIEW_TYPE;
        }

        int realPosition = position % mDataLen;
        if (!mDataDriven) {
            // Each child template gets its own view type, so holders are reused only for the same
            // child.
            return realPosition;
        }
        // An entry that is no JSON object (e.g. null) gets the error type, so it shows an empty view.
        JSONObject item = mDataDrivenData.optJSONObject(realPosition);
        return item == null ? VALUE_ERROR_VIEW_TYPE : item.optInt(KEY_CHILD_INDEX);
    }

    public void setEventListener(ViewNode.EventListener listener) {
        // Setting the same listener again skips a needless full rebind; a new listener triggers
        // one so every holder picks it up.
        if (listener == mListener) {
            return;
        }

        mListener = listener;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public final ViewNode viewNode;
        public ViewNode.EventListener outerListener;
        public final ViewNode.EventListener innerListener = new ViewNode.EventListener() {
            private int findIndex() {
                // Reads the real count from the adapter of the RecyclerView holding this item;
                // layout position 8 with 3 entries gives index 2.
                int len = ((ScrollViewAdapter)((RecyclerView)itemView.getParent()).getAdapter()).mDataLen;
                return getLayoutPosition() % len;
            }

            @Override
            public void onStart(ViewNode node, DLEvent event) {
                // Each callback does nothing when no outer listener is set, and onEvent then
                // returns false.
                if (outerListener == null) {
                    return;
                }

                event.putParam("viewIndex", findIndex());
                outerListener.onStart(node, event);
            }

            @Override
            public void onProgress(ViewNode node, DLEvent event, float progress) {
                if (outerListener == null) {
                    return;
                }

                event.putParam("viewIndex", findIndex());
                outerListener.onProgress(node, event, progress);
            }

            @Override
            public boolean onEvent(ViewNode node, DLEvent event) {
                if (outerListener == null) {
                    return false;
                }

                event.putParam("viewIndex", findIndex());
                return outerListener.onEvent(node, event);
            }

            @Override
            public void onEnd(ViewNode node, DLEvent event) {
                if (outerListener == null) {
                    return;
                }

                event.putParam("viewIndex", findIndex());
                outerListener.onEnd(node, event);
            }
        };

        public ViewHolder(@NonNull ViewNode node) {
            // Uses the node's native view as the item view.
            super(node.getNativeView());
            viewNode = node;
        }

        public ViewHolder(@NonNull View view) {
            super(view);
            viewNode = null;
        }
    }
}
