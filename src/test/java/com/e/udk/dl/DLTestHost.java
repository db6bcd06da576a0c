package com.e.udk.dl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.e.udk.dl.template.DLTemplate;
import com.e.udk.dl.template.TemplateFactory;
import com.e.udk.dl.template.TemplateInfo;
import com.e.udk.dl.view.ViewFactory;
import com.e.udk.dl.view.viewroot.IViewRoot;

import org.robolectric.Robolectric;

/**
 * Does a host's part for the tests: starts the engine, parses a template, builds its view root, attaches
 * it to a DLContext and puts its root view, at the given size in px, into an Activity's window.
 */
public final class DLTestHost {
    private static int sTemplateCount;

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FrameLayout container = new FrameLayout(activity);

    public DLTestHost() {
        DLInitializer.getInstance().init(activity);
        activity.setContentView(container);
    }

    public DLContext newContext() {
        return new DLContext(activity);
    }

    public static DLTemplate parse(String json) {
        return new TemplateFactory().createTemplate(new TemplateInfo("t" + (++sTemplateCount), 1), json);
    }

    /** Builds, attaches and shows the root; the main looper is idled so that it is measured and laid out. */
    public IViewRoot render(String json, DLContext context, int widthPx, int heightPx) {
        IViewRoot root = new ViewFactory().createViewRoot(parse(json), null);
        show(root, context, widthPx, heightPx);
        return root;
    }

    public void show(IViewRoot root, DLContext context, int widthPx, int heightPx) {
        root.attachDLContext(context);
        View view = root.getRootView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, new FrameLayout.LayoutParams(widthPx, heightPx));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
