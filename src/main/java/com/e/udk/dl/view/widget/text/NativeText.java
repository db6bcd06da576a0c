package com.e.udk.dl.view.widget.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.utils.PxUtils;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.value.ValuesParser;
import com.e.udk.dl.view.BaseNativeViewNode;
import com.e.udk.dl.view.DLMeasureSize;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.params.DLFlexLayoutParams;

/**
 * Text node, backed by NativeTextImpl and laid out by the plain ViewLayoutEngine.
 */
public class NativeText extends BaseNativeViewNode<NativeTextImpl> {

    // Bits of the text style attribute "74".
    private static final int STYLE_BOLD = 1;
    private static final int STYLE_ITALIC = 2;
    private static final int STYLE_STRIKE_THRU = 4;
    private static final int STYLE_UNDERLINE = 8;

    private boolean mAutoTextSize;
    private int[] mAutoTextSizeParams;
    /**
     * Last text size set by "72", in px; -1 while none is set.
     */
    private int mTextSizePx = -1;

    /**
     * Each build call returns a new, separate text node.
     */
    public static class Builder implements ViewNode.IBuilder {
        @Override
        public NativeText build() {
            return new NativeText();
        }
    }

    @NonNull
    @Override
    protected NativeTextImpl createNative(@NonNull DLContext dlContext) {
        return new NativeTextImpl(dlContext.getContext());
    }

    @Override
    protected boolean setAttribute(String key, IValue value) {
        switch (key) {
            case Attribute.TextView.AUTO_TEXT_SIZE: // 自动文字缩放
                mAutoTextSize = value.toInt() == 1;
                updateAutoTextSize();
                markLayoutDirty();
                break;
            case Attribute.TextView.TEXT: // 文字
                mNative.setText(value.toString());
                markLayoutDirty();
                break;
            case Attribute.TextView.TEXT_SIZE: // 文字大小, a Size: plain numbers are dp
                mTextSizePx = value.toSize().toPx(new DLMeasureSize(mParams.getParentWidth(), mParams.getParentHeight(),
                        getViewRoot().getDLMeasureWidth(), getViewRoot().getDLMeasureHeight()));
                // TextView ignores this while auto size is on; updateAutoTextSize sets it again when
                // auto size is turned off.
                mNative.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizePx);
                markLayoutDirty();
                break;
            case Attribute.TextView.TEXT_COLOR: // 文字颜色
                setTextColor(value);
                break;
            case Attribute.TextView.TEXT_STYLE: // 文字格式
                setTextStyle(value.toInt());
                markLayoutDirty();
                break;
            case Attribute.TextView.MAX_LINES: // 最大行数, 0 means no limit
                setMaxLines(value.toInt());
                markLayoutDirty();
                break;
            case Attribute.TextView.AUTO_TEXT_SIZE_PARAMS: // 自动文字参数
                mAutoTextSizeParams = ValuesParser.toAutoTextSizeParams(value);
                updateAutoTextSize();
                markLayoutDirty();
                break;
            case Attribute.Common.GRAVITY_FOR_CONTENT: // 内容对齐
                mNative.setGravity(ValuesParser.toGravity(value));
                break;
            default:
                return super.setAttribute(key, value);
        }
        return true;
    }

    private void setTextColor(@NonNull IValue value) {
        // The color may be reported later (ColorPicker), so the callback keeps the view it was
        // asked for.
        final NativeTextImpl textView = mNative;
        ValuesParser.parseColor(value, getDLContext().getImageLoader(), new ValuesParser.ColorParseCallback() {
            @Override
            public void onParsed(int color) {
                textView.setTextColor(color);
            }
        });
    }

    private void setTextStyle(int style) {
        // Bold and italic go to the typeface; TextView fakes them when the font lacks them.
        int typefaceStyle = Typeface.NORMAL;
        if ((style & STYLE_BOLD) != 0) {
            typefaceStyle |= Typeface.BOLD;
        }
        if ((style & STYLE_ITALIC) != 0) {
            typefaceStyle |= Typeface.ITALIC;
        }
        mNative.setTypeface(null, typefaceStyle);

        // Strike-through and underline are paint flags, set or cleared on each call.
        int flags = mNative.getPaintFlags();
        if ((style & STYLE_STRIKE_THRU) != 0) {
            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        } else {
            flags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
        }
        if ((style & STYLE_UNDERLINE) != 0) {
            flags |= Paint.UNDERLINE_TEXT_FLAG;
        } else {
            flags &= ~Paint.UNDERLINE_TEXT_FLAG;
        }
        mNative.setPaintFlags(flags);
    }

    private void setMaxLines(int maxLines) {
        if (maxLines > 0) {
            mNative.setMaxLines(maxLines);
            mNative.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            mNative.setMaxLines(Integer.MAX_VALUE);
            mNative.setEllipsize(null);
        }
    }

    /**
     * Applies "70" and "80" together, as they may arrive in any order. The params are
     * [min, max, step] in dp, like plain text sizes; without params the TextView defaults apply.
     */
    private void updateAutoTextSize() {
        // Auto-sizing TextView exists only from API 26 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (!mAutoTextSize) {
            if (mNative.getAutoSizeTextType() != TextView.AUTO_SIZE_TEXT_TYPE_NONE) {
                mNative.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                // Turning auto size off keeps the last fitted size, so the set size is restored.
                if (mTextSizePx >= 0) {
                    mNative.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizePx);
                }
            }
            return;
        }
        int[] params = mAutoTextSizeParams;
        if (params != null) {
            mNative.setAutoSizeTextTypeUniformWithConfiguration(PxUtils.dp2px(params[0]),
                    PxUtils.dp2px(params[1]), PxUtils.dp2px(params[2]), TypedValue.COMPLEX_UNIT_PX);
        } else {
            mNative.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }

    /**
     * Yoga keeps a measured leaf's size until its node is marked dirty, so content changes mark it.
     */
    private void markLayoutDirty() {
        if (mParams instanceof DLFlexLayoutParams) {
            ((DLFlexLayoutParams) mParams).dirty();
        }
    }

    @Override
    public void clear() {
        super.clear();
        mAutoTextSize = false;
        mAutoTextSizeParams = null;
        mTextSizePx = -1;
    }
}
