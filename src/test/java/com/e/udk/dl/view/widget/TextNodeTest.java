/*
 * Renders text nodes through DLTestHost, binds ${t}, and reads the resulting TextView's text,
 * size, colour, typeface, paint flags and line cap. It then checks that binding longer text inside
 * a flex parent makes the text view wider on the next layout.
 */
package com.e.udk.dl.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.e.udk.dl.DLTestHost;
import com.e.udk.dl.view.viewroot.IViewRoot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TextNodeTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void boundTextShowsSizeColourStyleAndMaxLines() throws Exception {
        DLTestHost host = new DLTestHost();
        IViewRoot root = host.render("{\"1\":\"1\",\"2\":[{\"1\":\"3\",\"3\":\"100e\",\"4\":-2,\"71\":\"${t}\",\"72\":11.5,"
                + "\"73\":\"#FF336699\",\"74\":9,\"75\":2}]}", host.newContext(), 120, 400);
        root.bindData(new JSONObject().put("t", "Hello world"));
        DLTestHost.idle();
        TextView text = (TextView) ((ViewGroup) root.getRootView()).getChildAt(0);
        assertEquals("Hello world", text.getText().toString());
        // Under xhdpi the density is 2, so the size 11.5 becomes 23 px.
        assertEquals(23f, text.getTextSize(), 0.01f);
        assertEquals(Color.parseColor("#FF336699"), text.getCurrentTextColor());
        assertEquals(Typeface.BOLD, text.getTypeface().getStyle());
        // Of underline and strike-through, only underline is set; the line above shows the
        // typeface is bold.
        assertEquals(Paint.UNDERLINE_TEXT_FLAG, text.getPaintFlags() & (Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));
        // LEGACY graphics breaks no lines, so the cap is read from the view: 2 lines, ellipsised
        assertEquals(2, text.getMaxLines());
        assertEquals(TextUtils.TruncateAt.END, text.getEllipsize());
    }

    @Test
    public void changedTextReMeasuresItsFlexParent() throws Exception {
        DLTestHost host = new DLTestHost();
        IViewRoot root = host.render("{\"1\":\"6\",\"126\":1,\"2\":[{\"1\":\"3\",\"71\":\"${t}\",\"72\":10}]}",
                host.newContext(), 300, 100);
        root.bindData(new JSONObject().put("t", "ab"));
        DLTestHost.idle();
        // The same TextView is kept across binds, so its width before and after the second bind
        // can be compared.
        TextView text = (TextView) ((ViewGroup) root.getRootView()).getChildAt(0);
        int narrow = text.getWidth();
        root.bindData(new JSONObject().put("t", "abcdefghijkl"));
        DLTestHost.idle();
        assertEquals("abcdefghijkl", text.getText().toString());
        // narrow > 0 shows the first layout measured the short text; the twelve-letter text must
        // then come out wider.
        assertTrue(narrow + " -> " + text.getWidth(), text.getWidth() > narrow && narrow > 0);
    }
}
