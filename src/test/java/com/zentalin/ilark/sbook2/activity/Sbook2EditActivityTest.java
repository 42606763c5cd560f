/*
 * Drives the app's real start-up chain for a calendar under Robolectric, from the deep link
 * through the bridge, the config loader and the month picker to the album selector. Each next
 * screen is taken from the intent the previous activity started. The editor is then built on its
 * own, reading the book the loader left on the GlobalConfig application. A local ShopServer
 * serving the stub shop folder acts as the HTTP proxy, so the link's config URL reaches the stubs.
 */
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

import com.zentalin.ilark.activities.URLSchemeBridgeActivity;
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
import java.util.function.BooleanSupplier;

import app.calendar.CalendarBook;
import shopserver.ShopServer;

/**
 * The main editor opens on a calendar built from the sample calendar config, reached as the app
 * reaches it (the shop's deep link, the config loader, the start month picked), and shows its
 * first page.
 */
@RunWith(RobolectricTestRunner.class)
public class Sbook2EditActivityTest {

    private ShopServer server;

    /**
     * Proxying is set before any activity is built, so the loader's download is served by the
     * stubs.
     */
    @Before
    public void startServer() throws Exception {
        server = new ShopServer(new File("stubs/shop"), "1.0");
        server.start();
        server.useAsHttpProxy();
    }

    /**
     * clearHttpProxy is static, so the routing is cleared separately from stopping this server
     * instance.
     */
    @After
    public void stopServer() {
        server.stop();
        ShopServer.clearHttpProxy();
    }

    /**
     * Polls up to 300 times. Each pass idles the main looper and then sleeps 50 ms so background
     * work can progress, giving about 15 seconds before the final check fails with "timed out".
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * get consumes the intent, so the next call on the same activity sees the following start;
     * this is how the picker and then the album selector are read from the loader in order.
     */
    private static Intent nextScreen(Activity from) throws InterruptedException {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void opensOnTheFirstPageOfTheSampleCalendar() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("stopbook://newwork?configurl="
                + Uri.encode("http://app.shop.example/config/calendar_config.xml") + "&editortype=3060"));
        Activity bridge = Robolectric.buildActivity(URLSchemeBridgeActivity.class, link).setup().get();
        ActivityController<Sbook2ConfigLoaderActivity> loader =
                Robolectric.buildActivity(Sbook2ConfigLoaderActivity.class, nextScreen(bridge)).setup();

        // the start month: the picker's own answer goes back to the loader
        Intent pick = nextScreen(loader.get());
        Activity months = Robolectric.buildActivity(InputYearMonthActivity.class, pick).setup().get();
        months.findViewById(R.id.btn_ok).performClick();
        // Feeds the picker's result to the loader as the framework would, with the loader's own
        // intent as the request, so the loader goes on to start the album selector.
        shadowOf(loader.get()).receiveResult(pick, shadowOf(months).getResultCode(), shadowOf(months).getResultIntent());
        assertEquals(Sbook2AlbumSelectorActivity.class.getName(), nextScreen(loader.get()).getComponent().getClassName());

        Activity editor = Robolectric.buildActivity(Sbook2EditActivity.class).setup().get();
        ViewPager pager = editor.findViewById(R.id.rendererPager2);
        until(() -> pager.getAdapter() != null);
        View root = editor.getWindow().getDecorView();
        // Gives the window a fixed 1080 by 1920 size and then idles, so the pager and page list
        // have real dimensions before they are checked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        CalendarBook calendar = (CalendarBook) ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl();
        ImageGridAdapter pages = (ImageGridAdapter) pager.getAdapter();
        // With more than one page, the count checks below cannot pass trivially; the pager and the
        // navigation list must each hold one entry per page.
        assertTrue(calendar.getPageCount() > 1);
        assertEquals(calendar.getPageCount(), pages.getCount());
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(pages.getRenderer(0).getBookRenderer());
        RecyclerView pageList = editor.findViewById(R.id.pPageNavigationList);
        assertEquals(calendar.getPageCount(), pageList.getAdapter().getItemCount());
    }
}
