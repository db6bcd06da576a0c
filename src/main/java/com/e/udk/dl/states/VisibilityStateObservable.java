/*
 * Listens to a view node's visibility changes and forwards the matching registered state to the
 * listener. Before forwarding, it records the previous visibility in that state.
 */
package com.e.udk.dl.states;

import com.e.udk.dl.view.ViewNode;

import java.util.HashMap;
import java.util.Map;

class VisibilityStateObservable implements ViewNode.VisibilityObserver, IStateObservable {

    private final ViewNode mViewNode;
    private final ViewNode.StateListener mListener;
    private final Map<Integer, DLState> mVisibilityMap = new HashMap<>(3);

    VisibilityStateObservable(ViewNode viewNode, ViewNode.StateListener listener) {
        this.mViewNode = viewNode;
        this.mListener = listener;
        viewNode.addVisibilityObserver(this);
    }

    @Override
    public void observe(DLState state) {
        // Keyed by type minus one, so VISIBLE goes to 0 and GONE to 2. A later state of the same
        // type replaces the earlier one.
        mVisibilityMap.put(state.type - 1, state);
    }

    @Override
    public void onVisibilityChanged(ViewNode changedView, int fromState, int toState) {
        final DLState state;
        if (mVisibilityMap.size() <= 0 || (state = mVisibilityMap.get(toState)) == null) {
            return;
        }
        // Turns the index back into a type code: a change from 0 to 2 fires the GONE state with
        // lastStateType 1 (VISIBLE).
        state.putParam(DLState.LAST_STATE_TYPE, fromState + 1);
        mListener.onStateChanged(mViewNode, state);
    }
}
