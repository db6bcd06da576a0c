/*
 * Checks the data-bound scroll list by rendering JSON templates through DLTestHost at a fixed
 * size, binding an items array, and reading back each child's text and frame. The list helper
 * builds the list template, and render keeps the root so a test can bind again. The items helper
 * turns the laid-out children into one comparable string, and advance runs the main looper's
 * delayed tasks so timed scrolling can be stepped in milliseconds.
 */
package com.e.udk.dl.view.layout;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.udk.dl.DLTestHost;
import com.e.udk.dl.view.viewroot.IViewRoot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScrollListTest {
    /**
     * Five entries; only a1 picks template 1 through childIndex, so it alone is 80x40 while the
     * others are 100x50.
     */
    private static final String ITEMS = "\"items\":[{\"n\":\"a0\"},{\"n\":\"a1\",\"childIndex\":1},{\"n\":\"a2\"},{\"n\":\"a3\"},{\"n\":\"a4\"}]";
    private final DLTestHost host = new DLTestHost();
    private IViewRoot root;

    /** A scroll list bound to ${items}; template 0 is 100x50, template 1 is 80x40, each showing ${n}. */
    private static String list(String attrs) {
        String text = "\"2\":[{\"1\":\"3\",\"3\":-2,\"4\":-2,\"71\":\"${n}\"}]";
        return "{\"1\":\"5\",\"50\":\"${items}\"" + attrs + ",\"2\":[{\"1\":\"1\",\"3\":100,\"4\":50," + text
                + "},{\"1\":\"1\",\"3\":80,\"4\":40," + text + "}]}";
    }

    /**
     * Stores the root in the field before binding, so a test can bind the same tree again later;
     * idle lets the work posted by the bind finish before positions are read.
     */
    private View render(String json, int w, int h, String data) throws Exception {
        root = host.render(json, host.newContext(), w, h);
        root.bindData(new JSONObject("{" + data + "}"));
        DLTestHost.idle();
        return root.getRootView();
    }

    /** Each laid-out item as "text@left,top,width,height". */
    private static String items(ViewGroup rv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            // Expects each item view to be a ViewGroup whose first child is the TextView; any
            // other view prints as - so an empty item still shows its frame.
            s.append(i > 0 ? " " : "").append(v instanceof ViewGroup ? ((TextView) ((ViewGroup) v).getChildAt(0)).getText() : "-").append('@')
                    .append(v.getLeft()).append(',').append(v.getTop()).append(',').append(v.getWidth()).append(',').append(v.getHeight());
        }
        return s.toString();
    }

    private static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void dataArrayBuildsItemsThatScrollBothWaysAndCycle() throws Exception {
        RecyclerView rv = (RecyclerView) render(list(",\"51\":0"), 250, 50, ITEMS);
        assertEquals(5, rv.getAdapter().getItemCount());
        // 250 px fits a0 (0..100), a1 (100..180) and part of a2 (180..280), so three children
        // exist and a3 is not yet created.
        assertEquals("a0@0,0,100,50 a1@100,0,80,40 a2@180,0,100,50", items(rv));
        rv.scrollBy(130, 0);
        // Scrolling 130 px puts a0 at -130..-30, wholly off screen so it is removed; a1 moves to
        // -30 and a3 fills 150..250.
        assertEquals("a1@-30,0,80,40 a2@50,0,100,50 a3@150,0,100,50", items(rv));

        rv = (RecyclerView) render(list(",\"51\":1"), 100, 120, ITEMS);
        assertEquals("a0@0,0,100,50 a1@0,50,80,40 a2@0,90,100,50", items(rv));
        rv.scrollBy(0, 70);
        // Heights 50 and 40 put a2 at 90; after 70 px a0 (-70..-20) is gone, a1 sits at -20 and a3
        // appears at 20 + 50 = 70.
        assertEquals("a1@0,-20,80,40 a2@0,20,100,50 a3@0,70,100,50", items(rv));

        rv = (RecyclerView) render(list(",\"51\":0,\"52\":2"), 250, 50, ITEMS);
        // 480 px is one whole round (100+80+100+100+100), so a list that wraps shows the same
        // three items at the same places as before scrolling.
        rv.scrollBy(480, 0);
        assertEquals("a0@0,0,100,50 a1@100,0,80,40 a2@180,0,100,50", items(rv));
    }

    @Test
    public void autoScrollMovesOnAfterAttach() throws Exception {
        RecyclerView rv = (RecyclerView) render(list(",\"51\":0,\"52\":8,\"53\":1000"), 250, 50, ITEMS);
        advance(900);
        // At 900 ms nothing has moved yet.
        assertEquals("a0@0,0,100,50 a1@100,0,80,40 a2@180,0,100,50", items(rv));
        advance(600);
        // By 1500 ms the list has moved by exactly one item: a1 is at the start, and since a1 is
        // 80 wide, a2 and a3 follow at 80 and 180.
        assertEquals("a1@0,0,80,40 a2@80,0,100,50 a3@180,0,100,50", items(rv));

        // Same run with the setting bound from data (${t} = 1000) instead of a literal, laid out
        // vertically: a1 at 0, a2 at 40, a3 at 90.
        rv = (RecyclerView) render(list(",\"51\":1,\"52\":8,\"53\":\"${t}\""), 100, 120, ITEMS + ",\"t\":1000");
        advance(1500);
        assertEquals("a1@0,0,80,40 a2@0,40,100,50 a3@0,90,100,50", items(rv));
    }

    @Test
    public void lazyListIsBuiltWhenShown() throws Exception {
        ViewGroup frame = (ViewGroup) render("{\"1\":\"1\",\"2\":[" + list(",\"68\":1,\"15\":\"${v}\",\"3\":-1,\"4\":-1") + "]}", 250, 50, "\"v\":2");
        // While ${v} is 2 the lazy list has not been built, so the frame holds no child at all.
        assertEquals(0, frame.getChildCount());
        // Binding 0 together with the items builds the list and fills it in one pass.
        root.bindData(new JSONObject("{\"v\":0," + ITEMS + "}"));
        DLTestHost.idle();
        assertEquals("a0@0,0,100,50 a1@100,0,80,40 a2@180,0,100,50", items((ViewGroup) frame.getChildAt(0)));
    }

    @Test
    public void centreSnapWithTheMidpointBetweenTwoItems() throws Exception {
        RecyclerView rv = (RecyclerView) render(list(",\"51\":0,\"52\":4,\"53\":1000"), 250, 50, ITEMS);
        // the host spaces the items 50 px apart, so the list's midpoint (125) falls between a0 and a1:
        // the timed centre snap finds no centre item and leaves the list as it is
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 50 px after each item: a1 then starts at 150 and ends at 230, and the next
                // item would start at 280, past the 250 px width.
                outRect.right = 50;
            }
        });
        // Lets the relayout caused by the decoration run before the timer is advanced.
        DLTestHost.idle();
        advance(1500);
        // After 1500 ms the list is unchanged, still with only the two items that fit.
        assertEquals("a0@0,0,100,50 a1@150,0,80,40", items(rv));
    }

    @Test
    public void dataArrayWithANullEntry() throws Exception {
        // the null entry gets an empty view
        RecyclerView rv = (RecyclerView) render(list(",\"51\":0"), 250, 50, "\"items\":[{\"n\":\"a0\"},null,{\"n\":\"a2\"}]");
        // The null entry is still counted as an item.
        assertEquals(3, rv.getAdapter().getItemCount());
        // Its view is not a ViewGroup, is 0 wide and takes the list's 50 px height, so a2 starts
        // right after a0 at 100.
        assertEquals("a0@0,0,100,50 -@100,0,0,50 a2@100,0,100,50", items(rv));
    }
}
