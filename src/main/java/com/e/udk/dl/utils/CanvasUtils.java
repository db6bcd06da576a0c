package com.e.udk.dl.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Round-rect clip, fill and stroke of a view's bounds. Radii come as [TL, TR, BL, BR] in px, or
 * null for square corners. The outer edge of the border follows the same shape as the clip and
 * the background.
 */
public final class CanvasUtils {

    private CanvasUtils() {
    }

    /**
     * Clips to the bounds with the given corner radii. The border is stroked later, inside the
     * same shape, so borderWidth does not change the clip.
     */
    public static void clipCanvas(Canvas canvas, int width, int height, int borderWidth, int[] radius) {
        if (radius == null) {
            canvas.clipRect(0, 0, width, height);
            return;
        }
        canvas.clipPath(roundRectPath(new RectF(0, 0, width, height), radius, 0));
    }

    /**
     * Fills the bounds, under the border.
     */
    public static void drawBackground(Canvas canvas, Paint paint, int width, int height, int borderWidth,
                                      int[] radius) {
        RectF rect = new RectF(0, 0, width, height);
        if (radius == null) {
            canvas.drawRect(rect, paint);
            return;
        }
        canvas.drawPath(roundRectPath(rect, radius, 0), paint);
    }

    /**
     * Strokes the border. The stroke is centred on its path, so the path is inset by half the
     * border width, and the radii with it, to keep the whole stroke inside the bounds.
     */
    public static void drawBorder(Canvas canvas, Paint paint, int width, int height, int borderWidth,
                                  int[] radius) {
        float inset = borderWidth / 2f;
        RectF rect = new RectF(inset, inset, width - inset, height - inset);
        if (radius == null) {
            canvas.drawRect(rect, paint);
            return;
        }
        canvas.drawPath(roundRectPath(rect, radius, inset), paint);
    }

    /**
     * Path.addRoundRect takes the corners as TL, TR, BR, BL, each as an x and a y radius.
     */
    private static Path roundRectPath(RectF rect, int[] radius, float inset) {
        float tl = Math.max(0, radius[0] - inset);
        float tr = Math.max(0, radius[1] - inset);
        float bl = Math.max(0, radius[2] - inset);
        float br = Math.max(0, radius[3] - inset);
        Path path = new Path();
        path.addRoundRect(rect, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        return path;
    }
}
