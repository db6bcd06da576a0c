/*
 * Renders attribute trees through DLTestHost and checks the Android views that come out: container
 * bounds and padding, what backgrounds draw, and a node type the host registers itself. TREE and
 * the helpers j, assertBounds, drawn and paint are shared across the tests. drawn swaps Canvas
 * drawPath and drawRect for recorders, so each background draw becomes a line of text instead of
 * pixels.
 */
package com.e.udk.dl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.DLTestHost;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.view.viewroot.IViewRoot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * At xhdpi one dp is two px, and every expected pixel value below depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class RenderTest {
    // Sizes as unit strings ("a" dp, "d" px, "e"/"f" % of parent) that no other test parses, since parsed sizes are cached.
    static final String TREE = j("{'1':'1','16':'#FF00FF00','20':'8a','2':["
            + "{'1':'2','51':1,'3':'50e','4':'60a','5':'10a','7':'20d','9':'4a','11':'6d','16':'#FF0000FF','2':["
            + "{'1':'1','3':'40a','4':'25f','5':'3a','13':32},{'1':'1','3':'11d','4':'12d'}]},"
            + "{'1':'7','3':'100d','4':'30a','13':10,'2':[{'1':'1','3':'21d','4':'22d'}]}]}");

    /**
     * Lets JSON be written with single quotes inside Java strings. Every apostrophe becomes a
     * double quote, so no value can contain one.
     */
    static String j(String s) {
        return s.replace('\'', '"');
    }

    /**
     * getLeft and getTop are relative to the parent, so positions are checked within the parent,
     * not on screen.
     */
    static void assertBounds(View v, int left, int top, int width, int height) {
        assertEquals("left", left, v.getLeft());
        assertEquals("top", top, v.getTop());
        assertEquals("width", width, v.getWidth());
        assertEquals("height", height, v.getHeight());
    }

    @Test
    public void containersGetTheSizesAndPositionsTheirAttributesAsk() {
        DLTestHost host = new DLTestHost();
        // At 300x200 px and two px per dp, '60a' gives the 120 px height and '10a' the 20 px left
        // margin.
        IViewRoot root = host.render(TREE, host.newContext(), 300, 200);
        ViewGroup frame = (ViewGroup) root.getRootView();
        assertEquals(2, frame.getChildCount());
        LinearLayout linear = (LinearLayout) frame.getChildAt(0);
        ViewGroup marquee = (ViewGroup) frame.getChildAt(1);
        assertEquals(LinearLayout.VERTICAL, linear.getOrientation());
        // 50% of 300, 60dp; margins 10dp and 20px; padding 4dp and 6px
        assertBounds(linear, 20, 20, 150, 120);
        // 4 dp of left padding is 8 px.
        assertEquals(8, linear.getPaddingLeft());
        assertEquals(6, linear.getPaddingTop());
        assertEquals(2, linear.getChildCount());
        // 40dp x 25% of 120, margin 3dp, centred horizontally in the 142 px inside the padding
        assertBounds(linear.getChildAt(0), 8 + (142 - 80) / 2 + 6, 6, 80, 30);
        // Top 36 is 6 px of padding plus the first child's 30 px height, so the second child
        // follows directly below it.
        assertBounds(linear.getChildAt(1), 8, 36, 11, 12);
        // bottom | right in the frame
        assertBounds(marquee, 200, 140, 100, 60);
        // Marquee children are placed relative to the marquee, so its 21x22 px child starts at
        // 0,0.
        assertBounds(marquee.getChildAt(0), 0, 0, 21, 22);
        assertTrue(marquee.getClass().getName().endsWith("MarqueeViewImpl"));
    }

    /**
     * Draws the view onto a 300x200 ARGB bitmap through a Canvas whose drawPath and drawRect only
     * record. The list gives the order and kind of each draw, and rects also give their width.
     */
    static List<String> drawn(View view) {
        List<String> drawn = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                drawn.add("path " + paint(paint));
            }

            @Override
            public void drawRect(RectF rect, Paint paint) {
                drawn.add("rect " + paint(paint) + " " + rect.width());
            }
        });
        return drawn;
    }

    // the colour, or a linear gradient's start and end points
    static String paint(Paint paint) {
        Shader shader = paint.getShader();
        if (shader == null) {
            return Integer.toHexString(paint.getColor());
        }
        StringBuilder s = new StringBuilder("linear");
        // Reads the four gradient points by private field name through reflection, in start x,
        // start y, end x, end y order.
        for (String f : new String[] {"mX0", "mY0", "mX1", "mY1"}) {
            s.append(' ').append((float) ReflectionHelpers.getField(shader, f));
        }
        return s.toString();
    }

    @Test
    public void gradientsDrawAsBoundAndGiveWayToTheColour() throws Exception {
        DLTestHost host = new DLTestHost();
        // The colour stays fixed blue while the gradient comes from the bound '${g}', so the test
        // sees which of the two is drawn.
        IViewRoot root = host.render(j("{'1':'1','16':'#FF0000FF','37':'${g}'}"), host.newContext(), 200, 100);
        View v = root.getRootView();
        // -90 degrees is 270: right to left, on the 100 px unit square
        root.bindData(BindDataTest.data("{'g':[['#FFFF0000','#FF00FF00'],4,null,[-90]]}"));
        // The points run from 100,0 to 0,0 on the unit square, while the rect still covers the
        // view's full 200 px width.
        assertEquals(List.of("rect linear 100.0 0.0 0.0 0.0 200.0"), drawn(v));
        // radial without its centre and radius falls back to top to bottom
        root.bindData(BindDataTest.data("{'g':[['#FFFF0000','#FF00FF00'],5]}"));
        assertEquals(List.of("rect linear 0.0 0.0 0.0 100.0 200.0"), drawn(v));
        // no gradient: the colour alone
        root.bindData(BindDataTest.data("{'g':''}"));
        // An empty string clears the gradient, and the plain blue fill ff0000ff covers all 200 px.
        assertEquals(List.of("rect ff0000ff 200.0"), drawn(v));
        // left to right, set twice before it is drawn
        ViewNode node = root.getViewNode();
        node.setBackgroundGradient(new Object[] {new int[] {Color.RED, Color.GREEN}, 0, null, null});
        // This draw applies the first gradient, so the next two setters replace one that is
        // already in use.
        drawn(v);
        Object[] leftRight = {new int[] {Color.RED, Color.GREEN}, 1, null, null};
        node.setBackgroundGradient(leftRight);
        node.setBackgroundGradient(leftRight);
        // Left to right runs from 0,0 to 200,0, the view's width.
        assertEquals(List.of("rect linear 0.0 0.0 200.0 0.0 200.0"), drawn(v));
    }

    @Test
    public void radiusAndBackgroundColoursDraw() {
        DLTestHost host = new DLTestHost();
        IViewRoot root = host.render(TREE, host.newContext(), 300, 200);
        // the rounded root is filled as a path, the square linear child (150 px wide) as a rect
        assertEquals(Arrays.asList("path ff00ff00", "rect ff0000ff 150.0"), drawn(root.getRootView()));
    }

    static class Dot extends View implements INativeView<DotNode> {
        Dot(Context context) {
            super(context);
        }

        @Override
        public void setViewNode(DotNode node) {
        }
    }

    /**
     * Handles the 'dot' type: createNative builds a Dot from the DLContext's Android context.
     * setAttribute consumes the 'dot' key by writing it to the view's tag and returns true; every
     * other key goes to BaseNativeViewNode.
     */
    static class DotNode extends BaseNativeViewNode<Dot> {
        @Override
        protected Dot createNative(DLContext context) {
            return new Dot(context.getContext());
        }

        @Override
        protected boolean setAttribute(String key, IValue value) {
            if ("dot".equals(key)) {
                mNative.setTag("dot " + value.toString());
                return true;
            }
            return super.setAttribute(key, value);
        }
    }

    @Test
    public void hostRegistersItsOwnNodeType() {
        DLTestHost host = new DLTestHost();
        ViewFactory factory = new ViewFactory();
        // The builder is registered on this factory, which then builds the root; host.show only
        // attaches it and lays it out.
        factory.registerViewBuilder("dot", DotNode::new);
        IViewRoot root = factory.createViewRoot(DLTestHost.parse(
                j("{'1':'1','2':[{'1':'dot','dot':'red','3':'13d','4':'14d','5':'2d'}]}")), null);
        host.show(root, host.newContext(), 300, 200);
        View dot = ((ViewGroup) root.getRootView()).getChildAt(0);
        assertTrue(dot instanceof Dot);
        assertEquals("dot red", dot.getTag());
        // Left 2 and the 13x14 size are the '2d', '13d' and '14d' values in px.
        assertBounds(dot, 2, 0, 13, 14);
    }
}
