/*
 * Contract for applying a DLState to a view node.
 */
package com.e.udk.dl.states;

import com.e.udk.dl.view.ViewNode;

public interface IStateHandler {

    void handleState(ViewNode viewNode, DLState state);
}
