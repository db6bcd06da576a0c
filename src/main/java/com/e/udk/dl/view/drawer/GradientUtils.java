/*
 * Builds an Android Shader from a four-entry gradient description sized to a draw area.
 * calculateGradientShader picks start and end points from the mode: fixed edges or corners for the
 * preset directions, a centre and radius for radial, and for a custom angle a line computed in a
 * unit square by calculateCustomDirections and its two helpers. When the positions run past 0 or
 * 1, those helpers lengthen the line and compressPositions rescales the positions onto it, so each
 * color still lands where asked. The custom line is drawn on the shorter side and stretched back
 * to the area's aspect ratio by a local matrix.
 */
package com.e.udk.dl.view.drawer;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import androidx.annotation.NonNull;

/**
 * 帮助创建渐变效果使用
 */
public class GradientUtils {
    // 表明渐变模式
    // 从上到下渐变
    private static final int GRADIENT_ORIENTATION_TOP_BOTTOM = 0;
    // 从左到右渐变
    private static final int GRADIENT_ORIENTATION_LEFT_RIGHT = 1;
    // 渐变方向为左上-右下
    private static final int GRADIENT_ORIENTATION_TOPLEFT_BOTTOMRIGHT = 2;
    // 渐变方向为右上-左下
    private static final int GRADIENT_ORIENTATION_TOPRIGHT_BOTTOMLEFT = 3;

    // 径向渐变
    private static final int GRADIENT_ORIENTATION_RADIAL = 5;
    /**
     * 自定义渐变角度
     */
    private static final int GRADIENT_ORIENTATION_CUSTOM = 4;
    /**
     * detail must hold [int[] colors, Integer mode, float[] positions or null, float[] extra or
     * null]; the casts throw on other types. Start and end begin at the origin, and each mode sets
     * only the coordinates that differ from 0.
     */
    public static Shader calculateGradientShader(@NonNull Object[] detail, int drawWidth, int drawHeight) {
        final int[] color = (int[]) detail[0];
        final int colorMode = (int) detail[1];
        float startX = 0;
        float startY = 0;
        float endX = 0;
        float endY = 0;
        // 每个颜色的位置
        final float[] position = (float[]) detail[2];
        // 直接使用额外描述信息设置起点和终点坐标
        final float[] extra = (float[]) detail[3];

        switch (colorMode) {
            case GRADIENT_ORIENTATION_LEFT_RIGHT:
                endX = drawWidth;
                break;
            case GRADIENT_ORIENTATION_TOPLEFT_BOTTOMRIGHT:
                endX = drawWidth;
                endY = drawHeight;
                break;
            case GRADIENT_ORIENTATION_TOPRIGHT_BOTTOMLEFT:
                // Runs from (width, 0) to (0, height).
                startX = drawWidth;
                endY = drawHeight;
                break;
            case GRADIENT_ORIENTATION_CUSTOM:
                // 自定义渐变角度, extra[0]表示角度
                if (null != extra) {
                    float[] points = calculateCustomDirections(extra, position);
                    // The unit-square points are scaled by the shorter side, e.g. a 200×100 area
                    // gives a 100×100 square that the matrix below widens to 200.
                    int diff = Math.min(drawWidth, drawHeight);
                    // 两个点根据自定义角度已经计算完毕
                    startX = points[0] * diff;
                    startY = points[1] * diff;
                    endX = points[2] * diff;
                    endY = points[3] * diff;
                }
                break;
            case GRADIENT_ORIENTATION_RADIAL:
                // extra表示: [中心点x比例, 中心点y比例, 半径相对宽度的比例]
                if (null != extra && extra.length >= 3) {
                    // For a 200×100 area and extra [0.5, 0.5, 0.25] this gives centre (100, 50)
                    // and radius 50; endX carries the radius, not an end point.
                    startX = drawWidth * extra[0];
                    startY = drawHeight * extra[1];
                    endX = drawWidth * extra[2];
                    break;
                }
                // Without its centre and radius it is drawn top to bottom, as an unknown mode.
            case GRADIENT_ORIENTATION_TOP_BOTTOM:
            default:
                endY = drawHeight;
                break;
        }

        Shader shader;
        if (GRADIENT_ORIENTATION_RADIAL == colorMode && endX > 0) {
            // Radial gradients use the positions as given, without compression. A radius of 0
            // can't be drawn as one.
            shader = new RadialGradient(startX, startY, endX, color, position, Shader.TileMode.CLAMP);
        } else if (GRADIENT_ORIENTATION_CUSTOM == colorMode) {
            // 自定义角度的时候，需要兼容超过0%、100%的情况
            float[] gradientPositions = compressPositions(position);
            // Only this mode compresses positions, because only its line was lengthened to cover
            // positions outside 0 to 1.
            shader = new LinearGradient(startX, startY, endX, endY, color, gradientPositions, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // 自定义角度渐变，需要对拉伸后的渐变进行压扁恢复到原始的宽高比例，
            // 方式是先拉伸起点和终点值，使得按照该角度计算的时候，起点/终点不超过0%~100%
            // 然后对渐变效果进行等比缩放
            if (drawWidth < drawHeight) {
                // 表面渐变效果因为拉伸效果显示过窄，
                matrix.setScale(1f, 1f * drawHeight / drawWidth);
            } else {
                // 表面渐变效果因为拉伸效果显示过长，
                matrix.setScale(1f * drawWidth / drawHeight, 1f);
            }
            // Scaling the longer axis by width/height or height/width spreads the square over the
            // whole area, e.g. 200/100 = 2 along x for a 200×100 area.
            shader.setLocalMatrix(matrix);
        } else {
            shader = new LinearGradient(startX, startY, endX, endY, color, position, Shader.TileMode.CLAMP);
        }
        return shader;
    }

    /**
     * 根据自定义角度计算起点/终点坐标
     */
    private static float[] calculateCustomDirections(float[] extra, float[] gradientPositions) {

        // Holds startX, startY, endX, endY as fractions of the unit square, y growing downward.
        float[] realDirections = new float[4];
        float angle = extra[0];
        // Java's % keeps the sign, so a negative angle is turned into its positive equal, e.g. -90
        // into 270.
        angle = (angle % 360 + 360) % 360;
        // times is the quarter turn 0 to 3 and startAngle the rest within it, e.g. 135 gives times
        // 1 and startAngle 45.
        int times = (int) (angle / 90f);
        float startAngle = angle % 90;

        // 如果角度为90的整数倍，则按照正常的矩形进行判定
        if (startAngle == 0f) {
            return getRightAngleFloats(gradientPositions, realDirections, times);
        } else {
            // 角度按照锐角角度来处理
            return getAcuteAngleFloats(gradientPositions, realDirections, startAngle, times);
        }
    }

    /**
     * 按照正常的矩形进行角度处理
     */
    private static float[] getRightAngleFloats(float[] gradientPositions, float[] realDirections, final int times) {
        // Each quarter runs along one edge: 0 from bottom (0,1) to top (0,0), 90 from left to
        // right, 180 from top to bottom, 270 from right to left.
        switch (times % 4) {
            case 0:
                // [0,1]
                realDirections[0] = 0f;
                realDirections[1] = 1f;
                realDirections[2] = 0f;
                realDirections[3] = 0f;
                break;
            case 1:
                // [1,0]
                realDirections[0] = 0f;
                realDirections[1] = 0f;
                realDirections[2] = 1f;
                realDirections[3] = 0f;
                break;
            case 2:
                // [0]
                realDirections[0] = 0f;
                realDirections[1] = 0f;
                realDirections[2] = 0f;
                realDirections[3] = 1f;
                break;
            case 3:
                // [1]
                realDirections[0] = 1f;
                realDirections[1] = 0f;
                realDirections[2] = 0f;
                realDirections[3] = 0f;
                break;
            default:
                break;
        }

        // 判定是否越界
        if (gradientPositions == null || gradientPositions.length < 2) {
            return realDirections;
        }
        float start = gradientPositions[0];
        float end = gradientPositions[gradientPositions.length - 1];
        final float min = Math.min(start, end);
        final float max = Math.max(start, end);

        // The start is pushed back by the overshoot, e.g. angle 0 with positions [-0.2, 1] moves
        // it from y 1 to 1.2; compressPositions then puts position 0 at 0.2 / 1.2 of the way,
        // which is y 1 again.
        if (min < 0f) {
            // 起点小于0，需要将其拉高，但是值只能修改一个，因此需要将其他的进行放大
            float diff = Math.abs(min);

            switch (times % 4) {
                case 0:
                    // [0,1]
                    realDirections[1] = 1f + diff;
                    break;
                case 1:
                    // [1,0]
                    realDirections[0] = 0f - diff;
                    break;
                case 2:
                    // [0]
                    realDirections[1] = 0f - diff;
                    break;
                case 3:
                    // [1]
                    realDirections[0] = 1f + diff;
                    break;
                default:
                    break;
            }
        }

        // The end moves forward by max − 1, e.g. positions [0, 1.5] at angle 90 move it from x 1
        // to 1.5.
        if (max > 1f) {
            float diff = max - 1f;

            switch (times % 4) {
                case 0:
                    // [0,1]
                    realDirections[3] = 0f - diff;
                    break;
                case 1:
                    // [1,0]
                    realDirections[2] = 1f + diff;
                    break;
                case 2:
                    // [0]
                    realDirections[3] = 1f + diff;
                    break;
                case 3:
                    // [1]
                    realDirections[2] = 0f - diff;
                    break;
                default:
                    break;
            }
        }

        return realDirections;
    }

    /**
     * 角度按照锐角角度来处理
     */
    @NonNull
    private static float[] getAcuteAngleFloats(float[] gradientPositions,
            float[] realDirections, float startAngle, int times) {
        // 拉伸比例
        float widthM = 1f;
        float heightM = 1f;
        double angle = 0f;
        // Quarters 1 and 3 use the complement so the trigonometry below works on the same kind of
        // angle in every quarter.
        switch (times % 4) {
            default:
                // 按照等腰直角三角形进行计算，保证100%的拉伸
            case 0:
            case 2:
                angle = (float) (startAngle / 180.0 * Math.PI);

                break;
            case 1:
            case 3:
                angle = (float) ((90f - startAngle) / 180.0 * Math.PI);

                break;
        }

        // 按照等腰直角三角形进行计算
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        double tan = Math.tan(angle);

        // These steps give height = 0.5·(sin + cos), half the length of a line through the centre
        // whose perpendicular ends touch the far corners: about 0.707 at 45 degrees, 0.683 at 30.
        float bottomLeft = (float) (0.5f / cos);
        float rightTop = 0.5f - (float) (0.5f * tan);
        float height = bottomLeft + (float) (rightTop * sin);
        // 等腰比例
        float length = (float) (height * cos);
        // moveX and moveY split that half-length into x and y, e.g. both are 0.5 at 45 degrees, so
        // quarter 0 runs from corner (0,1) to corner (1,0).
        float moveX = (float) (height * sin) / widthM;
        float moveY = length / heightM;

        // 以中心点(0.5, 0.5)为基准计算起点和终点
        switch (times){
            case 0:
                realDirections[0] = 0.5f - moveX;
                realDirections[1] = 0.5f + moveY;
                realDirections[2] = 0.5f + moveX;
                realDirections[3] = 0.5f - moveY;
                break;
            case 1:
                realDirections[0] = 0.5f - moveX;
                realDirections[1] = 0.5f - moveY;
                realDirections[2] = 0.5f + moveX;
                realDirections[3] = 0.5f + moveY;
                break;
            case 2:
                realDirections[0] = 0.5f + moveX;
                realDirections[1] = 0.5f - moveY;
                realDirections[2] = 0.5f - moveX;
                realDirections[3] = 0.5f + moveY;
                break;
            case 3:
            default:
                realDirections[0] = 0.5f + moveX;
                realDirections[1] = 0.5f + moveY;
                realDirections[2] = 0.5f - moveX;
                realDirections[3] = 0.5f - moveY;
                break;
        }

        // 判定是否越界
        if (gradientPositions == null || gradientPositions.length < 2) {
            return realDirections;
        }
        float start = gradientPositions[0];
        float end = gradientPositions[gradientPositions.length - 1];
        final float min = Math.min(start, end);
        final float max = Math.max(start, end);
        // 重新使用拉伸比例来进行长度计算
        float anotherEdge = (float) (Math.abs(realDirections[0] - realDirections[2]) * widthM / sin);
        if (min < 0f) {
            // 起点小于0，需要将其拉高，但是值只能修改一个，因此需要将其他的进行放大
            float diff = Math.abs(min);

            // The start moves back by the overshoot times that length, e.g. min −0.1 at 45 degrees
            // moves it 0.141 along the line, about 0.1 on each axis.
            length = diff * anotherEdge;
            moveX = (float) (length * sin) / widthM;
            moveY = (float) (length * cos) / heightM;

            switch (times % 4) {
                case 0:
                    // [0,1]
                    realDirections[0] -= moveX;
                    realDirections[1] += moveY;
                    break;
                case 1:
                    // [1,0]
                    realDirections[0] -= moveX;
                    realDirections[1] -= moveY;
                    break;
                case 2:
                    // [0]
                    realDirections[0] += moveX;
                    realDirections[1] -= moveY;
                    break;
                case 3:
                    // [1]
                    realDirections[0] += moveX;
                    realDirections[1] += moveY;
                    break;
                default:
                    break;
            }
        }

        if (max > 1f) {
            float diff = max - 1f;

            // The end is extended the same way by max − 1.
            length = diff * anotherEdge;
            moveX = (float) (length * sin) / widthM;
            moveY = (float) (length * cos) / heightM;

            switch (times % 4) {
                case 0:
                    // [0,1]
                    realDirections[2] += moveX;
                    realDirections[3] -= moveY;
                    break;
                case 1:
                    // [1,0]
                    realDirections[2] += moveX;
                    realDirections[3] += moveY;
                    break;
                case 2:
                    // [0]
                    realDirections[2] -= moveX;
                    realDirections[3] += moveY;
                    break;
                case 3:
                    // [1]
                    realDirections[2] -= moveX;
                    realDirections[3] -= moveY;
                    break;
                default:
                    break;
            }
        }

        return realDirections;
    }

    /**
     * 将超出[0, 1]范围的位置控制点按比例压缩到[0, 1]范围内
     */
    private static float[] compressPositions(float[] position) {
        // Null or single-entry positions come back as they are, and so do arrays whose first and
        // last entries both lie within 0 to 1.
        if (position == null
                || position.length < 2) {
            return position;
        }

        int length = position.length;
        float start = position[0];
        float end = position[length - 1];
        // skip
        if (start < 0f || start > 1f
                || end < 0f || end > 1f) {
        } else {
            return position;
        }

        // 边缘值
        final float min = Math.min(Math.min(start, end), 0f);
        final float max = Math.max(Math.max(start, end), 1f);
        // 跨距
        float diff = max - min;
        if (diff <= 0f) {
            return position;
        }
        // A new array is returned, leaving the caller's positions as they were.
        final float[] mutablePosition = new float[length];
        for (int i = 0; i < length; i++) {
            mutablePosition[i] = (position[i] - min) / diff;
        }
        return mutablePosition;
    }
}
