/*
 * Drives image nodes through DLTestHost with a loader of its own. The render helper writes a file
 * into the cache dir and binds its path. The loader decodes the file by extension into a Bitmap, a
 * Movie or an APNGDrawable, or reports a 404 when it is missing. The loader and the APNG render
 * listener record blur calls, per-load frame counts and end callbacks in the fields that the tests
 * assert on. GIF playback is observed by drawing the view into a FrameCanvas after stepping the
 * main looper; APNG playback by letting the decoder thread and the looper run together.
 */
package com.e.udk.dl.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.e.udk.dl.DLTestHost;
import com.e.udk.dl.IImageLoader;
import com.e.udk.dl.template.DLTemplate;
import com.e.udk.dl.view.ViewFactory;
import com.e.udk.dl.view.viewroot.IViewRoot;
import com.e.udk.dl.view.viewroot.cache.ViewRootCacheHelper;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.loader.FileLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
public class ImageNodeTest {
    private final DLTestHost host = new DLTestHost();
    /**
     * Each entry is {src, bitmap, radius} as passed to setGaussBlurBitmap.
     */
    private final List<Object[]> blurs = new ArrayList<>();
    /**
     * Names handed to the end listener of startAnimatableImage.
     */
    private final List<String> ends = new ArrayList<>();
    /**
     * Written from the APNG decoder's render callbacks and read by the test on the main thread,
     * hence a copy-on-write list.
     */
    private final List<Integer> frames = new CopyOnWriteArrayList<>();

    /** The host's loader: decodes the files the test writes. */
    private final IImageLoader loader = new IImageLoader() {
        @Override
        public void loadImage(Object src, DLImageLoadListener listener) {
            File f = new File(String.valueOf(src));
            if (!f.isFile()) {
                // This FileNotFoundException, carrying the path, is what the failed-load test
                // later finds attached to the DlTrace log entry.
                listener.onFailed(src, 404, new FileNotFoundException(f.getPath()));
                return;
            }
            String n = f.getName();
            listener.onLoadSuccess(f, n.endsWith(".apng") ? apngDrawable(f)
                    : n.endsWith(".gif") ? movie(f) : BitmapFactory.decodeFile(f.getPath()));
        }

        @Override
        public void setGaussBlurBitmap(Object src, Bitmap bitmap, float radius, ImageView target) {
            blurs.add(new Object[] {src, bitmap, radius});
            // Shows the input bitmap unchanged, so a test can check with assertSame that the view
            // holds exactly the bitmap passed in.
            target.setImageBitmap(bitmap);
        }
    };

    /** An APNG whose rendered frames are counted in frames, one entry per load. */
    private APNGDrawable apngDrawable(File f) {
        APNGDrawable d = new APNGDrawable(new FileLoader(f.getPath()));
        // The slot index is fixed before the listener is added, so the counts in frames follow the
        // order in which the loads happened, whatever thread renders them.
        int i = frames.size();
        frames.add(0);
        d.getFrameSeqDecoder().addRenderListener(new FrameSeqDecoder.RenderListener() {
            @Override public void onStart() { }
            @Override public void onRender(ByteBuffer b) { frames.set(i, frames.get(i) + 1); }
            @Override public void onEnd() { }
        });
        return d;
    }

    /** Robolectric decodes no GIF (Movie.decodeFile gives null) and Movie has only a private constructor:
     *  the fallback is a Movie whose native methods answer 0 here (duration 0: MovieGif's 1000 ms default). */
    private static Movie movie(File f) {
        Movie m = Movie.decodeFile(f.getPath());
        try {
            Constructor<Movie> c = Movie.class.getDeclaredConstructor(long.class);
            c.setAccessible(true);
            return m != null ? m : c.newInstance(1L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private IViewRoot render(String json, int w, int h, String key, String file, byte[] bytes) throws Exception {
        // A null bytes argument writes a blank 40x20 PNG instead, matching the 40x20 image nodes
        // built by img.
        File f = new File(host.activity.getCacheDir(), file);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (bytes != null) {
                out.write(bytes);
            } else {
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        IViewRoot root = host.render(json, host.newContext().setImageLoader(loader), w, h);
        // missing points at the path with .none appended, which is never written, so a node bound
        // to ${missing} takes the loader's failure branch.
        root.bindData(new JSONObject().put(key, f.getPath()).put("missing", f.getPath() + ".none"));
        DLTestHost.idle();
        return root;
    }

    private static String img(String extra) {
        return "{\"1\":\"4\",\"3\":40,\"4\":20,\"91\":\"${png}\"" + extra + "}";
    }

    @Test
    public void bitmapsLoadWithScaleTypesClipAndBlurAndAFailedLoadIsTraced() throws Exception {
        ShadowLog.clear();
        String kids = "";
        for (int i = 0; i < 5; i++) {
            // Five nodes differing only in key 93, from 0 to 4; their scale types are checked in
            // the same order below.
            kids += img(",\"93\":" + i) + ",";
        }
        kids += img(",\"96\":[0.25,0,20,1]") + "," + img(",\"94\":1,\"95\":[6]") + "," + img(",\"91\":\"${missing}\"");
        ViewGroup root = (ViewGroup) render("{\"1\":\"2\",\"51\":1,\"2\":[" + kids + "]}", 100, 400, "png", "a.png", null)
                .getRootView();
        // Expected scale type for 93 = 0..4; 0 and 3 both give FIT_XY.
        ScaleType[] types = {ScaleType.FIT_XY, ScaleType.FIT_CENTER, ScaleType.CENTER_CROP, ScaleType.FIT_XY, ScaleType.CENTER};
        for (int i = 0; i < 5; i++) {
            ImageView v = (ImageView) root.getChildAt(i);
            assertEquals(types[i], v.getScaleType());
            // Each view shows the decoded 40-pixel-wide bitmap itself; the scale type only changes
            // how the view draws it.
            assertEquals(40, ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth());
        }
        Bitmap clipped = ((BitmapDrawable) ((ImageView) root.getChildAt(5)).getDrawable()).getBitmap();
        // The node with key 96 shows a new bitmap cut from the 40x20 source, 20x20 in size.
        assertEquals("20x20", clipped.getWidth() + "x" + clipped.getHeight());
        // Only the node with keys 94 and 95 reaches the blur call.
        assertEquals(1, blurs.size());
        assertTrue(String.valueOf(blurs.get(0)[0]).endsWith("a.png"));
        assertEquals(6f, (Float) blurs.get(0)[2], 0f);
        assertSame(blurs.get(0)[1], ((BitmapDrawable) ((ImageView) root.getChildAt(6)).getDrawable()).getBitmap());
        // The failed load leaves the eighth view without a drawable.
        assertNull(((ImageView) root.getChildAt(7)).getDrawable());
        // ShadowLog was cleared at the start of the test, so the first DlTrace entry belongs to
        // this render.
        ShadowLog.LogItem trace = ShadowLog.getLogsForTag("DlTrace").get(0);
        assertTrue(trace.msg, trace.msg.contains("a.png.none") && trace.throwable instanceof FileNotFoundException);
    }

    @Test
    public void aCachedImageShownAgainKeepsNoValueBoundBefore() throws Exception {
        File png = new File(host.activity.getCacheDir(), "b.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Blur params come from ${b} here, so the first bind with b = [6] makes one blur call.
        DLTemplate template = DLTestHost.parse(img(",\"94\":1,\"95\":\"${b}\""));
        IViewRoot root = new ViewFactory().createViewRoot(template, null);
        host.show(root, host.newContext().setImageLoader(loader), 40, 20);
        root.bindData(new JSONObject().put("png", png.getPath()).put("b", new JSONArray("[6]")));
        DLTestHost.idle();
        assertEquals(1, blurs.size());
        ViewRootCacheHelper.getInstance().cacheViewRoot(template.id, 1, root, 1);
        // Takes back the root just cached for this template id; the callback does nothing.
        root = ViewRootCacheHelper.getInstance().getViewRoot(template.id, (state, size) -> { });
        // clear runs before the reused root is shown and bound again.
        root.clear();
        host.show(root, host.newContext().setImageLoader(loader), 40, 20);
        // the new data has no blur params: the old ones are not used again
        root.bindData(new JSONObject().put("png", png.getPath()));
        DLTestHost.idle();
        assertEquals(1, blurs.size());
    }

    /** Counts the frames a Movie draws into it (Movie.draw asks the canvas for its native handle). */
    private static class FrameCanvas extends Canvas {
        /**
         * Number of getNativeCanvasWrapper calls; a fresh canvas per draw keeps this to one draw
         * pass.
         */
        int frames;

        FrameCanvas() {
            // Backed by a 100x50 bitmap, the size of the GIF node drawn into it.
            super(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        }

        @Override
        public long getNativeCanvasWrapper() {
            frames++;
            return super.getNativeCanvasWrapper();
        }
    }

    private static int drawAfter(View v, int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        FrameCanvas c = new FrameCanvas();
        // draw walks the whole view, so the count is 1 when the node drew its movie in this pass
        // and 0 when it drew none.
        v.draw(c);
        return c.frames;
    }

    @Test
    public void gifPlaysItsCountWithRepeatDelayAndEndsOnce() throws Exception {
        byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, -1, -1, -1,
                0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};
        IViewRoot root = render("{\"1\":\"4\",\"3\":100,\"4\":50,\"91\":\"${gif}\",\"98\":2,\"99\":500,\"100\":\"g\"}",
                100, 50, "gif", "a.gif", gif);
        View v = root.getRootView();
        // Nothing is drawn before the animation is started.
        assertEquals(0, drawAfter(v, 0));
        root.startAnimatableImage("g", ends::add);
        // 2 plays of 1000 ms with 500 ms between: 2500 ms; each frame shows the movie, also in the delay and after the end
        int[] at = {0, 1200, 100, 1300, 100, 1000};
        // Cumulative times are 0, 1200, 1300, 2600, 2700 and 3700 ms: frames 0 to 2 fall within
        // the 2500 ms run, so no end yet; from frame 3 on exactly one end is reported, still one
        // 1000 ms later.
        for (int i = 0; i < at.length; i++) {
            assertEquals("frame " + i, 1, drawAfter(v, at[i]));
            assertEquals("frame " + i, i < 3 ? 0 : 1, ends.size());
        }
        // The end listener receives the name given to startAnimatableImage.
        assertEquals("g", ends.get(0));
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        // Writes one PNG chunk: 4-byte big-endian data length, 4-byte type, the data, then a
        // CRC-32 over type and data.
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes()).array());
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A 1x1 APNG of two 100 ms frames (fcTL + IDAT, fcTL + fdAT). */
    private static byte[] apng() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // IHDR: 1x1, bit depth 8, colour type 6 (RGBA), default compression, filter and interlace.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(1).putInt(1).put(new byte[] {8, 6, 0, 0, 0}).array());
        // acTL declares two frames.
        chunk(out, "acTL", ByteBuffer.allocate(8).putInt(2).putInt(0).array());
        Deflater d = new Deflater();
        // One 1x1 RGBA scanline is 5 bytes, a filter byte plus 4 colour bytes, all zero; both
        // frames use this same deflated data.
        d.setInput(new byte[5]);
        d.finish();
        byte[] z = new byte[64];
        // 64 bytes are room enough for 5 deflated bytes; copyOf trims the buffer to the length
        // deflate returned.
        z = Arrays.copyOf(z, d.deflate(z));
        for (int seq = 0; seq < 3; seq += 2) {
            // fcTL is 26 bytes: sequence, width 1, height 1, x and y offsets (the long), delay
            // 1/10 s, then dispose and blend ops packed in the last short.
            chunk(out, "fcTL", ByteBuffer.allocate(26).putInt(seq).putInt(1).putInt(1).putLong(0)
                    .putShort((short) 1).putShort((short) 10).putShort((short) 0).array());
            // The first frame's pixels go in IDAT; the second's go in fdAT, whose data begins with
            // a sequence number.
            chunk(out, seq == 0 ? "IDAT" : "fdAT", seq == 0 ? z : ByteBuffer.allocate(4 + z.length).putInt(seq + 1).put(z).array());
        }
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    @Test
    public void apngPlaysItsCountAndEndsOnceOnTheMainThread() throws Exception {
        String a = "{\"1\":\"4\",\"3\":100,\"4\":50,\"91\":\"${apng}\",\"98\":";
        // Two APNG nodes in a column, both reading the same file: a with 2 plays and 300 ms
        // between, b with 3 plays and no delay key.
        IViewRoot root = render("{\"1\":\"2\",\"51\":1,\"2\":[" + a + "2,\"99\":300,\"100\":\"a\"}," + a + "3,\"100\":\"b\"}]}",
                100, 100, "apng", "a.apng", apng());
        ImageView v = (ImageView) ((ViewGroup) root.getRootView()).getChildAt(0);
        // After render and bind the view has no drawable yet; the APNGDrawable appears once start
        // is called.
        assertNull(v.getDrawable());
        // Robolectric (sdk 35) leaves the app's window hidden (window visibility GONE), and a hidden ImageView
        // starts no animated drawable: the window is shown as on a device
        ReflectionHelpers.callInstanceMethod(v.getViewRootImpl(), "handleAppVisibility", ClassParameter.from(boolean.class, true));
        DLTestHost.idle();
        List<Thread> threads = new ArrayList<>();
        root.startAnimatableImage("a", g -> {
            ends.add(g);
            // Records the calling thread so the last assert can check where the end listener ran.
            threads.add(Thread.currentThread());
        });
        root.startAnimatableImage("b", ends::add);
        assertTrue(v.getDrawable() instanceof APNGDrawable);
        // the decoders run on their own thread: time runs until both are done, then 500 ms more
        for (int i = 0, after = 25; i < 1000 && after > 0; i++) {
            // after only counts down once an end has arrived and the counters read 4 and 6; 25
            // steps of 20 ms then give the 500 ms margin, and 1000 steps cap the wait.
            after -= ends.isEmpty() || !frames.equals(List.of(4, 6)) ? 0 : 1;
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // Gives the decoder thread real time, which stepping the looper does not advance.
            Thread.sleep(5);
        }
        // a: 2 plays of 2 frames, 300 ms apart; b: 3 plays in a row (no listener is told on this path)
        assertEquals(List.of(4, 6), frames);
        assertEquals(List.of("a"), ends);
        // The end listener ran on the main looper's thread although decoding runs on another.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
