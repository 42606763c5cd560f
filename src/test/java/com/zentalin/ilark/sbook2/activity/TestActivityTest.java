/*
 * Launches TestActivity through Robolectric's full setup lifecycle. It then checks three things
 * together: the content root's first child is a FrameLayout, the application theme is AppTheme,
 * and the action bar title reads "Stopbook".
 */
package com.zentalin.ilark.sbook2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void startsWithItsLayoutAndTheAppTheme() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the first child of android.R.id.content is inspected, so a layout whose root is any
        // FrameLayout subclass also passes.
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        assertEquals(com.zentalin.stopbook.R.style.AppTheme, activity.getApplicationInfo().theme);
        assertEquals("Stopbook", activity.getSupportActionBar().getTitle().toString());
    }
}
