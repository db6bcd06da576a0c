/*
 * An empty AnimationListener whose onEnd does nothing.
 */
package com.e.udk.dl.animations;

public class SimpleAnimationListener implements AnimationListener {
  public void onEnd(String tag) {
  }
}
