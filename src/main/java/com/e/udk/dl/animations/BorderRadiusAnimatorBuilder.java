package com.e.udk.dl.animations;

import com.e.udk.dl.view.ViewNode;

/**
 * Animates one radius shared by all four corners. Sizes follow the same start and end rules as
 * the width builder.
 */
class BorderRadiusAnimatorBuilder extends BorderWidthAnimatorBuilder {
  /**
   * A new array on every call: the drawer ignores the array instance it already holds, so a
   * reused array would never show a change.
   */
  @Override
  void apply(ViewNode object, int radius) {
    object.setBorderRadius(new int[] {
        radius, radius, radius, radius,
    });
  }
}
