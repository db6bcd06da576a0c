/*
 * Acts as the layout engine's host in a single activity. onCreate starts the SDK, crash reporting
 * and the engine in that order, then builds a view root from the template file, gives it a context
 * whose image loader reads files beside the template, shows it and binds the data file. The nested
 * classes supply host callbacks: FileImageLoader decodes local files, EventPrinter logs each event
 * stage, and Provider answers the crash-reporting config with fixed values. A bad template or data
 * file makes activity creation fail.
 */
package com.e.udk.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.e.udk.airbag.AirbagManager;
import com.e.udk.airbag.IAirbagConfigProvider;
import com.e.udk.dl.DLContext;
import com.e.udk.dl.DLInitializer;
import com.e.udk.dl.IImageLoader;
import com.e.udk.dl.template.DLTemplate;
import com.e.udk.dl.template.TemplateFactory;
import com.e.udk.dl.template.TemplateInfo;
import com.e.udk.dl.view.IEventHandler;
import com.e.udk.dl.view.ViewFactory;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.events.DLEvent;
import com.e.udk.dl.view.viewroot.IViewRoot;
import com.e.udk.foundation.managers.SdkManager;
import com.github.penfeizhou.animation.apng.APNGDrawable;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A host's part, and no more: starts crash reporting and the layout engine, renders a template file with its data
 * file, and prints each event. Extras: the template and data paths, and the crash report URL.
 */
public class HostActivity extends Activity {
    public static final String EXTRA_TEMPLATE = "template";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_REPORT_URL = "report";
    private static final String TAG = "UDKExample";

    /**
     * Package-private so the launcher can read the rendered tree after setup.
     */
    IViewRoot mViewRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any initialisation. Without the template extra, the File constructor
        // gets null and throws before anything is started.
        File template = new File(getIntent().getStringExtra(EXTRA_TEMPLATE));
        SdkManager.getInstance().init(this, "udk-example");
        // A missing report URL is passed on as null, and Provider turns it into an empty string.
        AirbagManager.getInstance().init(new Provider(getFilesDir().getPath(), getIntent().getStringExtra(EXTRA_REPORT_URL)));
        DLInitializer.getInstance().init(this);
        try {
            TemplateFactory factory = new TemplateFactory();
            DLTemplate dlTemplate = factory.createTemplate(new TemplateInfo(template.getName(), 1), read(template));
            // createTemplate signals failure by returning null; the factory's error code is the
            // only detail kept.
            if (dlTemplate == null) {
                throw new IllegalArgumentException("template error " + factory.getErrCode());
            }
            mViewRoot = new ViewFactory().createViewRoot(dlTemplate, null);
            // Image sources are resolved against the template's own folder, so a template and its
            // images are kept together. The context is attached before bindData, so images named
            // by the data can already go through this loader.
            mViewRoot.attachDLContext(new DLContext(this).setImageLoader(new FileImageLoader(template.getParentFile())));
            setContentView(mViewRoot.getRootView());
            mViewRoot.registerEventHandler(new EventPrinter());
            String data = getIntent().getStringExtra(EXTRA_DATA);
            // Without a data extra, an empty JSON object is bound. A data file that is not valid
            // JSON throws here.
            mViewRoot.bindData(data == null ? new JSONObject() : new JSONObject(read(new File(data))));
        } catch (Exception e) {
            // Wrapped unchecked because onCreate cannot throw checked exceptions. The launcher's
            // setup() then fails with it.
            throw new IllegalStateException(e);
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Loads image files next to the template: .gif as a Movie, .apng through APNG4Android, others as bitmaps. */
    private static class FileImageLoader implements IImageLoader {
        private final File mDir;

        FileImageLoader(File dir) {
            mDir = dir;
        }

        @Override
        public void loadImage(Object src, DLImageLoadListener listener) {
            // src is used as a path relative to the template folder, so "img/a.png" reads
            // <folder>/img/a.png. A URL is not fetched and fails as a missing file.
            File file = new File(mDir, String.valueOf(src));
            try {
                Object image;
                String name = file.getName();
                // The extension tests are case-sensitive: "A.GIF" falls through to bitmap
                // decoding.
                if (name.endsWith(".gif")) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        image = Movie.decodeStream(in);
                    }
                } else if (name.endsWith(".apng")) {
                    image = APNGDrawable.fromFile(file.getPath());
                } else {
                    image = BitmapFactory.decodeFile(file.getPath());
                }
                // BitmapFactory and Movie return null for unreadable data instead of throwing.
                // Turning null into an exception sends that case to onFailed as well.
                if (image == null) {
                    throw new IllegalArgumentException("can't decode " + file);
                }
                listener.onLoadSuccess(file, image);
            } catch (Exception e) {
                // Every failure is reported with the original src and error code -1.
                listener.onFailed(src, -1, e);
            }
        }

        @Override
        public void setGaussBlurBitmap(Object src, Bitmap bitmap, float radius, ImageView target) {
            // Blur is approximated by shrinking by round(radius) and scaling back with filtering,
            // so radius 10 takes a 300 by 200 bitmap to 30 by 20 and back. A radius under 0.5 is
            // held at scale 1, and max(1, ...) keeps each side from reaching zero.
            int scale = Math.max(1, Math.round(radius));
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / scale),
                    Math.max(1, bitmap.getHeight() / scale), true);
            target.setImageBitmap(Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true));
        }
    }

    private static class EventPrinter implements IEventHandler {
        @Override
        public void onStart(ViewNode node, DLEvent event) {
            Log.i(TAG, "event start " + event.type);
        }

        @Override
        public void onProgress(ViewNode node, DLEvent event, float progress) {
            Log.i(TAG, "event progress " + event.type + " " + progress);
        }

        @Override
        public boolean onEvent(ViewNode node, DLEvent event) {
            Log.i(TAG, "event " + event.type + " action " + event.action + " params " + event.params);
            return false;
        }

        @Override
        public void onEnd(ViewNode node, DLEvent event) {
            Log.i(TAG, "event end " + event.type);
        }
    }

    /** Crash reporting for this host: work dir in the app's files, no encryption, result code in "code". */
    private static class Provider implements IAirbagConfigProvider, IAirbagConfigProvider.IRequestHandler,
            IAirbagConfigProvider.IEventSource {
        private final String mWorkDir;
        private final String mReportUrl;

        Provider(String workDir, String reportUrl) {
            mWorkDir = workDir;
            // A null URL becomes an empty string, so getDefaultReportUrl never returns null.
            mReportUrl = reportUrl == null ? "" : reportUrl;
        }

        @Override public String getWorkDir() { return mWorkDir; }
        @Override public String getDefaultReportUrl() { return mReportUrl; }
        @Override public String getDefaultSdkPackagePrefix() { return "com.e.udk"; }
        @Override public String getConfigStr() { return null; }
        @Override public IRequestHandler getRequestHandler() { return this; }
        @Override public IEventSource getEventSource() { return this; }
        @Override public ICustomInfo getCustomInfo() { return null; }
        @Override public String getRequestContentType() { return "application/json"; }
        /**
         * The request body and encrypt both pass the payload through unchanged as UTF-8 text.
         */
        @Override public String buildRequestBody(byte[] data) { return new String(data, StandardCharsets.UTF_8); }
        /**
         * A response without an integer "code" gives -1.
         */
        @Override public int getResultCode(JSONObject result) { return result.optInt("code", -1); }
        @Override public byte[] encrypt(String data) { return data.getBytes(StandardCharsets.UTF_8); }
        @Override public int getStartErrorEvent() { return 1; }
        @Override public int getReportErrorEvent() { return 2; }
        @Override public int getCollectorInvalidEvent() { return 3; }
        @Override public int getSaveCrashErrorEvent() { return 4; }
    }
}
