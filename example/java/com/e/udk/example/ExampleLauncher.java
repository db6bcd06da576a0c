/*
 * Renders one template off-device: a Robolectric test builds HostActivity from system properties,
 * lets its main looper run, writes the view-node tree to stdout, and draws the window's decor view
 * into a PNG. The print walk is recursive and descends only through Layout nodes, so output is
 * depth-first with each parent before its children.
 */
package com.e.udk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts HostActivity under Robolectric, the host here, with the files named by -Dtemplate and -Ddata and the
 * report URL of -Dreport; prints the rendered tree and writes the screen to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleLauncher {
    @Test
    public void run() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.EXTRA_TEMPLATE, System.getProperty("template"))
                .putExtra(HostActivity.EXTRA_DATA, System.getProperty("data"))
                .putExtra(HostActivity.EXTRA_REPORT_URL, System.getProperty("report"));
        HostActivity activity = Robolectric.buildActivity(HostActivity.class, intent).setup().visible().get();
        // Robolectric's main looper is paused, so posted work runs only when the looper is idled.
        // Advancing two seconds of virtual time lets work posted during setup and binding run
        // before the tree is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        print(activity.mViewRoot.getViewNode(), "");
        View screen = activity.getWindow().getDecorView();
        // With the configured qualifiers (360 by 640 dp at xhdpi, a factor of 2), the screen is
        // 720 by 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Without -Dpng the path is null and the stream constructor throws. PNG is lossless, so
        // the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + System.getProperty("png"));
    }

    /**
     * Nodes without a native view print "(no view)". Other nodes print their window-space rect as
     * "[left,top][right,bottom]", followed by the text when the view is a TextView.
     */
    private static void print(ViewNode node, String indent) {
        View view = node.getNativeView();
        Rect r = new Rect();
        if (view != null) {
            view.getGlobalVisibleRect(r);
        }
        System.out.println(indent + node.getClass().getSimpleName() + " " + (view == null ? "(no view)"
                : view.getClass().getSimpleName() + " " + r.toShortString()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")));
        if (node instanceof Layout) {
            // Children come back untyped from the wildcard layout, so each is cast to ViewNode; a
            // child of any other type would throw here.
            for (Object child : ((Layout<?, ?>) node).getChildren()) {
                print((ViewNode) child, indent + "  ");
            }
        }
    }
}
