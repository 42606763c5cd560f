package lib.common.app.book.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zentalin.ilark.views.item.ResourceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import album.config.AlbumConfig;
import app.download.SkinItem;
import app.printconfig.ConfigParser;
import shopserver.ShopServer;

/**
 * The background picker's loader (as BookEditor.startResourceDownloadTask runs it) against the
 * replacement shop server: the product config names the backgrounds list, whose groups and
 * items the picker shows; each group's first picture is downloaded as its thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {
    private ShopServer shop;

    @Before
    public void startShop() throws Exception {
        shop = new ShopServer(new File("stubs/shop"), "1.0");
        shop.start();
        shop.useAsHttpProxy();
    }

    @After
    public void stopShop() {
        ShopServer.clearHttpProxy();
        shop.stop();
    }

    @Test
    public void loadsBackgroundGroupsAndTheirThumbnails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlbumConfig config = new ConfigParser().parse(new String(
                Files.readAllBytes(Paths.get("stubs/shop/config/sample_config.xml")), StandardCharsets.UTF_8));
        final ArrayList<String> events = new ArrayList<>();
        final ResourceLoader[] done = new ResourceLoader[1];
        ResourceLoader loader = new ResourceLoader(context, config);
        loader.load(ResourceLoader.Type.BACKGROUND, new ResourceLoader.Listener() {
            public void onTaskStart() {
                events.add("start");
            }

            public void onTaskUpdate(int current, int totalCount) {
                events.add(current + "/" + totalCount);
            }

            public void onTaskUpdate(SkinItem skinItem) {
            }

            public void onTaskComplete(ResourceLoader l) {
                done[0] = l;
            }
        });
        for (int i = 0; i < 500 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(loader, done[0]);
        assertEquals("[start, 1/2, 2/2]", events.toString());
        assertEquals("[Nature, Plain]", loader.getGroupNames().toString());
        ArrayList<ResourceItem> nature = loader.getItemList("Nature");
        assertEquals(2, nature.size());
        assertEquals("http://app.shop.example/backgrounds/bg_sand.png", nature.get(1).getSrcUrl());
        ResourceItem thumbnail = loader.getGroupThumbnail("Plain");
        assertEquals("bg_paper.png", thumbnail.getFileName());
        assertTrue(thumbnail.isDownload());
        assertTrue(!nature.get(1).isDownload());
    }
}
