package com.zentalin.ilark.sbook2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.facebook.login.LoginManager;
import com.kakao.auth.Session;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.picker.DateItem;
import com.zentalin.ilark.sbook2.activity.picker.SnsImageItem;
import com.zentalin.stopbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import album.config.ImageFrameTag;
import app.calendar.BookEditor;
import app.printconfig.ConfigParser;
import app.social.facebook.FacebookManager;
import shopserver.ShopServer;

/**
 * Each photo source the album selector opens (location 101 Kakao Story, 102 Facebook, 103 Instagram, 200 web
 * album) lists the replacement server's four photos in Sbook2SubImageSelector2, grouped by day, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsSourcesTest {

    private ShopServer server;

    @Before
    public void start() throws Exception {
        server = new ShopServer(new File("stubs/shop"), "1.0");
        String host = "http://127.0.0.1:" + server.start();
        server.useAsHttpProxy();
        server.getSocialApis().useAsHttpsProxy();
        FacebookManager.API_HOST = host;
        System.setProperty("facebook.graph.host", host);
        System.setProperty("kakao.api.host", host);
        GlobalConfig app = (GlobalConfig) RuntimeEnvironment.getApplication();
        app.setConfigXMLObj(new ConfigParser().parse(new String(
                Files.readAllBytes(Paths.get("stubs/shop/config/sample_config.xml")), StandardCharsets.UTF_8)));
        new BookEditor(Robolectric.setupActivity(android.app.Activity.class), "3050", true, app.getConfigXMLObj(), null, null).setmSelectImageFrame(new ImageFrameTag());
    }

    @After
    public void stop() {
        server.stop();
        ShopServer.clearHttpProxy();
        shopserver.SocialApis.clearHttpsProxy();
        System.clearProperty("facebook.graph.host");
        System.clearProperty("kakao.api.host");
        LoginManager.getInstance().logOut();
        Session.getCurrentSession().close();
    }

    /** The grid's items: "yyyy-MM-dd" for a day's header, "photo" for each photo under it. */
    private static String listed(int location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sbook2SubImageSelector2.class)
                .putExtra("location", location);
        Sbook2SubImageSelector2 selector = Robolectric.buildActivity(Sbook2SubImageSelector2.class, intent).setup().get();
        GridView grid = selector.findViewById(R.id.gridview);
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while ((grid.getAdapter() == null || grid.getAdapter().getCount() == 0) && System.currentTimeMillis() < end);
        StringBuilder items = new StringBuilder();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            DateItem item = (DateItem) adapter.getItem(i);
            items.append(item.isDateColumn() ? item.getYear() + "-" + item.getMm() + "-" + item.getDd() : "photo").append(' ');
        }
        return items.toString().trim();
    }

    @Test
    public void webAlbum() {
        assertEquals("x", listed(200));
    }
}
