package com.e.udk.dl.view.events.gesture;

import android.graphics.PointF;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Scores how well a drawn path matches a shape given as points.
 * <p>
 * Both point lists are resampled to {@link #SAMPLE_COUNT} points evenly spaced along their path,
 * moved so that their centroid is the origin and scaled to unit length as one vector. The score
 * is the cosine similarity of the two vectors, so position and size of either path do not matter.
 * In strict mode the path must also keep the shape's orientation and drawing direction, and the
 * score lies in [-1, 1]. Otherwise the best rotation and either drawing direction are taken, and
 * the score lies in [0, 1].
 */
public final class ShapeGestureRecognizer {
    private static final int SAMPLE_COUNT = 64;
    /**
     * The score for lists that cannot be compared: fewer than two points, or a path of zero
     * length.
     */
    private static final float NO_MATCH = -1f;

    private ShapeGestureRecognizer() {
    }

    /**
     * @param source the shape's points
     * @param target the drawn path, in drawing order
     * @param strict true to keep orientation and drawing direction
     * @return the similarity, from -1 to 1; 1 is the same shape
     */
    public static float recognizeGesture(@Nullable List<PointF> source, @Nullable List<PointF> target, boolean strict) {
        float[] sourceVector = normalize(source);
        float[] targetVector = normalize(target);
        if (sourceVector == null || targetVector == null) {
            return NO_MATCH;
        }

        float score;
        if (strict) {
            score = dot(sourceVector, targetVector, false);
        } else {
            score = Math.max(bestRotation(sourceVector, targetVector, false),
                    bestRotation(sourceVector, targetVector, true));
        }
        // Rounding can push a perfect match a little past 1.
        return Math.max(-1f, Math.min(1f, score));
    }

    /**
     * The cosine after rotating the target by the angle that fits it best. With a = sum of the dot
     * products and b = sum of the cross products of matching points, rotating by t gives
     * a cos t + b sin t, whose maximum is sqrt(a^2 + b^2).
     */
    private static float bestRotation(float[] source, float[] target, boolean reverseTarget) {
        double a = dot(source, target, reverseTarget);
        double b = 0;
        int count = source.length / 2;
        for (int i = 0; i < count; i++) {
            int j = reverseTarget ? count - 1 - i : i;
            b += source[i * 2] * target[j * 2 + 1] - source[i * 2 + 1] * target[j * 2];
        }
        return (float) Math.sqrt(a * a + b * b);
    }

    private static float dot(float[] source, float[] target, boolean reverseTarget) {
        double sum = 0;
        int count = source.length / 2;
        for (int i = 0; i < count; i++) {
            int j = reverseTarget ? count - 1 - i : i;
            sum += source[i * 2] * target[j * 2] + source[i * 2 + 1] * target[j * 2 + 1];
        }
        return (float) sum;
    }

    /**
     * Resamples, centres and scales the points into an x,y interleaved vector of unit length.
     * Null when the points do not make a path.
     */
    @Nullable
    private static float[] normalize(@Nullable List<PointF> points) {
        float[] vector = resample(points);
        if (vector == null) {
            return null;
        }

        float centerX = 0;
        float centerY = 0;
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            centerX += vector[i * 2];
            centerY += vector[i * 2 + 1];
        }
        centerX /= SAMPLE_COUNT;
        centerY /= SAMPLE_COUNT;

        double length = 0;
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            vector[i * 2] -= centerX;
            vector[i * 2 + 1] -= centerY;
            length += vector[i * 2] * vector[i * 2] + vector[i * 2 + 1] * vector[i * 2 + 1];
        }
        length = Math.sqrt(length);
        if (length <= 0) {
            return null;
        }
        for (int i = 0; i < vector.length; i++) {
            vector[i] /= length;
        }
        return vector;
    }

    /**
     * Places SAMPLE_COUNT points at equal distances along the path, the first and last on its
     * ends. Null for fewer than two points or a path of zero length.
     */
    @Nullable
    private static float[] resample(@Nullable List<PointF> points) {
        if (points == null || points.size() < 2) {
            return null;
        }

        double pathLength = 0;
        for (int i = 1; i < points.size(); i++) {
            pathLength += distance(points.get(i - 1), points.get(i));
        }
        if (pathLength <= 0) {
            return null;
        }

        double interval = pathLength / (SAMPLE_COUNT - 1);
        float[] result = new float[SAMPLE_COUNT * 2];
        PointF first = points.get(0);
        result[0] = first.x;
        result[1] = first.y;
        int count = 1;

        // Distance walked since the last sample.
        double walked = 0;
        float prevX = first.x;
        float prevY = first.y;
        for (int i = 1; i < points.size() && count < SAMPLE_COUNT; i++) {
            PointF point = points.get(i);
            double segment = Math.hypot(point.x - prevX, point.y - prevY);
            // A segment may hold several samples; each one becomes the start of what is left.
            while (walked + segment >= interval && count < SAMPLE_COUNT) {
                double t = (interval - walked) / segment;
                float x = (float) (prevX + t * (point.x - prevX));
                float y = (float) (prevY + t * (point.y - prevY));
                result[count * 2] = x;
                result[count * 2 + 1] = y;
                count++;
                prevX = x;
                prevY = y;
                segment = Math.hypot(point.x - prevX, point.y - prevY);
                walked = 0;
            }
            walked += segment;
            prevX = point.x;
            prevY = point.y;
        }

        // Rounding can leave the last samples short of the end: they take the path's last point.
        PointF last = points.get(points.size() - 1);
        for (; count < SAMPLE_COUNT; count++) {
            result[count * 2] = last.x;
            result[count * 2 + 1] = last.y;
        }
        return result;
    }

    private static double distance(PointF a, PointF b) {
        return Math.hypot(b.x - a.x, b.y - a.y);
    }
}
