package com.e.udk.dl.animations;

/**
 * Told when an animation group, or the animation group of an animatable image, has finished.
 */
public interface AnimationListener {
    /**
     * @param tag the name of the group that ended
     */
    void onEnd(String tag);
}
