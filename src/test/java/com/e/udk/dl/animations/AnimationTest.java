/*
 * Renders templates that carry animations, steps the main looper's clock, and checks each
 * animation type's end values. It also checks that the ungrouped animation plays on attach and
 * that a group start calls its end callback once. The second test covers infinite repeats and
 * relative sizes resolved against the parent. anim builds one animation's JSON, and drawer reads
 * private drawing state through reflection.
 */
package com.e.udk.dl.animations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.e.udk.dl.DLTestHost;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.Layout;
import com.e.udk.dl.view.viewroot.IViewRoot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and container.
     */
    private final DLTestHost host = new DLTestHost();

    /** Advances the clock in frame steps, so that frames fire also with a paused Choreographer. */
    static void advance(long ms) {
        // For example, advance(150) idles the main looper 15 times, 10 ms each.
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * For example, anim("g", 1, "[1,0.4]", "") gives {"28":"g","29":1,"30":[1,0.4],"32":100}. A
     * null group leaves out "28", and extra must begin with a comma.
     */
    static String anim(String group, int type, String param, String extra) {
        return "{" + (group == null ? "" : "\"28\":\"" + group + "\",") + "\"29\":" + type + ",\"30\":" + param
                + ",\"32\":100" + extra + "}";
    }

    /** Reads a field of the node's border drawer (background, border, radius, gradient). */
    static Object drawer(ViewNode node, String name) throws Exception {
        Object d = field(node.getDrawer(), "mBorderDrawer");
        return field(d, name);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the named field must be
        // declared there, not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void startAnimationPlaysEveryTypeAndReportsTheEndOnce() throws Exception {
        // Child A gets types 1 to 10 in group g. The last value of each param list is what the
        // assertions below read once the group has run.
        String a = "[" + anim("g", 1, "[1,0.4]", "") + "," + anim("g", 2, "[\"#FF0000\",\"#00FF00\"]", "")
                + "," + anim("g", 3, "[1,2,1,3]", ",\"33\":2,\"34\":2") + "," + anim("g", 4, "[0,90]", ",\"35\":27")
                + "," + anim("g", 5, "[0,10,0,20]", ",\"31\":50") + "," + anim("g", 6, "[0,4]", "")
                + "," + anim("g", 7, "[0,8]", "") + "," + anim("g", 8, "[\"#000000\",\"#0000FF\"]", "")
                + "," + anim("g", 9, "[0,30]", "") + "," + anim("g", 10, "[0,40]", "") + "]";
        // Child B, with a white background, gets types 11 to 15 in the same group.
        String b = "[" + anim("g", 11, "[[[\"#FF0000\",\"#0000FF\"],0],0]", "") + "," + anim("g", 12, "[50,80]", "")
                + "," + anim("g", 13, "[50,70]", ",\"33\":1,\"39\":30") + "," + anim("g", 14, "[0,15]", "")
                + "," + anim("g", 15, "[0,25]", "") + "]";
        // The 300 by 300 root has its own ungrouped alpha animation toward 0.5, above the two
        // children.
        String json = "{\"1\":\"1\",\"3\":300,\"4\":300,\"27\":[" + anim(null, 1, "[1,0.5]", "") + "],\"2\":["
                + "{\"1\":\"1\",\"3\":100,\"4\":100,\"27\":" + a + "},"
                + "{\"1\":\"1\",\"3\":50,\"4\":50,\"16\":\"#FFFFFF\",\"27\":" + b + "}]}";
        IViewRoot root = host.render(json, host.newContext(), 300, 300);
        Layout<?, ?> layout = (Layout<?, ?>) root.getViewNode();
        ViewNode na = layout.getChildAt(0), nb = layout.getChildAt(1);
        View va = na.getNativeView(), vb = nb.getNativeView();

        advance(300);
        // 300 ms is enough for the attach-time animation to finish, without any startAnimation
        // call.
        assertEquals("default group played on attach", 0.5f, root.getRootView().getAlpha(), 0.001f);

        List<String> ends = new ArrayList<>();
        // The callback gets the group's name; the list records every call.
        root.startAnimation("g", ends::add);
        advance(1000);
        assertEquals(0.4f, va.getAlpha(), 0.001f);
        assertEquals(0xFF00FF00, drawer(na, "mBackgroundColor"));
        assertEquals(2f, va.getScaleX(), 0.001f);
        assertEquals(3f, va.getScaleY(), 0.001f);
        assertEquals(90f, va.getRotation(), 0.001f);
        assertEquals(10f, va.getTranslationX(), 0.001f);
        assertEquals(20f, va.getTranslationY(), 0.001f);
        assertEquals(4, drawer(na, "mBorderWidth"));
        assertArrayEquals(new int[]{8, 8, 8, 8}, (int[]) drawer(na, "mBorderRadius"));
        assertEquals(0xFF0000FF, drawer(na, "mBorderColor"));
        assertEquals(30f, va.getRotationX(), 0.001f);
        assertEquals(40f, va.getRotationY(), 0.001f);
        // Index 0 of the gradient holds its colours and index 2 its positions; both come from type
        // 11's param list.
        Object[] gradient = (Object[]) drawer(nb, "mBackgroundGradient");
        assertArrayEquals(new int[]{0xFFFF0000, 0xFFFF0000, 0xFF0000FF, 0xFF0000FF}, (int[]) gradient[0]);
        assertArrayEquals(new float[]{0, 1, 1, 1}, (float[]) gradient[2], 0.001f);
        // B's size animates from 50 to 80 wide and from 50 to 70 high, its template sizes being
        // 50.
        assertEquals(80, vb.getWidth());
        assertEquals(70, vb.getHeight());
        assertEquals(15f, vb.getTranslationX(), 0.001f);
        assertEquals(25f, vb.getTranslationY(), 0.001f);
        // Fifteen animations in the group still lead to a single end call.
        assertEquals(1, ends.size());
        assertEquals("g", ends.get(0));
    }

    @Test
    public void repeatsDelaysAndRelativeSizes() throws Exception {
        String json = "{\"1\":\"1\",\"3\":300,\"4\":200,\"2\":["
                + "{\"1\":\"1\",\"3\":100,\"4\":100,\"27\":[" + anim("inf", 1, "[0,1]", ",\"33\":-2") + ","
                + anim("inf", 4, "[0,100]", ",\"33\":-1") + "," + anim("rel", 12, "[\"50e\",\"100e\"]", "") + ","
                + anim("rel", 14, "[0,\"50g\"]", "") + "," + anim("rel", 15, "[0,\"10h\"]", ",\"31\":100") + ","
                + anim("rel", 11, "[[[\"${c}\",\"#0000FF\"],0],1]", "") + "]}]}";
        // The 300 by 200 root is the parent against which the "e", "g" and "h" values below are
        // resolved.
        IViewRoot root = host.render(json, host.newContext(), 300, 200);
        ShadowChoreographer.setPaused(true); // frames only as the test advances the clock
        ViewNode n = ((Layout<?, ?>) root.getViewNode()).getChildAt(0);
        View v = n.getNativeView();
        List<String> ends = new ArrayList<>();
        root.startAnimation("inf", ends::add);
        advance(150); // Robolectric plays an infinite ValueAnimator as 1 repeat: stay in the second pass
        // The wide tolerances absorb where the frames happen to fall.
        assertEquals(0.5f, v.getAlpha(), 0.15f);
        assertEquals(50f, v.getRotation(), 15f);
        advance(1000);
        // Infinite animations never end, so no end call arrives even after 1150 ms.
        assertEquals(0, ends.size());

        // Data is bound before "rel" starts, so "${c}" in the gradient resolves to the bound
        // green.
        root.bindData(new JSONObject("{\"c\":\"#00FF00\"}"));
        root.startAnimation("rel", ends::add);
        advance(50);
        // 225 lies halfway between 150 ("50e" of the 300 px width) and the final 300 ("100e").
        assertEquals(225, v.getWidth(), 10);
        // The translation-Y animation, the one given "31":100, has not moved yet at 50 ms.
        assertEquals(0f, v.getTranslationY(), 0.001f);
        advance(500);
        assertEquals(300, v.getWidth());
        // "50g" resolves to 150 against the 300 px parent width, and "10h" to 20 against its 200
        // px height.
        assertEquals(150f, v.getTranslationX(), 0.001f);
        assertEquals(20f, v.getTranslationY(), 0.001f);
        // Only "rel" has ended; the infinite group still adds nothing.
        assertEquals("[rel]", ends.toString());
        Object[] gradient = (Object[]) drawer(n, "mBackgroundGradient");
        assertArrayEquals("bound colour, negative direction", new int[]{0xFF00FF00, 0xFF00FF00, 0xFF0000FF, 0xFF0000FF}, (int[]) gradient[0]);
        assertArrayEquals(new float[]{0, 0, 0, 1}, (float[]) gradient[2], 0.001f);
    }
}
