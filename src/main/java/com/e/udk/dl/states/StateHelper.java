/*
 * Routes a view node's states to observers by type. VISIBLE, INVISIBLE and GONE states go to one
 * visibility observable, created when first needed, and all other types are ignored.
 */
package com.e.udk.dl.states;

import com.e.udk.dl.view.ViewNode;

import java.util.List;

public class StateHelper {
    private final ViewNode mViewNode;
    private final ViewNode.StateListener mListener;
    private IStateObservable mVisibilityStateObservable;

    public StateHelper(ViewNode viewNode, ViewNode.StateListener listener) {
        this.mViewNode = viewNode;
        this.mListener = listener;
    }

    public void bindStates(List<DLState> states) {
        for (DLState state : states) {
            switch (state.type) {
                case DLState.VISIBLE:
                case DLState.INVISIBLE:
                case DLState.GONE:
                    // Created lazily and only once, because its constructor registers it on the
                    // view node.
                    if (mVisibilityStateObservable == null) {
                        mVisibilityStateObservable = new VisibilityStateObservable(mViewNode, mListener);
                    }
                    mVisibilityStateObservable.observe(state);
                    break;
                default:
                    break;
            }
        }
    }
}
