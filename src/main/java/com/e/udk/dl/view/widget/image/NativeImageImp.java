package com.e.udk.dl.view.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e.udk.dl.view.INativeView;
import com.e.udk.dl.view.drawer.IDrawer;
import com.e.udk.dl.view.layout.ViewLayoutEngine;

/**
 * ImageView that lets the image node's engine adjust measure specs, draws the node's drawer
 * around its content, and can play a GIF Movie in place of a drawable.
 */
public class NativeImageImp extends ImageView implements INativeView<BaseImage> {
    private BaseImage mViewNode;
    /**
     * The playing GIF; while set it is drawn instead of the drawable.
     */
    private MovieGif mMovieGif;

    public NativeImageImp(Context context) {
        super(context);
    }

    @Override
    public void setViewNode(BaseImage viewNode) {
        mViewNode = viewNode;
    }

    /**
     * Plays the movie with the node's start delay, play count and repeat delay. It replaces the
     * current drawable.
     */
    public void setMovie(@NonNull Movie movie) {
        setImageDrawable(null);
        mMovieGif = new MovieGif(mViewNode, this, movie);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // setImageBitmap also ends here, so any new image drops the movie.
        mMovieGif = null;
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewLayoutEngine<NativeImageImp> layoutEngine;
        // With no node or engine bound, the incoming specs are used unchanged.
        if (mViewNode == null || (layoutEngine = mViewNode.getLayoutEngine()) == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The first pass measures with the specs returned by beforeMeasure. If afterMeasure
        // returns specs, a second pass runs with them.
        Pair<Integer, Integer> pair = layoutEngine.beforeMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(pair.first, pair.second);

        pair = layoutEngine.afterMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pair != null) {
            super.onMeasure(pair.first, pair.second);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovieGif == null) {
            super.onDraw(canvas);
            return;
        }
        // MovieGif scales the canvas; restoring keeps the scale away from what draws after it
        // (foreground, the node's border).
        int saveCount = canvas.save();
        mMovieGif.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void draw(Canvas canvas) {
        // Size is read once so that afterDraw gets the same values as beforeDraw.
        IDrawer drawer = mViewNode == null ? null : mViewNode.getDrawer();
        int width = 0;
        int height = 0;
        if (drawer != null) {
            width = getWidth();
            height = getHeight();
            drawer.beforeDraw(canvas, width, height);
        }

        super.draw(canvas);

        if (drawer != null) {
            drawer.afterDraw(canvas, width, height);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mViewNode != null) {
            mViewNode.onVisibilityChanged(changedView, visibility);
        }
    }
}
