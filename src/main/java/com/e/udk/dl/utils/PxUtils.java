/*
 * Reads the display size, density and orientation once from the application context and keeps them
 * in static fields. It answers screen-size queries and dp/px conversions from those fields. init
 * must run before getScreenWidth, getScreenHeight or isPortrait, because they read sScreenSize and
 * sConfig directly. The screen size is stored in portrait order (short side first), and the
 * getters swap the pair back according to the stored configuration's orientation.
 */
package com.e.udk.dl.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

public class PxUtils {
    /**
     * constants
     */
    private static final String TAG = "Utils_TMTEST";
    // screen size stored as (portrait width, portrait height)
    private static Pair<Integer, Integer> sScreenSize;
    /**
     * Density factor from DisplayMetrics. It stays 0 until init runs, so dp2px returns 0 for any
     * input before then.
     */
    private static float sDensity;
    /**
     * Stored configuration; isPortrait reads its orientation field on every call.
     */
    private static Configuration sConfig;

    public static void init(Context context) {
        context = context.getApplicationContext();
        Configuration config = context.getResources().getConfiguration();
        // Start time for the duration reported to DLPerfTracker at the end of init.
        long start = SystemClock.elapsedRealtime();
        sConfig = config;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getRealMetrics, available from API 17, gives the full display size; older versions fall
        // back to getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }

        int width, height;
        // Normalizes the pair to portrait order, e.g. landscape metrics of 2340x1080 are stored as
        // (1080, 2340).
        if (sConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;

            sScreenSize = new Pair<>(width, height);//width, height
        } else {
            width = displayMetrics.heightPixels;
            height = displayMetrics.widthPixels;
            sScreenSize = new Pair<>(width, height);
        }
        sDensity = displayMetrics.density;
        DLPerfTracker.track(2230120,
                SystemClock.elapsedRealtime() - start,
                1, null);
    }

    /**
     * 获取当前屏幕的宽度
     * 适配竖屏
     */
    public static int getScreenWidth() {
        // In landscape this returns the stored second value, e.g. 2340 for the pair (1080, 2340).
        return isPortrait() ? sScreenSize.first : sScreenSize.second;
    }

    /**
     * 获取当前屏幕的高度
     * 适配竖屏
     */
    public static int getScreenHeight() {
        return isPortrait() ? sScreenSize.second : sScreenSize.first;
    }

    public static float getDisplayMetricsDensity() {
        return sDensity;
    }

    /**
     * 是否为竖屏
     *
     * @return 是否为竖屏
     */
    public static boolean isPortrait() {
        return sConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(double dpValue) {
        if (dpValue == 0) {
            return 0;
        }
        // A negative density falls back to 1, so values pass through unscaled.
        float density = sDensity < 0 ? 1.0f : sDensity;
        if (dpValue > 0) {
            // Rounds half up: 10 dp at density 2.75 gives 27.5 + 0.5, so 28.
            return (int) (dpValue * density + 0.5);
        }
        // Negative input is mirrored so rounding is symmetric: -10 dp gives -28 rather than the
        // -27 that truncating toward zero would give.
        return -(int) (-dpValue * density + 0.5);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(double pxValue) {
        if (pxValue == 0) {
            return 0;
        }
        float density = sDensity < 0 ? 1.0f : sDensity;
        if (pxValue > 0) {
            // E.g. 100 px at density 3 gives 33.33 + 0.5, so 33.
            return (int) (pxValue / density + 0.5);
        }
        return -(int) (-pxValue / density + 0.5);
    }
}
