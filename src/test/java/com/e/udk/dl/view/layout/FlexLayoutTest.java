/*
 * Renders flex containers at given sizes and compares each child's left, top, width and height,
 * written as text. The tests cover row layout, grow, justify, wrap, basis and widths bound from
 * data. box and boxes build plain child nodes with extra attributes appended. root keeps the last
 * render, so a test can bind data and idle the host before reading the frames again.
 */
package com.e.udk.dl.view.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.e.udk.dl.DLTestHost;
import com.e.udk.dl.view.viewroot.IViewRoot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FlexLayoutTest {
    private final DLTestHost host = new DLTestHost();

    private IViewRoot root;

    private ViewGroup render(String json, int w, int h) {
        root = host.render(json, host.newContext(), w, h);
        return (ViewGroup) root.getRootView();
    }

    private static String box(String attrs) {
        return "{\"1\":\"1\"" + attrs + "}";
    }

    private static String boxes(int n, String attrs) {
        StringBuilder s = new StringBuilder();
        // A comma goes before every box but the first, and n of zero gives an empty string.
        for (int i = 0; i < n; i++) s.append(i > 0 ? "," : "").append(box(attrs));
        return s.toString();
    }

    private static String frame(View v) {
        return v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "," + v.getHeight();
    }

    private static String frames(ViewGroup g) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) s.append(i > 0 ? " " : "").append(frame(g.getChildAt(i)));
        return s.toString();
    }

    @Test
    public void rowWithPaddingMarginGrowAndMeasuredText() {
        ViewGroup flex = render("{\"1\":\"6\",\"133\":2,\"124\":10,\"2\":[" + box(",\"101\":50,\"115\":5") + ","
                + box(",\"134\":1") + ",{\"1\":\"3\",\"71\":\"Hello flex\",\"127\":1}]}", 360, 100);
        View text = flex.getChildAt(2);
        int tw = text.getWidth(), th = text.getHeight();
        // Remeasures the text with no limits, so its natural size can be compared with the size it
        // was laid out at.
        text.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertTrue(tw > 0 && th > 0 && th < 80);
        assertEquals(text.getMeasuredWidth() + "x" + text.getMeasuredHeight(), tw + "x" + th);
        assertEquals("0,0,360,100", frame(flex));
        // 15 = 10 + 5 from the container's edge and the box's own spacing, and 70 = 100 - 2*10 -
        // 2*5.
        assertEquals("15,15,50,70", frame(flex.getChildAt(0)));
        // Of the 340 px inside the padding, the first box takes 60 with its spacing, and the
        // growing box gets the 280 left minus the text width.
        assertEquals("70,10," + (280 - tw) + ",80", frame(flex.getChildAt(1)));
        assertEquals((350 - tw) + ",10," + tw + "," + th, frame(text));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void justifySpaceBetweenAndWrap() {
        ViewGroup flex = render("{\"1\":\"6\",\"133\":2,\"136\":3,\"2\":[" + boxes(3, ",\"101\":40,\"102\":10") + "]}", 360, 100);
        // 40 dp is 80 px, and the 120 px left over in 360 makes two gaps of 60.
        assertEquals("0,0,80,20 140,0,80,20 280,0,80,20", frames(flex));
        flex = render("{\"1\":\"6\",\"133\":2,\"138\":1,\"2\":[" + boxes(3, ",\"101\":80,\"102\":10") + "]}", 360, 100);
        // Two 160 px boxes fit in 360 px, so the third wraps to a second line at top 20.
        assertEquals("0,0,160,20 160,0,160,20 0,20,160,20", frames(flex));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void flexInsideFrameTakesFrameSize() throws Exception {
        ViewGroup frame = render("{\"1\":\"1\",\"9\":10,\"2\":[{\"1\":\"6\",\"133\":2,\"124\":5,\"136\":3,\"2\":["
                + boxes(2, ",\"101\":20,\"102\":10") + "," + box(",\"101\":\"${w}\",\"102\":10") + "]}]}", 300, 200);
        ViewGroup flex = (ViewGroup) frame.getChildAt(0);
        assertEquals("20,0,280,200", frame(flex));
        // The inner 260 px minus 80 leaves 180, two gaps of 90. The unbound third box is 0 wide,
        // so it sits at 270.
        assertEquals("10,10,40,20 140,10,40,20 270,10,0,20", frames(flex));
        root.bindData(new JSONObject("{\"w\":30}"));
        DLTestHost.idle();
        // w = 30 gives 60 px, so the gaps shrink to (260 - 140) / 2 = 60.
        assertEquals("10,10,40,20 110,10,40,20 210,10,60,20", frames(flex));
        assertEquals(60, flex.getChildAt(2).getLayoutParams().width);
    }

    @Test
    public void eachChildGetsItsOwnNativeParams() throws Exception {
        ViewGroup flex = render("{\"1\":\"6\",\"133\":2,\"2\":[" + box(",\"101\":\"${a}\",\"102\":10") + ","
                + box(",\"101\":\"${b}\",\"102\":10") + "]}", 300, 100);
        root.bindData(new JSONObject("{\"a\":30,\"b\":50}"));
        DLTestHost.idle();
        assertEquals("0,0,30,10 30,0,50,10", frames(flex));
        // Different widths on the two LayoutParams show that each child has its own params object.
        assertEquals("30 50", flex.getChildAt(0).getLayoutParams().width + " " + flex.getChildAt(1).getLayoutParams().width);
    }

    @Test
    public void autoAndPercentFlexBasis() {
        ViewGroup flex = render("{\"1\":\"6\",\"133\":2,\"2\":[" + box(",\"101\":50,\"102\":10,\"132\":\"auto\"") + ","
                + box(",\"102\":10,\"132\":\"20%\"") + "," + box(",\"102\":10,\"134\":1") + "]}", 300, 100);
        // auto takes the width, 20% of 300 is 60, the rest grows
        assertEquals("0,0,50,10 50,0,60,10 110,0,190,10", frames(flex));
    }
}
