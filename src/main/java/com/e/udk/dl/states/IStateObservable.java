/*
 * Package-private contract through which StateHelper hands each DLState to an observer of its
 * kind.
 */
package com.e.udk.dl.states;

interface IStateObservable {
    void observe(DLState state);
}
