/*
 * Draws a Movie frame by frame into a NativeImageImp, timed by the node's start delay, repeat
 * delay and play count. Each draw takes the time elapsed since the first draw, picks a frame time,
 * scales the movie to cover the view, and invalidates to get the next call. When playback ends it
 * holds the last frame and tells the node's listener once.
 */
package com.e.udk.dl.view.widget.image;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import com.e.udk.dl.constant.DLScaleType;

public class MovieGif {


    private final NativeImageImp mImageView;
    private final BaseImage mImageViewNode;
    private final Movie mMovie;
    private final int mMovieDuration;
    private final int mMovieWidth;
    private final int mMovieHeight;

    private int mMovieCurrent = -1;
    private long mMovieStart;

    private int mPlayTotalDuration;//播放总时长
    private boolean mEnded;

    /**
     * @param movie, Movie对象
     */
    public MovieGif(BaseImage imageViewNode, NativeImageImp imageView, Movie movie) {
        mImageViewNode = imageViewNode;
        mImageView = imageView;
        mMovie = movie;

        int dur = mMovie.duration();
        if(dur == 0) {
            dur = 1000;  //duration为0时使用默认时长
        }

        mMovieDuration = dur;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mMovieWidth = mMovie.width();
        mMovieHeight = mMovie.height();

        mImageView.invalidate();
    }

    /**
     * The scale is worked out on the first draw and kept for all later draws.
     */
    private float mScaleRatio = -1;
    private float mDrawStartX = 0.0f;
    private void drawMovie(Canvas canvas, int curTime)
    {
        // Each draw gets a fresh canvas, so the frame is drawn again even when its time is unchanged.
        if(curTime != mMovieCurrent) mMovie.setTime(curTime);

        if(mScaleRatio < 0){
            int maxW = mImageView.getWidth();
            int maxH = mImageView.getHeight();
            if(maxW == 0 || maxH == 0){
                mScaleRatio = 0;
            } else if (((float) maxH) / (float) maxW < ((float) mMovieHeight) / (float) mMovieWidth){
                mScaleRatio = ((float) maxW) / (float) mMovieWidth;
            } else {
                mScaleRatio = ((float) maxH) / (float) mMovieHeight;
                //宽度超出时水平居中绘制
                if(mImageViewNode != null && mImageViewNode.getScaleType() == DLScaleType.FILL_TOP) {

                    // Measured in movie units because the canvas is scaled: a 200x100 movie in a
                    // 100x100 view gives ratio 1, extWidth 100 and a start x of -50.
                    float extWidth = mScaleRatio * (float)mMovieWidth - (float) maxW;
                    mDrawStartX = -extWidth / 2 / mScaleRatio;
                }
            }
        }

        // 等比缩放计算
        canvas.scale(mScaleRatio, mScaleRatio);
        mMovie.draw(canvas, mDrawStartX, 0);
        mMovieCurrent = curTime;
    }

    public void draw(Canvas canvas){
        long now = SystemClock.uptimeMillis();
        // Zero marks that no draw has happened yet.
        if(mMovieStart == 0) {
            mMovieStart = now;
        }
        // 第一次进行总播放时长的计算
        if (mPlayTotalDuration == 0) {
            int playCount = mImageViewNode.getPlayCount();
            if(playCount <= 0) {
                mPlayTotalDuration = -1;
            } else {
                // Three plays of a 1000 ms movie with a 500 ms repeat delay and a 200 ms start
                // delay give 3 * 1500 - 500 + 200 = 4200 ms. A play count of 0 or less gives -1,
                // which never ends.
                mPlayTotalDuration = playCount * (mMovieDuration + mImageViewNode.getRepeatDelay()) - mImageViewNode.getRepeatDelay() + mImageViewNode.getStartDelay();
            }
        }

        int circleDuration = (int)(now - mMovieStart);
        if (mPlayTotalDuration > 0 && circleDuration >= mPlayTotalDuration) {
            // 播放完成,让图片停留在最后一帧上
            drawMovie(canvas, mMovieDuration);
            // Later draws keep the last frame, but the end is reported once.
            if(!mEnded && null != mImageViewNode.mListener) {
                mEnded = true;
                mImageViewNode.mListener.onEnd(mImageViewNode.mGroup);
            }
        } else {
            // 开始播放前的delay时间不绘制movie
            if (circleDuration >= mImageViewNode.getStartDelay()) {
                // 绘制movie,并支持重复播放
                int relTime = (circleDuration - mImageViewNode.getStartDelay()) % (mMovieDuration + mImageViewNode.getRepeatDelay());
                if ( relTime > mMovieDuration) {
                    // 重复播放时delay时间内的绘制
                    relTime = mMovieDuration;
                }
                drawMovie(canvas, relTime);
            }
            // Invalidation is requested only while playing; after the end this method asks for no
            // more draws.
            mImageView.invalidate();
        }
    }

}
