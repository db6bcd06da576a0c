/*
 * Shared attribute handling for image nodes: setAttribute stores source, blur, clip, scale and
 * animation timing values, while the subclass does the loading through setImageSrc, clipSrc and
 * setScaleType. Loading waits for onParseValueFinished, so all attributes of one parse are in
 * place first, whatever their order. A non-empty group turns autoplay off and registers the node
 * with its view root. The load then waits for startAnimatableSrc, which also stores the listener
 * that is told when playback ends.
 */
package com.e.udk.dl.view.widget.image;

import android.text.TextUtils;

import com.e.udk.dl.animations.AnimationListener;
import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.ViewLayoutEngine;
import com.e.udk.dl.view.viewroot.IViewRoot;

import org.json.JSONArray;

public abstract class BaseImage extends ViewNode<ViewLayoutEngine<NativeImageImp>, NativeImageImp> {
    private static final String TAG = "BaseImage";
    public static final int NONE_BLUR     = 0;//无模糊效果
    public static final int GAUSSIAN_BLUR = 1;//高斯模糊
    private int mStartDelay;
    private int mRepeatDelay;
    private int mPlayCount;
    private int mScaleType;
    protected Object mImageSrc;
    protected int mBlurType = NONE_BLUR; //模糊类型
    protected JSONArray mBlurParams; //模糊参数
    protected boolean mAutoPlay = true;
    protected String mGroup;
    protected AnimationListener mListener;


    /**
     * Set when the source or blur settings change; a load runs at the end of parsing only if this
     * is set and autoplay is on.
     */
    private boolean mImageChanged = false;

    protected BaseImage() {
        super();
    }

    protected abstract void setImageSrc(Object imageSrc);

    protected int getStartDelay() {
        return mStartDelay;
    }

    protected int getRepeatDelay() {
        return mRepeatDelay;
    }

    protected int getPlayCount() {
        return mPlayCount;
    }

    protected int getScaleType(){
        return mScaleType;
    }

    protected  abstract void clipSrc(float[] clip);

    protected  abstract void setScaleType(int scaleType);

    @Override
    protected boolean setAttribute(String key, IValue value) {
        switch (key) {
            case Attribute.ImageView.RES: // 图片源
                mImageSrc = value.toObject();
                mImageChanged = true;
                break;
            case Attribute.ImageView.SCALE_TYPE: // 缩放类型
                mScaleType = value.toInt();
                setScaleType(mScaleType);
                break;
            case Attribute.ImageView.BLUR_TYPE: // 模糊类型
                mBlurType = value.toInt();
                mImageChanged = true;
                break;
            case Attribute.ImageView.BLUR_PARAMS: // 模糊参数
                mBlurParams = (JSONArray) value.toObject();
                mImageChanged = true;
                break;
            case Attribute.ImageView.CLIP_RES: // 裁剪区域
                // The clip is read as left, top, width, height, with missing entries defaulting to
                // 0, 0, 1, 1.
                if (value.toObject() instanceof JSONArray) {
                    JSONArray clipJson = (JSONArray) value.toObject();
                    if(clipJson.length() == 0){
                        break;
                    }
                    float left =  (float)clipJson.optDouble(0, 0);
                    float top =  (float)clipJson.optDouble(1, 0);
                    float width =  (float)clipJson.optDouble(2, 1);
                    float height =  (float)clipJson.optDouble(3, 1);
                    float[] clip = new float[]{left, top, width, height};
                    // A left or top of 1 or a zero width or height leaves nothing to show, and 0,
                    // 0, 1, 1 is the whole image; both cases leave the stored clip unchanged.
                    if(clip[0] == 1 || clip[1] == 1 || clip[2] == 0 || clip[3] == 0){
                        break;
                    }
                    if(clip[0] == 0 && clip[1] == 0 && clip[2] == 1 && clip[3] == 1){
                        break;
                    }
                    // Setting the clip does not mark the image changed, so it only takes effect
                    // when a later load runs.
                    clipSrc(clip);
                }
                break;
            case Attribute.ImageView.START_DELAY: // 开始延迟
                mStartDelay = value.toInt();
                break;
            case Attribute.ImageView.PLAY_COUNT: // 播放次数
                mPlayCount = value.toInt();
                break;
            case Attribute.ImageView.REPEAT_DELAY: // 重复延迟
                mRepeatDelay = value.toInt();
                break;
            case Attribute.ImageView.GROUP: // 动画分组
                mGroup = value.toString();
                // An empty group lets the image play as soon as it loads, while a named group
                // holds it until startAnimatableSrc. Registration happens only if getViewRoot is
                // non-null at parse time.
                if(TextUtils.isEmpty(mGroup)) {
                    mAutoPlay = true;
                } else {
                    mAutoPlay = false;
                    IViewRoot viewRoot = getViewRoot();
                    if(viewRoot != null) {
                        viewRoot.registerAnimatableImage(mGroup, this);
                    }
                }
                break;
            default:
                return super.setAttribute(key, value);
        }
        return true;
    }

    @Override
    protected void onParseValueFinished() {
        super.onParseValueFinished();
        //属性解析完成后再设置图片
        if (mImageChanged && mAutoPlay) {
            // Clearing the flag first keeps a second end-of-parse call from loading the same
            // source again.
            mImageChanged = false;
            setImageSrc(mImageSrc);
        }
    }


    @Override
    public void clear() {
        super.clear();
        // Puts every field back to the value a newly built node starts with.
        mScaleType = 0;
        mStartDelay = 0;
        mRepeatDelay = 0;
        mPlayCount = 0;
        mImageSrc = null;
        mImageChanged = false;
        mBlurType = NONE_BLUR;
        mBlurParams = null;
        mAutoPlay = true;
        mGroup = null;
        mListener = null;
    }

    public void startAnimatableSrc(AnimationListener listener) {
        // Turning autoplay on before loading matters because the load listeners check mAutoPlay
        // when the result arrives; clearing the flag keeps the next end-of-parse from loading
        // again.
        mAutoPlay = true;
        mImageChanged = false;
        mListener = listener;
        setImageSrc(mImageSrc);
    }

}
