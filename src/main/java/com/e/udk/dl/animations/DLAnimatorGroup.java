/*
 * Controls shared by both group strategies, and the builder that collects a group's animators
 * before build.
 */
package com.e.udk.dl.animations;

public interface DLAnimatorGroup {
    void start();
    void start(AnimationListener listener);
    void cancel();
    void pause();
    void resume();
    void showFraction(float fraction);
    void clearListeners();

    interface Builder {
        void playWith(DLAnimator animator);
        DLAnimatorGroup build();
    }
}
