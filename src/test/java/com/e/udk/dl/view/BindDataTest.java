/*
 * Renders templates that hold "${...}" expressions and checks several behaviours. bindData reaches
 * every node and reapplies only expressions whose keys changed, with or without DataBus. Lazy
 * nodes get views only once data shows them. Ternaries nest. State and event callbacks from any
 * node reach the root's handlers. A cached root is handed out once and can be cleared and shown
 * again. The shared helpers walk the view tree by child indexes and run the same three binds on
 * any root.
 */
package com.e.udk.dl.view;

import static com.e.udk.dl.view.RenderTest.j;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.DLTestHost;
import com.e.udk.dl.data.DataBus;
import com.e.udk.dl.template.DLTemplate;
import com.e.udk.dl.view.events.DLEvent;
import com.e.udk.dl.view.layout.Layout;
import com.e.udk.dl.view.viewroot.IViewRoot;
import com.e.udk.dl.view.viewroot.cache.ViewRootCacheHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BindDataTest {
    // A: get path, text around an expression, ternary, array with an expression; A1 (a grandchild) and B: a get and the same word as a literal
    static final String TREE = j("{'1':'1','2':[{'1':'2','3':'${size.w}','4':'31d','viewTag':'id-${n}!',"
            + "'15':';{${flag}?0:2}','16':'#FF112233','20':['${r}',0,0,0],'2':[{'1':'1','3':'5d','4':'5d','viewTag':'${title}'}]},"
            + "{'1':'1','3':'5d','4':'5d','viewTag':'title'}]}");

    static JSONObject data(String json) throws Exception {
        return new JSONObject(j(json));
    }

    /**
     * The path holds child indexes from the root view; for example, child(root, 0, 0) is A's first
     * child, A1.
     */
    static View child(IViewRoot root, int... path) {
        View v = root.getRootView();
        for (int i : path) {
            v = ((ViewGroup) v).getChildAt(i);
        }
        return v;
    }

    /**
     * Idles first, so that a bound width has gone through measure and layout before it is read.
     */
    static void assertBound(IViewRoot root, int width, String tagA, int visibilityA, String tagA1) {
        DLTestHost.idle();
        assertEquals(width, child(root, 0).getWidth());
        assertEquals(tagA, child(root, 0).getTag());
        assertEquals(visibilityA, child(root, 0).getVisibility());
        assertEquals(tagA1, child(root, 0, 0).getTag());
        // B's tag is a literal, so binding a "title" key never changes it.
        assertEquals("title", child(root, 1).getTag());
    }

    static final String FIRST = "{'r':'6d','size':{'w':'57d'},'n':1,'flag':true,'title':'T'}";

    /**
     * The second bind changes only size.w, so the tag set by hand survives. The third changes n,
     * flag and title, so A's tag is recomputed, the false flag picks the ternary's 2, which the
     * view shows as GONE, and A1 reads "U".
     */
    static void bindThrice(IViewRoot root) throws Exception {
        root.bindData(data(FIRST));
        assertBound(root, 57, "id-1!", View.VISIBLE, "T");
        // an array with an expression: the bound radius makes the background a rounded path
        assertEquals(List.of("path ff112233"), RenderTest.drawn(child(root, 0)));
        // A tag set by hand shows whether the tag expression is applied again.
        child(root, 0).setTag("x");
        // only the changed key is applied again
        root.bindData(data("{'size':{'w':'58d'},'n':1,'flag':true,'title':'T'}"));
        assertBound(root, 58, "x", View.VISIBLE, "T");
        root.bindData(data("{'size':{'w':'58d'},'n':2,'flag':false,'title':'U'}"));
        assertBound(root, 58, "id-2!", View.GONE, "U");
    }

    @Test
    public void bindDataReachesEveryNodeAndAppliesOnlyChanges() throws Exception {
        DLTestHost host = new DLTestHost();
        IViewRoot root = host.render(TREE, host.newContext(), 300, 200);
        assertEquals("title", child(root, 1).getTag());
        bindThrice(root);
    }

    @Test
    public void bindDataThroughTheDataBus() throws Exception {
        // DataBus takes only its first setEnable in a process: start from unset, as a new host, and unset it after
        ReflectionHelpers.setStaticField(DataBus.class, "sEnable", null);
        try {
            DataBus.setEnable(true);
            DLTestHost host = new DLTestHost();
            bindThrice(host.render(TREE, host.newContext(), 300, 200));
            // The lazy-node checks run here with DataBus enabled too.
            lazyNodesGetViewsOnceShown(host);
            // the first data lacks the animation's param value: the template's params stay
            IViewRoot animated = host.render(j("{'1':'1','27':[{'28':'g','29':1,'30':['${a}',1],'32':100}]}"),
                    host.newContext(), 300, 200);
            animated.bindData(data("{'b':1}"));
            // Passes if binding data that lacks "a" and then idling throw nothing.
            DLTestHost.idle();
        } finally {
            // Unset again, so that a later test's first setEnable call takes effect.
            ReflectionHelpers.setStaticField(DataBus.class, "sEnable", null);
        }
    }

    // P is lazy and holds C, lazy too; S is a plain sibling
    static void lazyNodesGetViewsOnceShown(DLTestHost host) throws Exception {
        IViewRoot root = host.render(j("{'1':'1','2':[{'1':'1','68':1,'15':'${p}','3':'7d','4':'8d',"
                + "'2':[{'1':'1','68':1,'15':'${c}','3':'3d','4':'3d'}]},{'1':'1','3':'9d','4':'9d'}]}"),
                host.newContext(), 300, 200);
        ViewNode lazy = ((Layout) root.getViewNode()).getChildAt(0);
        ViewGroup rootView = (ViewGroup) root.getRootView();
        // P starts without a view, so the root holds S alone.
        assertNull(lazy.getNativeView());
        assertEquals(1, rootView.getChildCount());
        // the inner trigger comes while its parent is still hidden
        root.bindData(data("{'p':2,'c':0}"));
        DLTestHost.idle();
        assertNull(lazy.getNativeView());
        // p at 0 shows P. Its view is created with its lazy child C, which c at 0 shows too.
        root.bindData(data("{'p':0,'c':0}"));
        DLTestHost.idle();
        // inserted at its template position, with its own lazy child
        assertSame(lazy.getNativeView(), rootView.getChildAt(0));
        assertEquals(2, rootView.getChildCount());
        assertEquals(7, lazy.getNativeView().getWidth());
        assertEquals(1, ((ViewGroup) lazy.getNativeView()).getChildCount());
        assertEquals(3, ((ViewGroup) lazy.getNativeView()).getChildAt(0).getWidth());
    }

    @Test
    public void lazyNodesGetViewsOnceShown() throws Exception {
        lazyNodesGetViewsOnceShown(new DLTestHost());
    }

    @Test
    public void aLazyNodeIsShownWithTheDataThatShowsIt() throws Exception {
        DLTestHost host = new DLTestHost();
        // The width comes from data, and the node has a "shown" state and a "hidden" state.
        IViewRoot root = host.render(j("{'1':'1','2':[{'1':'1','68':1,'15':'${p}','3':'${w}','4':'8d',"
                + "'61':[{'62':1,'63':'shown'},{'62':3,'63':'hidden'}]}]}"), host.newContext(), 300, 200);
        List<String> heard = new ArrayList<>();
        root.registerStateHandler((node, state) -> heard.add(state.action));
        // p at 2 keeps the node hidden and its width waiting; p at 0 then shows it with 6d.
        root.bindData(data("{'p':2,'w':'5d'}"));
        root.bindData(data("{'p':0,'w':'6d'}"));
        DLTestHost.idle();
        // the value cached while it waited is not played first
        assertEquals(List.of("shown"), heard);
        assertEquals(6, child(root, 0).getWidth());
    }

    @Test
    public void aTernaryInsideATernaryIsBoundAndAnEmptyExpressionStaysText() throws Exception {
        DLTestHost host = new DLTestHost();
        // With a true and b false, the outer ternary takes the inner one, which gives y; with a
        // false it gives z. The event param "${}" has no key and stays as written.
        IViewRoot root = host.render(j("{'1':'1','viewTag':';{${a}?;{${b}?x:y}:z}','2':[{'1':'1','21':[{'22':1,'23':'tap','25':{'sys':1,'k':'${}'}}]}]}"),
                host.newContext(), 300, 200);
        List<String> heard = new ArrayList<>();
        root.registerEventHandler(new IEventHandler() {
            public void onStart(ViewNode node, DLEvent event) {
            }

            public void onProgress(ViewNode node, DLEvent event, float progress) {
            }

            public boolean onEvent(ViewNode node, DLEvent event) {
                // Returns add's result, which is true for an ArrayList.
                return heard.add(event.params.optString("k"));
            }

            public void onEnd(ViewNode node, DLEvent event) {
            }
        });
        root.bindData(data("{'a':true,'b':false}"));
        assertEquals("y", root.getRootView().getTag());
        root.bindData(data("{'a':false,'b':false}"));
        assertEquals("z", root.getRootView().getTag());
        child(root, 0).performClick();
        assertEquals(List.of("${}"), heard);
    }

    @Test
    public void rootHandlersHearAChildsStatesAndEvents() throws Exception {
        DLTestHost host = new DLTestHost();
        // Only the grandchild has an expression, a tap event and the two states; the outer child
        // and the root have none.
        IViewRoot root = host.render(j("{'1':'1','2':[{'1':'1','2':[{'1':'1','15':'${v}','21':[{'22':1,'23':'tap','25':{'sys':1}}],"
                + "'61':[{'62':1,'63':'shown'},{'62':3,'63':'hidden'}]}]}]}"), host.newContext(), 300, 200);
        List<String> heard = new ArrayList<>();
        root.registerStateHandler((node, state) -> heard.add(state.action + " " + node.getIndex()
                + " " + state.params.opt("lastStateType")));
        root.registerEventHandler(new IEventHandler() {
            public void onStart(ViewNode node, DLEvent event) {
            }

            public void onProgress(ViewNode node, DLEvent event, float progress) {
            }

            public boolean onEvent(ViewNode node, DLEvent event) {
                return heard.add(event.action);
            }

            public void onEnd(ViewNode node, DLEvent event) {
            }
        });
        // A click before any bind still reaches the root's event handler first.
        child(root, 0, 0).performClick();
        root.bindData(data("{'v':2}"));
        root.bindData(data("{'v':0}"));
        // v at 2 hides the grandchild, whose last state type was 0; v at 0 shows it again, with
        // last state type 3.
        assertEquals(List.of("tap", "hidden 0 0", "shown 0 3"), heard);
        // the root's own states
        root = host.render(j("{'1':'1','15':'${v}','61':[{'62':3,'63':'root hidden'}]}"), host.newContext(), 300, 200);
        root.registerStateHandler((node, state) -> heard.add(state.action));
        root.bindData(data("{'v':2}"));
        // The list already holds three entries, so the root's own state lands at index 3.
        assertEquals("root hidden", heard.get(3));
    }

    @Test
    public void cachedRootIsHandedOutClearedAndRenderedAgain() throws Exception {
        DLTestHost host = new DLTestHost();
        DLTemplate template = DLTestHost.parse(TREE);
        IViewRoot first = new ViewFactory().createViewRoot(template, null);
        host.show(first, host.newContext(), 300, 200);
        first.bindData(data(FIRST));
        View oldView = first.getRootView();
        ViewRootCacheHelper cache = ViewRootCacheHelper.getInstance();
        assertTrue(cache.needCache(template.id, 1));
        // Caches the bound root under the template's id.
        cache.cacheViewRoot(template.id, 1, first, 1);
        int[] state = new int[1];
        IViewRoot again = cache.getViewRoot(template.id, (s, size) -> state[0] = s);
        assertSame(first, again);
        // The first request takes the root out of the cache.
        assertEquals(ViewRootCacheHelper.CacheState.CACHE_VALID, state[0]);
        assertNull(cache.getViewRoot(template.id, (s, size) -> state[0] = s));
        // A second request for the same id finds nothing and reports CACHE_INVALID.
        assertEquals(ViewRootCacheHelper.CacheState.CACHE_INVALID, state[0]);
        // clear drops the root's views; showing it again with a new context builds fresh ones.
        again.clear();
        assertNull(again.getRootView());
        DLContext context = host.newContext();
        host.show(again, context, 300, 200);
        assertSame(context, again.getDLContext());
        assertNotSame(oldView, again.getRootView());
        // The fresh views rebuild the template's tree: two children under the root, and one under
        // A.
        assertEquals(2, ((ViewGroup) again.getRootView()).getChildCount());
        assertEquals(1, ((ViewGroup) child(again, 0)).getChildCount());
        // the same data again reaches the new views
        again.bindData(data(FIRST));
        assertBound(again, 57, "id-1!", View.VISIBLE, "T");
    }
}
