package com.zentalin.ilark.sbook2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.adapter.ImageGridAdapter;
import com.zentalin.stopbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import shopserver.ShopServer;

/**
 * The main editor opens on a book built from the sample config (reached through the shop's deep
 * link and the config loader) and shows its first page.
 */
@RunWith(RobolectricTestRunner.class)
public class Sbook2EditActivityTest {

    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(new File("stubs/shop"), "1.0");
        server.start();
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        ShopServer.clearHttpProxy();
    }

    private Activity run(Intent intent, Class<? extends Activity> type) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        for (int i = 0; i < 150 && !controller.get().isFinishing()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void opensOnTheFirstPageOfTheSampleBook() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("stopbook://newwork?configurl="
                + Uri.encode("http://app.shop.example/config/sample_config.xml")
                + "&editortype=3050&startwithselecttheme=false"));
        run(link, com.zentalin.ilark.activities.URLSchemeBridgeActivity.class);
        Intent loader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        run(loader, Sbook2ConfigLoaderActivity.class);
        Intent selector = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Sbook2AlbumSelectorActivity.class.getName(), selector.getComponent().getClassName());

        Activity editor = Robolectric.buildActivity(Sbook2EditActivity.class).setup().get();
        ViewPager pager = editor.findViewById(R.id.rendererPager2);
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = editor.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        int pageCount = ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl().getPageCount();
        ImageGridAdapter pages = (ImageGridAdapter) pager.getAdapter();
        assertEquals(pageCount, pages.getCount());
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(pages.getRenderer(0).getBookRenderer());
        RecyclerView pageList = editor.findViewById(R.id.pPageNavigationList);
        assertEquals(pageCount, pageList.getAdapter().getItemCount());
        assertTrue(pageCount > 1);
    }
}
