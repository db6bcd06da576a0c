/*
 * Image node backed by NativeImageImp that loads its source through the context's image loader and
 * applies the result according to its type. setImageSrc hands the loader a DLImageLoadListener
 * that captures blur, clip and source at call time. On success a Bitmap is clipped or blurred, a
 * Movie goes to setMovie, and other drawables go through setImageDrawable. There, APNG playback
 * gets loop limits, a start delay through StartDelayRunnable and, when a repeat delay is set,
 * timed restarts through RepeatDelayRunnable.
 */
package com.e.udk.dl.view.widget.image;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.IImageLoader;
import com.e.udk.dl.animations.AnimationListener;
import com.e.udk.dl.constant.DLScaleType;
import com.e.udk.dl.utils.DlTraceUtils;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.ViewLayoutEngine;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import org.json.JSONArray;

public class NativeImage extends BaseImage {
	private static final String TAG = "NativeImage";
    private float[] mClip;

    public static class Builder implements ViewNode.IBuilder {
		@Override
		public NativeImage build() {
			return new NativeImage();
		}
	}

	public NativeImage() {

	}


	/**
	 * Any value without a case here falls back to FIT_XY, the same type createNative starts with.
	 */
	private ImageView.ScaleType getScaleType(int scaleType) {
		switch (scaleType) {
			case DLScaleType.FIT_CENTER:
				return ImageView.ScaleType.FIT_CENTER;
			case DLScaleType.CENTER_CROP:
				return ImageView.ScaleType.CENTER_CROP;
			case DLScaleType.CENTER:
				return ImageView.ScaleType.CENTER;
            default:
				return ImageView.ScaleType.FIT_XY;
		}
	}


	@NonNull
	@Override
	protected ViewLayoutEngine<NativeImageImp> createLayoutEngine() {
		return new ViewLayoutEngine<>(this, mNative);
	}

	@NonNull
	@Override
	protected NativeImageImp createNative(DLContext dlContext) {
		NativeImageImp imageView = new NativeImageImp(getDLContext().getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imageView.setCropToPadding(true);
		}
		return imageView;
	}

	@Override
	public void setImageSrc(Object imageSrc) {
        // Checks the stored field rather than the argument, so a node with no source set skips
        // loading.
        if (mImageSrc == null) {
            return;
        }

		// Blur type, clip, source and params are captured in the listener now, so reassigning
		// these fields while the load runs does not change what this result uses.
		getDLContext().getImageLoader().loadImage(imageSrc ,
				new DLImageLoadListener(this, mBlurType, mClip, mImageSrc, mNative, mBlurParams));
	}

    @Override
    protected void clipSrc(float[] clip){
        if(clip == null || clip.length < 4){
            return;
        }
        // Only stored here; it reaches the listener of the next load.
        mClip = clip;
    }

    @Override
    public void setScaleType(int scaleType){
		ImageView.ScaleType stype = getScaleType(scaleType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && stype == ImageView.ScaleType.CENTER_CROP) {
            mNative.setCropToPadding(true);
        }
		mNative.setScaleType(stype);
    }

	@Override
	public void clear() {
		super.clear();
		mClip = null;
	}

	private static class DLImageLoadListener implements IImageLoader.DLImageLoadListener {
        @NonNull
	    private final NativeImage viewNode;
        private final Object imageSrc;
        private final int blurType;
        private final float[] clip;
        @NonNull
		private final WeakReference<NativeImageImp> nativeImageRef;
        protected JSONArray blurParams;

        public DLImageLoadListener(NativeImage viewNode, int blurType, float[] clip, Object imageSrc, NativeImageImp nativeImageImp, JSONArray blurParams) {
            this.viewNode = viewNode;
            this.blurType = blurType;
            this.clip = clip;
            this.imageSrc = imageSrc;
			nativeImageRef = new WeakReference<>(nativeImageImp);
            this.blurParams = blurParams;
        }


		private void setImageDrawable(NativeImageImp nativeImageImp, Drawable drawable) {
            // Checked again at delivery because autoplay may have changed since the load began.
            if(!viewNode.mAutoPlay) {
                return;
            }
			if (drawable instanceof APNGDrawable) {
				APNGDrawable apngDrawable = (APNGDrawable) drawable;
				int repeatDelay = viewNode.getRepeatDelay();
				int playCount = viewNode.getPlayCount();
				// With a repeat delay, each pass is limited to one loop and RepeatDelayRunnable
				// restarts it after the delay; otherwise the play count goes straight to the
				// decoder's loop limit.
				if(repeatDelay > 0 && playCount != 1){
					//如果,有循环时间,分开处理重复播放
					apngDrawable.setLoopLimit(1);
					apngDrawable.getFrameSeqDecoder().addRenderListener(new RepeatDelayRunnable(viewNode, apngDrawable));
				} else {
					apngDrawable.setLoopLimit(playCount);
				}
			}

			if (viewNode.getStartDelay() <= 0) {
                nativeImageImp.setImageDrawable(drawable);
            } else {
                // Posted on the view so the drawable appears after the start delay; the runnable
                // holds the view weakly as well.
                nativeImageImp.postDelayed(new StartDelayRunnable(nativeImageRef, drawable),
                        viewNode.getStartDelay());
            }
        }
		/**
		 * A 200x100 bitmap with clip 0.5, 0, 0.75, 1 gives offset 100 and width 150, clamped to
		 * 100, so the right half is kept; a zero width or height returns the source bitmap
		 * unchanged.
		 */
		private Bitmap clipBitmap(Bitmap srcBitmap, float[] clip) {
			int originW = srcBitmap.getWidth();
			int originH = srcBitmap.getHeight();

			int widthOffset = calculatePx(originW, clip[0]);
			int heightOffset = calculatePx(originH, clip[1]);
			int clipWidth = calculatePx(originW, clip[2]);
			int clipHeight = calculatePx(originH, clip[3]);

			if(widthOffset + clipWidth > originW) {
				clipWidth = originW - widthOffset;
			}
			if(heightOffset + clipHeight > originH) {
				clipHeight = originH - heightOffset;
			}

			Bitmap clipBitmap = (clipWidth != 0 && clipHeight != 0) ?
					Bitmap.createBitmap(srcBitmap, widthOffset, heightOffset, clipWidth, clipHeight) : srcBitmap;

			return clipBitmap;
		}

		/**
		 * Values between 0 and 1 are fractions of the size, 1 is the full size, and values above 1
		 * are pixels capped at the size: for 200, 0.25 gives 50, 80 gives 80 and 300 gives 200. A
		 * zero or negative value or size gives 0.
		 */
		private int calculatePx(int origin, float value) {
            if (origin <= 0 || value <= 0) {
                return 0;
            }
			if (value == 1.0f || value >= origin) {
				return origin;
			}
			if (value > 1) {
				return (int) (value);
			}
			return (int) (origin * value);
		}


		@Override
		public void onLoadSuccess(@Nullable File file, @Nullable Object drawable) {
			NativeImageImp nativeImageImp = nativeImageRef.get();
			if (nativeImageImp == null) {
			    return;
            }
			if(drawable instanceof Bitmap){
                if (blurType == BaseImage.NONE_BLUR) {
                    Bitmap b = (Bitmap) drawable;
                    if(clip != null) {
                        b = clipBitmap(b, clip);
                    }
                    nativeImageImp.setImageBitmap(b);
                } else if (blurType == BaseImage.GAUSSIAN_BLUR) {
                    DLContext dlContext = viewNode.getDLContext();
                    // Gaussian blur needs the context, the source and the params; the loader
                    // receives the view together with the bitmap and the first param.
                    if(dlContext == null || imageSrc == null || blurParams == null) {
						return;
					}
                    IImageLoader loader = dlContext.getImageLoader();
                    if(loader == null) {
						return;
                    }

                    loader.setGaussBlurBitmap(imageSrc, (Bitmap)drawable, (float) blurParams.optDouble(0), nativeImageImp);

                }
            } else if (drawable instanceof Movie) {

                // As with drawables, a Movie is shown only while autoplay is on.
                if(!viewNode.mAutoPlay) {
					return;
                }
                nativeImageImp.setMovie((Movie) drawable);
            } else if (drawable instanceof Drawable) {

                setImageDrawable(nativeImageImp, (Drawable) drawable);
            }
		}

		@Override
		public void onFailed(Object imageSrc, int errorCode, Exception error) {
			DlTraceUtils.traceTemplateImageLoadFail(imageSrc, errorCode, error);
		}

	}

	/**
	 * 延迟开始绘制APNG
	 */
	private static class StartDelayRunnable implements Runnable {
		private final WeakReference<NativeImageImp> mNativeImageRef;
		private final Drawable mDrawable;

		public StartDelayRunnable(WeakReference<NativeImageImp> nativeImageRef, Drawable drawable) {
			mNativeImageRef = nativeImageRef;
			mDrawable = drawable;
		}

		@Override
		public void run() {
			NativeImageImp imageView = mNativeImageRef.get();
			if (imageView == null) {
			    return;
            }
			imageView.setImageDrawable(mDrawable);
		}
	}

	/**
	 * 重复播放
	 */
	private static class RepeatDelayRunnable implements Runnable, FrameSeqDecoder.RenderListener {

		private final WeakReference<BaseImage> mImgViewNodeRef;
		private final APNGDrawable mAPNGDrawable;
		/**
		 * A play count of 0 becomes -1; because onEnd only decrements, a count that starts below 1
		 * never reaches zero and replays without end, while 3 ends after the third pass.
		 */
		private int                mRemainPlayCount;

		public RepeatDelayRunnable(BaseImage imgViewNode, APNGDrawable apngDrawable) {
			mImgViewNodeRef = new WeakReference<>(imgViewNode);
			mAPNGDrawable = apngDrawable;
			int playCount = imgViewNode.getPlayCount();
			mRemainPlayCount = playCount == 0 ? -1 : playCount;
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onRender(ByteBuffer byteBuffer) {

		}

		@Override
		public void onEnd() {
			BaseImage item = mImgViewNodeRef.get();
			if (item == null ) return;
			NativeImageImp imageView = item.getNativeView();
			if (imageView == null) return;
			mRemainPlayCount--;
			if (mRemainPlayCount == 0) {
				// The decoder ends on its own thread; the host hears the end on the main thread.
				final AnimationListener listener = item.mListener;
				final String group = item.mGroup;
				if(null != listener) {
					imageView.post(new Runnable() {
						@Override
						public void run() {
							listener.onEnd(group);
						}
					});
				}
				return;
			}

			// Reposts this runnable on the view; run restarts the drawable once the repeat delay
			// has passed.
			imageView.postDelayed(this, item.getRepeatDelay());
		}

		@Override
		public void run() {
			mAPNGDrawable.start();
		}
	}
}
