package belrarel.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zentalin.ilark.activities.handler.result.ResultTaskListener;
import com.zentalin.ilark.bean.GlobalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import album.config.EditStructure;
import app.printconfig.ConfigParser;
import shopserver.ShopServer;

/**
 * Opening a saved cart work offline (Sbook2ConfigLoaderActivity's request 1000 -> 1002): the
 * loader asks the shop for the storage id's edit XML and reads it into the book's structure.
 */
@RunWith(RobolectricTestRunner.class)
public class BelrarelLoaderTest {
    private ShopServer shop;
    private Activity activity;
    private int resultCode;
    private Object resultData;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        shop = new ShopServer(new File("stubs/shop"), "1.0");
        shop.start();
        shop.useAsHttpProxy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((GlobalConfig) activity.getApplicationContext()).setConfigXMLObj(new ConfigParser().parse(
                read("stubs/shop/config/sample_config.xml")));
    }

    @After
    public void tearDown() {
        ShopServer.clearHttpProxy();
        shop.stop();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private BelrarelLoader open(String sid) throws Exception {
        BelrarelLoader loader = new BelrarelLoader(activity);
        done = false;
        loader.runOpenCartFileTask2(new ResultTaskListener() {
            public void resultTask(int requestCode, int taskResult, Object data) {
                assertEquals(1002, requestCode);
                resultCode = taskResult;
                resultData = data;
                done = true;
            }
        }, sid);
        for (int i = 0; i < 500 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done);
        return loader;
    }

    @Test
    public void savedWorkIsReadAndAnUnsavedOneGivesNothing() throws Exception {
        File exml = new File(shop.getCartProtocol().cartDir("h5bsaved"), "exml");
        exml.mkdirs();
        Files.write(new File(exml, "book.xml").toPath(),
                Files.readAllBytes(Paths.get("stubs/shop/skins/basic_page_1.xml")));

        BelrarelLoader loader = open("h5bsaved");
        assertEquals(0, resultCode);
        EditStructure book = loader.getmLoadBelrarelXMLObj();
        assertNotNull(book);
        assertEquals("page", book.getPage(0).getType());
        assertEquals(book, resultData);

        // the shop refuses (nothing saved): no book, a negative result
        shop.getCartProtocol().cartDir("h5bempty").mkdirs();
        loader = open("h5bempty");
        assertTrue(resultCode < 0);
        assertNull(loader.getmLoadBelrarelXMLObj());
    }
}
