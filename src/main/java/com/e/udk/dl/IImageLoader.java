package com.e.udk.dl;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * Image loading done by the host, handed in through {@link DLContext}.
 */
public interface IImageLoader {

    /**
     * Loads the image named by src (attribute "91": usually a URL) and reports to the listener on
     * the main thread.
     */
    void loadImage(Object src, DLImageLoadListener listener);

    /**
     * Blurs the bitmap loaded for src with the given radius and sets the result on target.
     */
    void setGaussBlurBitmap(Object src, Bitmap bitmap, float radius, ImageView target);

    interface DLImageLoadListener {

        /**
         * drawable is a Bitmap, a Movie (GIF), an APNGDrawable or any other Drawable. file is the
         * loaded file when the loader has one.
         */
        void onLoadSuccess(@Nullable File file, @Nullable Object drawable);

        void onFailed(Object src, int errorCode, Exception error);
    }
}
