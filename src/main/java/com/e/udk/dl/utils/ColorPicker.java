package com.e.udk.dl.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e.udk.dl.IImageLoader;

import java.io.File;

/**
 * Takes a color from an image: a color value that is not "#..." names an image, and its average
 * color is used.
 */
public final class ColorPicker {

    /**
     * Pixels sampled along each side of the image.
     */
    private static final int SAMPLES = 32;

    public interface PickCallback {
        void onPicked(int color);
    }

    private ColorPicker() {
    }

    /**
     * Loads src through the loader and reports the image's average opaque color, or
     * Color.TRANSPARENT when the image fails to load or has no visible pixel. The callback runs on
     * the thread the loader reports on.
     */
    public static void pick(@NonNull IImageLoader loader, String src, @NonNull final PickCallback callback) {
        loader.loadImage(src, new IImageLoader.DLImageLoadListener() {
            @Override
            public void onLoadSuccess(@Nullable File file, @Nullable Object drawable) {
                Bitmap bitmap = toBitmap(file, drawable);
                callback.onPicked(bitmap == null ? Color.TRANSPARENT : averageColor(bitmap));
            }

            @Override
            public void onFailed(Object src, int errorCode, Exception error) {
                callback.onPicked(Color.TRANSPARENT);
            }
        });
    }

    /**
     * A Bitmap is used as is. GIF and APNG results are read from their file (first frame); other
     * drawables are drawn into a small bitmap.
     */
    @Nullable
    private static Bitmap toBitmap(@Nullable File file, @Nullable Object drawable) {
        if (drawable instanceof Bitmap) {
            return (Bitmap) drawable;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (file != null) {
            Bitmap bitmap = decodeSmall(file);
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (drawable instanceof Drawable) {
            Drawable d = (Drawable) drawable;
            Bitmap bitmap = Bitmap.createBitmap(SAMPLES, SAMPLES, Bitmap.Config.ARGB_8888);
            Rect bounds = d.copyBounds();
            d.setBounds(0, 0, SAMPLES, SAMPLES);
            d.draw(new Canvas(bitmap));
            d.setBounds(bounds);
            return bitmap;
        }
        return null;
    }

    @Nullable
    private static Bitmap decodeSmall(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= SAMPLES) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Averages a grid of sampled pixels, weighted by alpha. The result is opaque.
     */
    private static int averageColor(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            // Hardware bitmaps cannot be read pixel by pixel.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (bitmap == null) {
                return Color.TRANSPARENT;
            }
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int stepX = Math.max(1, width / SAMPLES);
        int stepY = Math.max(1, height / SAMPLES);
        long red = 0;
        long green = 0;
        long blue = 0;
        long weight = 0;
        for (int y = stepY / 2; y < height; y += stepY) {
            for (int x = stepX / 2; x < width; x += stepX) {
                int color = bitmap.getPixel(x, y);
                int alpha = Color.alpha(color);
                red += (long) Color.red(color) * alpha;
                green += (long) Color.green(color) * alpha;
                blue += (long) Color.blue(color) * alpha;
                weight += alpha;
            }
        }
        if (weight == 0) {
            return Color.TRANSPARENT;
        }
        return Color.rgb((int) (red / weight), (int) (green / weight), (int) (blue / weight));
    }
}
