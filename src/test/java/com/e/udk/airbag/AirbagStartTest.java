/*
 * Checks that AirbagManager.init copies the provider's config string into AirbagConfig, and that a
 * config it can't parse is reported as a stat event instead of escaping as an exception.
 */
package com.e.udk.airbag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.e.udk.foundation.managers.SdkManager;
import com.e.udk.stat.StatTracer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AirbagStartTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() {
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), "app-1");
    }

    @Test
    public void initReadsTheConfig() {
        AirbagManager.getInstance().init(new TestProvider(mFolder.getRoot().getPath(),
                "{\"cru\":\"http://127.0.0.1:1/r\",\"crd\":5,\"spp\":\"com.example,org.demo\"}"));
        assertEquals("http://127.0.0.1:1/r", AirbagConfig.getCrashReportURL());
        // "crd" is given in seconds and read back in milliseconds: 5 becomes 5000.
        assertEquals(5000L, AirbagConfig.getCrashReportDelay());
        // "spp" is split on commas into one prefix per entry.
        assertArrayEquals(new String[]{"com.example", "org.demo"}, AirbagConfig.getSDKPackagePrefix());
    }

    @Test
    public void aFailingStartIsTrackedNotThrown() {
        // Clears the log so that only lines written by this init are searched.
        ShadowLog.clear();
        // "soon" where a number is expected makes the start fail with a NumberFormatException.
        AirbagManager.getInstance().init(new TestProvider(mFolder.getRoot().getPath(), "{\"jcc\":\"soon\"}"));
        // The failure must appear as the provider's start error event, with the exception's name
        // in the line.
        boolean tracked = ShadowLog.getLogsForTag(StatTracer.TAG).stream().anyMatch(
                l -> l.msg.startsWith("event=" + TestProvider.START_ERROR + " ") && l.msg.contains("NumberFormatException"));
        assertTrue(tracked);
    }
}
