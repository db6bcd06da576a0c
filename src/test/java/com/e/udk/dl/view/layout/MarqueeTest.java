package com.e.udk.dl.view.layout;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.e.udk.dl.DLTestHost;
import com.e.udk.dl.view.viewroot.IViewRoot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MarqueeTest {
    /** A 100x20 px marquee holding a blue child ${w} px wide and a green one 30 px wide with visibility ${v}. */
    private static final String MARQUEE = "{\"1\":\"1\",\"2\":[{\"1\":\"7\",\"3\":100,\"4\":20,\"2\":["
            + "{\"1\":\"1\",\"3\":\"${w}\",\"4\":10,\"16\":\"#FF0000FF\"},"
            + "{\"1\":\"1\",\"3\":30,\"4\":10,\"16\":\"#FF00FF00\",\"15\":\"${v}\"}]}]}";
    private final DLTestHost host = new DLTestHost();
    private IViewRoot root;

    private ViewGroup render(String data) throws Exception {
        root = host.render(MARQUEE, host.newContext(), 300, 200);
        bind(data);
        return (ViewGroup) ((ViewGroup) root.getRootView()).getChildAt(0);
    }

    private void bind(String data) throws Exception {
        root.bindData(new JSONObject(data));
        DLTestHost.idle();
    }

    /** Each child background the marquee draws, as "colour@x". */
    private static String drawn(View marquee) {
        List<String> drawn = new ArrayList<>();
        float[] x = new float[1];
        marquee.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                x[0] = dx;
                super.translate(dx, dy);
            }

            @Override
            public void drawRect(RectF rect, Paint paint) {
                drawn.add(Integer.toHexString(paint.getColor()) + "@" + (int) x[0]);
            }
        });
        return String.join(" ", drawn);
    }

    /** Moves the clock on a quarter second at a time, with the frames in between. */
    private static void run(int quarterSeconds) {
        for (int i = 0; i < quarterSeconds; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void loopTakesTheNewWidthOfAChild() throws Exception {
        // frames come only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        // 30 px fit in the 100 px: alwaysScroll (on by default) loops them at 30 px a second
        ViewGroup marquee = render("{\"w\":0,\"v\":0}");
        run(2);
        // 150 px now: the row moves on past 30 px, and its next round starts 150 px after it
        bind("{\"w\":120}");
        run(6);
        assertEquals("ff0000ff@-52 ff00ff00@68 ff0000ff@98", drawn(marquee));
    }

    @Test
    public void loopStartsWhenContentComesAfterAttach() throws Exception {
        ShadowChoreographer.setPaused(true);
        // no content when attached: nothing to scroll yet
        root = host.render("{\"1\":\"1\",\"2\":[{\"1\":\"7\",\"3\":100,\"4\":20,\"2\":["
                + "{\"1\":\"1\",\"3\":\"${w}\",\"4\":10,\"16\":\"#FF0000FF\"}]}]}", host.newContext(), 300, 200);
        ViewGroup marquee = (ViewGroup) ((ViewGroup) root.getRootView()).getChildAt(0);
        run(2);
        // 150 px bound later: the row starts to move
        bind("{\"w\":150}");
        run(6);
        assertEquals("ff0000ff@-30", drawn(marquee));
    }

    @Test
    public void hiddenChildIsNotDrawn() throws Exception {
        // 80 px fit in the 100 px: the row is drawn again after itself
        ViewGroup marquee = render("{\"w\":50,\"v\":0}");
        assertEquals("ff0000ff@0 ff00ff00@50 ff0000ff@80", drawn(marquee));
        bind("{\"v\":1}");
        assertEquals("ff0000ff@0 ff0000ff@80", drawn(marquee));
        bind("{\"v\":2}");
        assertEquals("ff0000ff@0 ff0000ff@50", drawn(marquee));
    }
}
