package com.e.udk.dl.view.layout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.view.layout.flex.NativeFlexLayout;
import com.e.udk.dl.view.layout.flex.NativeFlexLayoutImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewLayoutEngineTest {
    @Test
    public void nodeWithoutViewRootYetIsMeasured() {
        // a flex node built and measured before any view root holds it
        Context context = RuntimeEnvironment.getApplication();
        NativeFlexLayout node = new NativeFlexLayout() {
            @Override
            protected NativeFlexLayoutImpl createNative(DLContext dlContext) {
                return new NativeFlexLayoutImpl(context);
            }
        };
        node.initializeView();
        View view = node.getNativeView();
        view.measure(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
        assertEquals("120x40", view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }
}
