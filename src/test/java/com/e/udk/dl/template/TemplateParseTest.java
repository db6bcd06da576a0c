/*
 * Checks that TemplateFactory caches a valid template under its id, and that bad text yields null,
 * an error code and no cache entry. It also checks that DLInitializer.init with host callbacks
 * makes the factory call the host for script and flex templates, and that a false third callback
 * makes the view root cache report DISABLE.
 */
package com.e.udk.dl.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.e.udk.dl.DLInitializer;
import com.e.udk.dl.DLTestHost;
import com.e.udk.dl.view.viewroot.cache.ViewRootCacheHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateParseTest {

    @Test
    public void validTemplateIsCachedAndBadOnesGiveTheirCodes() {
        // Built only to start the engine with the activity.
        new DLTestHost();
        TemplateFactory factory = new TemplateFactory();
        DLTemplate template = factory.createTemplate(new TemplateInfo("p1", 1),
                "{\"1\":\"1\",\"43\":20,\"2\":[{\"1\":\"2\",\"3\":10},{\"1\":\"7\"}]}");
        assertSame(template, factory.getTemplate("p1"));
        assertEquals("1", template.content.type);
        assertEquals(2, template.content.children.length);
        assertEquals("7", template.content.children[1].type);

        // Truncated JSON, a missing "1", an empty "1", and "43" at 26 where 20 was accepted above;
        // each is paired with the code at the same index.
        String[] bad = {"{\"1\":\"1\",\"2\":[", "{\"3\":100,\"4\":100}", "{\"1\":\"\",\"3\":100}",
                "{\"1\":\"1\",\"43\":26}"};
        int[] codes = {100, 102, 103, 105};
        for (int i = 0; i < bad.length; i++) {
            assertNull(bad[i], factory.createTemplate(new TemplateInfo("bad" + i, 1), bad[i]));
            // getErrCode reports the failure of the latest createTemplate call.
            assertEquals(bad[i], codes[i], factory.getErrCode());
            assertNull(factory.getTemplate("bad" + i));
        }
    }

    @Test
    public void engineStartKeepsTheHostsManagers() {
        DLTestHost host = new DLTestHost();
        List<String> waits = new ArrayList<>();
        try {
            // The first two callbacks receive a BizExtra whose JSON names the template; the third
            // returns false.
            DLInitializer.getInstance().init(host.activity, b -> waits.add("script " + b.toJson().optString("templateId")),
                    b -> waits.add("flex " + b.toJson().optString("templateId")), () -> false);
            TemplateFactory factory = new TemplateFactory();
            assertNotNull(factory.createTemplate(new TemplateInfo("s1", 1), "{\"1\":\"1\",\"javaScript\":\"a()\"}"));
            assertNotNull(factory.createTemplate(new TemplateInfo("f1", 1), "{\"1\":\"1\",\"2\":[{\"1\":\"6\"}]}"));
            assertNotNull(factory.createTemplate(new TemplateInfo("n1", 1), "{\"1\":\"1\",\"3\":1}"));
            // The plain template n1 calls neither callback; s1 calls the script one and f1 the
            // flex one, in that order.
            assertEquals(List.of("script s1", "flex f1"), waits);
            int[] state = {-1};
            assertNull(ViewRootCacheHelper.getInstance().getViewRoot("n1", (st, size) -> state[0] = st));
            // With the third callback returning false, no root is handed out and the state passed
            // back is DISABLE.
            assertEquals(ViewRootCacheHelper.CacheState.DISABLE, state[0]);
        } finally {
            // Starts the engine again without callbacks, so these recording callbacks are not left
            // in place after this test.
            DLInitializer.getInstance().init(host.activity);
        }
    }
}
