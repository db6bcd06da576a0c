/*
 * Drives synthetic touch gestures through rendered nodes and records, through one IEventHandler,
 * which events fire and what they do to views. render builds a fixed tree whose second child
 * carries the event list, registers the handler and clears the record. gesture sends down, move
 * and up MotionEvents, advancing the main looper between them so timers and animations run. Shake
 * and twist go through stub IMotionHelper objects set on the context. The stubs log their calls
 * and keep the handler, node and event, so the test can fire them by hand.
 */
package com.e.udk.dl.view.events;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.DLTestHost;
import com.e.udk.dl.IMotionHelper;
import com.e.udk.dl.view.IEventHandler;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.Layout;
import com.e.udk.dl.view.viewroot.IViewRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventTest {
    private final DLTestHost host = new DLTestHost();
    private final List<String> heard = new ArrayList<>();
    /**
     * render sets this each time, and node reads it, so render must run first.
     */
    private IViewRoot root;

    private final IEventHandler handler = new IEventHandler() {
        public void onStart(ViewNode node, DLEvent event) { }
        public void onProgress(ViewNode node, DLEvent event, float progress) { }
        // Logs the action, then for touch events the 'te' param, then '#id' when the event has a
        // non-zero component id.
        public boolean onEvent(ViewNode node, DLEvent event) {
            heard.add(event.action + (event.type == DLEvent.TOUCH ? event.params.optInt("te") : "")
                    + (event.getComponentId() != 0 ? "#" + event.getComponentId() : ""));
            return true;
        }
        public void onEnd(ViewNode node, DLEvent event) { }
    };

    /**
     * Root 200x200 with a bound text and a node of the given size carrying the events, with a child "45":7 in its
     * lower right quarter; returns that node's view.
     */
    private View render(String events, int size, DLContext context) {
        String json = "{\"1\":\"1\",\"3\":200,\"4\":200,\"2\":[{\"1\":\"3\",\"3\":100,\"4\":20,\"71\":\"${t}\"},"
                + "{\"1\":\"1\",\"42\":\"${r}\",\"3\":" + size + ",\"4\":" + size + ",\"21\":" + events
                + ",\"27\":[{\"28\":\"a\",\"29\":1,\"30\":[1,0.3],\"32\":100}],\"2\":[{\"1\":\"1\",\"45\":7,"
                + "\"5\":50,\"7\":50,\"3\":50,\"4\":50}]}]}";
        root = host.render(json, context, 200, 200);
        root.registerEventHandler(handler);
        // Clearing after registration drops anything logged while rendering, so each render starts
        // with an empty record.
        heard.clear();
        return node(1).getNativeView();
    }

    private View render(String events) {
        return render(events, 100, host.newContext());
    }

    private ViewNode node(int i) {
        // Child 0 of the root is the bound text and child 1 is the node carrying the events.
        return ((Layout<?, ?>) root.getViewNode()).getChildAt(i);
    }

    private static void advance(long ms) {
        // Runs the main-looper tasks that fall due while the Robolectric clock moves forward by ms
        // milliseconds.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Down at the first point (in the view), a move to each next one, up at the last, 10 ms apart; holdMs before
     * the up. Raw coordinates are on the screen, as a window would send them.
     */
    private static void gesture(View v, long holdMs, float... xy) {
        // Every event of one gesture shares this down time.
        long down = SystemClock.uptimeMillis();
        int[] start = new int[2], now = new int[2];
        v.getLocationOnScreen(start);
        // last indexes the final x. With a single point, i == 0 is tested first, so only a down is
        // sent and never an up.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            if (action == MotionEvent.ACTION_UP) {
                // The hold comes before the up so that long-press timers can fire while the finger
                // is still down.
                advance(holdMs);
            }
            // The location is read again at each step. Coordinates are the fixed screen point
            // start + xy minus the view's current position, so a view a drag has moved sees the
            // finger shift back by that amount.
            v.getLocationOnScreen(now);
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i] + start[0],
                    xy[i + 1] + start[1], 0);
            e.offsetLocation(-now[0], -now[1]);
            v.dispatchTouchEvent(e);
            e.recycle();
            advance(10);
        }
    }

    /**
     * params goes in unquoted, so it must itself be a JSON value.
     */
    private static String event(int type, String action, String params) {
        return "{\"22\":" + type + ",\"23\":\"" + action + "\",\"25\":" + params + "}";
    }

    @Test
    public void clickAndLongClickReachTheHandlerAndRunTheirAutomaticParts() {
        View v = render("[" + event(1, "click", "{\"sag\":\"a\",\"brd\":{\"t\":\"clicked\"},\"bsd\":{\"r\":30},\"mc\":1}") + "]");
        gesture(v, 0, 20, 20, 22, 21);
        // 200 ms lets the click's automatic changes finish before text, alpha and rotation are
        // read.
        advance(200);
        assertEquals("[click]", heard.toString());
        assertEquals("clicked", ((TextView) node(0).getNativeView()).getText().toString());
        assertEquals(0.3f, v.getAlpha(), 0.001f);
        assertEquals(30f, v.getRotation(), 0.001f);
        gesture(v, 0, 50, 50, 50, 50);
        assertEquals("max count 1", 1, heard.size());

        v = render("[" + event(1, "sys", "{\"sys\":1}") + "]");
        // 75,75 lies in the child placed 50 px in and 50 px wide, so the event carries that
        // child's component id 7.
        gesture(v, 0, 75, 75, 75, 75);
        assertEquals("the hit child's component id", "[sys#7]", heard.toString());

        v = render("[" + event(1, "long", "{\"imnd\":500,\"cr\":10}") + "]");
        // The first tap is held 100 ms and the second 600 ms with a 5 px move, and only the second
        // fires.
        gesture(v, 100, 20, 20, 20, 20);
        assertEquals("a short tap is no long click", 0, heard.size());
        gesture(v, 600, 20, 20, 25, 20);
        assertEquals("[long]", heard.toString());
    }

    @Test
    public void touchSlideShapeAndEraserDetectTheirGestures() {
        View v = render("[" + event(3, "touch", "{}") + "]");
        // Two points give only a down and an up, logged with te 1 and 3.
        gesture(v, 0, 20, 20, 30, 30);
        assertEquals("down and up", "[touch1, touch3]", heard.toString());

        v = render("[" + event(4, "right", "{\"ds\":[50],\"as\":[315,45]}") + "]");
        // Only the third gesture fires. The first ends just 10 px right of where it started, and
        // the second moves left; the third goes 80 px right with a 5 px rise.
        gesture(v, 0, 10, 50, 30, 52, 20, 50);
        gesture(v, 0, 90, 50, 50, 50, 10, 50);
        gesture(v, 0, 10, 50, 50, 50, 90, 55);
        assertEquals("[right]", heard.toString());

        v = render("[" + event(6, "shape", "{\"pts\":[0,0,0,100,100,100],\"sml\":0.9,\"tvt\":1}") + "]");
        // The straight line fails, and the down-then-right stroke matches the three points
        // although it is smaller than 100.
        gesture(v, 0, 10, 10, 50, 10, 90, 10);
        gesture(v, 0, 20, 20, 20, 40, 20, 60, 40, 60, 60, 60);
        assertEquals("[shape]", heard.toString());

        v = render("[" + event(7, "eraser", "{\"et\":60,\"er\":10}") + "]");
        gesture(v, 0, 0, 10, 30, 10, 50, 10, 70, 10, 90, 10, 90, 10);
        assertEquals("one row of five is 20%", 0, heard.size());
        // Two more rows, at y 30 and 50, follow the first row, and only then does the event fire.
        gesture(v, 0, 0, 30, 30, 30, 50, 30, 70, 30, 90, 30, 90, 50, 70, 50, 50, 50, 30, 50, 10, 50, 10, 50);
        assertEquals("[eraser]", heard.toString());
        List<Region.Op> clips = new ArrayList<>();
        // Records each clipPath op, or null for an empty path, so only real clips show.
        v.draw(new Canvas() {
            @Override
            public boolean clipPath(Path path, Region.Op op) {
                clips.add(path.isEmpty() ? null : op);
                return true;
            }
        });
        assertEquals("the erased circles are clipped out of the node", "[DIFFERENCE]", clips.toString());
    }

    @Test
    public void dragStaysInsideItsLimitsAndAdsorbsToTheParentEdge() {
        View v = render("[" + event(4, "drag", "{\"dg\":1,\"da\":[0,0,150,150],\"adf\":4,\"ds\":[1000]}") + "]", 50,
                host.newContext());
        // The last point repeats so that the up lands where the last move did.
        gesture(v, 0, 10, 10, 110, 60, 410, 60, 410, 60);
        advance(20);
        // The 50 px node stops at 100 across, keeping its right edge at 150. It ends at 150 down
        // although the finger moved only 50, because it is pulled to the 200 px parent's bottom
        // edge.
        assertEquals(100f, v.getTranslationX(), 0.001f);
        assertEquals(150f, v.getTranslationY(), 0.001f);
        assertEquals(0, heard.size());
        // upward only: dragged up, then down past where it started, it stops there
        v = render("[" + event(4, "drag", "{\"dg\":1,\"dd\":3}") + "]", 50, host.newContext());
        gesture(v, 0, 10, 40, 10, 0, 10, 70, 10, 70);
        advance(20);
        assertEquals(0f, v.getTranslationY(), 0.001f);
    }

    @Test
    public void shakeAndTwistGoThroughTheHostsMotionHelper() {
        List<String> calls = new ArrayList<>();
        // Logs init, start and stop, and keeps init's node, event and handler for the test to call
        // later.
        class Helper implements IMotionHelper {
            final String name;
            IEventHandler h;
            ViewNode n;
            DLEvent e;
            Helper(String name) { this.name = name; }
            public void init(ViewNode node, DLEvent event, IEventHandler handler) {
                calls.add(name + ".init:" + event.action);
                n = node; e = event; h = handler;
            }
            public void start() { calls.add(name + ".start"); }
            public void stop() { calls.add(name + ".stop"); }
        }
        Helper shake = new Helper("shake"), twist = new Helper("twist");
        render("[" + event(5, "shaken", "{\"sag\":\"a\"}") + "," + event(8, "twisted", "{\"saf\":\"a\"}") + "]", 100,
                host.newContext().setShakeHelper(shake).setTwistHelper(twist));
        // Each helper is started once before any init, then initialised with its event and started
        // again.
        assertEquals("[shake.start, twist.start, shake.init:shaken, shake.start, twist.init:twisted, twist.start]",
                calls.toString());
        twist.h.onProgress(twist.n, twist.e, 0.5f);
        // 0.65 is halfway between alpha 1 and group a's 0.3: 1 + (0.3 - 1) * 0.5.
        assertEquals("progress shows group a at half", 0.65f, twist.n.getNativeView().getAlpha(), 0.001f);
        shake.h.onEvent(shake.n, shake.e);
        twist.h.onEvent(twist.n, twist.e);
        // 200 ms lets the shake's group animation settle at alpha 0.3.
        advance(200);
        assertEquals("[shaken, twisted]", heard.toString());
        assertEquals(0.3f, shake.n.getNativeView().getAlpha(), 0.001f);
    }
}
