/*
 * Checks the crash path end to end. A crash thrown on a worker thread goes through the collector
 * that AirbagManager.init installs, is saved under the work dir's "cd" folder, is posted to a
 * local report server process and is then deleted. Crashes saved while offline are posted by the
 * next start after the configured delay, and refused ones stay on disk. setUp starts the server on
 * a free port and waits until it accepts connections. tearDown restores the default handler and
 * stops the server. Each crash also reaches a recording default handler, so the chain to the
 * previous handler is checked too.
 */
package com.e.udk.airbag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.e.udk.foundation.managers.SdkManager;
import com.e.udk.stat.StatTracer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Crashes go through the project's collector to the stub report server (stubs/server), started on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
public class AirbagCrashTest {
    /**
     * The temporary folder serves as the airbag work dir, and it also holds the reports folder and
     * the server's log.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Every exception that reaches the default handler installed in setUp lands here;
     * crashOnThread checks the latest one.
     */
    private final List<Throwable> mPrevious = new ArrayList<>();
    private Thread.UncaughtExceptionHandler mOriginal;
    private Process mServer;
    private String mUrl;
    private File mReports;
    private File mCrashDir;

    @Before
    public void setUp() throws Exception {
        // SdkManager is set up first; its life id later appears in the names of saved crash files.
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), "app-1");
        ShadowLog.clear();
        mOriginal = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before start(), so the collector finds this handler as the previous one and
        // passes each crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> mPrevious.add(e));
        // AirbagConfig keeps the crash dir of the first init in the process; each test here has its own work dir
        ReflectionHelpers.setStaticField(AirbagConfig.class, "sCrashDir", null);
        mCrashDir = new File(mFolder.getRoot(), "cd");
        mReports = mFolder.newFolder("reports");
        int port;
        // Binding port 0 and closing the socket gives a port that is free at this moment; the
        // server process is then told to bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        mUrl = "http://127.0.0.1:" + port + "/crash";
        // Launches the server's single source file with this JVM's own java binary, passing the
        // port and the reports dir; its output goes to server.log.
        mServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/CrashReportServer.java", String.valueOf(port), mReports.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(mFolder.getRoot(), "server.log")).start();
        // Tries to connect every 100 ms for up to 30 s, and fails early if the server process has
        // exited.
        for (long end = System.nanoTime() + 30_000_000_000L; ; Thread.sleep(100)) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                assertTrue("stub server did not start", mServer.isAlive() && System.nanoTime() < end);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(mOriginal);
        mServer.destroy();
        // Waiting for the process to end makes sure the server no longer writes into the folder
        // before the rule deletes it.
        mServer.waitFor();
    }

    private void start() {
        // "cru" is the report URL, and "crd" 5 becomes a 5000 ms upload delay, as AirbagStartTest
        // shows. The second prefix in "spp" matches this test's package, so crashes thrown here
        // have SDK frames.
        AirbagManager.getInstance().init(new TestProvider(mFolder.getRoot().getPath(),
                "{\"cru\":\"" + mUrl + "\",\"crd\":5,\"spp\":\"org.elsewhere,com.e.udk.airbag.\"}"));
    }

    private static void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network through the Robolectric shadow; a null argument leaves the
        // device with no active network.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
    }

    /**
     * The collector runs on the dying thread, so join returns only after the crash has been
     * handled and passed on.
     */
    private void crashOnThread(RuntimeException e) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw e;
        });
        t.start();
        t.join();
        assertEquals("the previous handler still runs", e, mPrevious.get(mPrevious.size() - 1));
    }

    /**
     * Report files are sorted by name so that an index picks the same file on every run; the
     * method returns the "crash" object of that report.
     */
    private JSONObject crashOfReport(int index) throws Exception {
        File[] reports = mReports.listFiles();
        Arrays.sort(reports);
        return new JSONObject(new String(Files.readAllBytes(reports[index].toPath()), StandardCharsets.UTF_8)).getJSONObject("crash");
    }

    @Test
    public void aCrashThroughAnSdkFrameIsSavedUploadedAndDeleted() throws Exception {
        setNetwork(wifi());
        start();
        // With wifi available, the crash is posted at once, so its report exists as soon as
        // crashOnThread returns.
        crashOnThread(new IllegalStateException("boom"));

        assertEquals(1, mReports.list().length);
        JSONObject crash = crashOfReport(0);
        assertEquals("java.lang.IllegalStateException", crash.getString("name"));
        assertEquals("boom", crash.getString("reason"));
        assertEquals(AirbagCrashTest.class.getName() + ".aCrashThroughAnSdkFrameIsSavedUploadedAndDeleted",
                crash.getJSONArray("stacktrace").getJSONObject(0).getString("symbol_name"));
        // The crash file written under cd is gone again after a successful upload.
        assertArrayEquals("saved under cd, then deleted", new String[0], mCrashDir.list());

        // a new collector (the first one handles one crash only) sees an exception with no SDK frame
        start();
        RuntimeException foreign = new RuntimeException("not ours");
        // This stack holds only an org.other frame, which matches neither configured prefix.
        foreign.setStackTrace(new StackTraceElement[]{new StackTraceElement("org.other.Lib", "run", "Lib.java", 3)});
        crashOnThread(foreign);
        // No new report and no saved file follow, so a crash without an SDK frame is ignored.
        assertEquals(1, mReports.list().length);
        assertArrayEquals(new String[0], mCrashDir.list());
    }

    @Test
    public void savedCrashesAreUploadedByTheNextStartAndKeptWhenRefused() throws Exception {
        // With no active network, the crash is only written to disk.
        setNetwork(null);
        start();
        crashOnThread(new IllegalStateException("offline"));
        File[] saved = mCrashDir.listFiles();
        assertEquals(1, saved.length);
        // A saved crash is named by digits, a dash and the SDK life id.
        assertTrue(saved[0].getName().matches("\\d+-" + SdkManager.getInstance().getSdkInfo().getLifeId()));
        // A second saved file whose body is not a report; the server answers it with code 1.
        File refused = new File(mCrashDir, "1-old");
        Files.write(refused.toPath(), "not a report".getBytes(StandardCharsets.UTF_8));

        setNetwork(wifi());
        start();
        // Uploads are scheduled on this handler's looper, and idleFor advances only that looper's
        // clock.
        Looper looper = AirbagHandler.notMain().getLooper();
        // At 4900 ms, less than crd's 5 s has passed, so nothing has been posted yet.
        shadowOf(looper).idleFor(Duration.ofMillis(4900));
        assertEquals("nothing before crd seconds", 0, mReports.list().length);
        // At 5000 ms, the first saved crash is posted and then deleted.
        shadowOf(looper).idleFor(Duration.ofMillis(100));
        assertFalse(saved[0].exists());
        assertEquals("offline", crashOfReport(0).getString("reason"));

        // Two more seconds let the second file go out. The server stores its body as a report, yet
        // answers code 1, so the file is kept.
        shadowOf(looper).idleFor(Duration.ofSeconds(2));
        assertEquals(2, mReports.list().length);
        assertTrue(refused.exists());
        // The refused upload is tracked as the provider's report error event with code 1.
        assertTrue(ShadowLog.getLogsForTag(StatTracer.TAG).stream().anyMatch(
                l -> l.msg.startsWith("event=" + TestProvider.REPORT_ERROR + " code=1 ")));
    }
}
