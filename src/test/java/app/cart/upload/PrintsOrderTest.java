/*
 * Runs a prints order and then a calendar through the cart under Robolectric against the
 * ShopServer stub, using CartSaveTest's looper and dialog helpers. printsOrderUploadsAndReopens
 * adds three photos to the PrintEditorControl, sets copy counts through the options and image
 * editor screens, deletes one print and uploads. It then follows the openwork link on the stub's
 * cart page back through URLSchemeBridgeActivity and uploads again. Last it calls calendarReopens
 * on the same server, so that method expects the prints item already in the cart and waits for a
 * second one.
 */
package app.cart.upload;

import static app.cart.upload.CartSaveTest.click;
import static app.cart.upload.CartSaveTest.findButton;
import static app.cart.upload.CartSaveTest.idle;
import static app.cart.upload.CartSaveTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zentalin.ilark.activities.URLSchemeBridgeActivity;
import com.zentalin.ilark.activities.WebBrowserActivity;
import com.zentalin.ilark.activities.fancy.ConfigDownAcitivity;
import com.zentalin.ilark.activities.printseditor.PrintsImageEditorActivity;
import com.zentalin.ilark.activities.printseditor.PrintsOptionActivity;
import com.zentalin.ilark.activities.printseditor.PrintsSelectListActivity;
import com.zentalin.ilark.activities.printseditor.PrintsUploadActivity;
import com.zentalin.ilark.bean.ChildEditorStructure;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.PrintEditorControl;
import com.zentalin.ilark.bean.UrlSchemeParam;
import com.zentalin.ilark.sbook2.activity.InputYearMonthActivity;
import com.zentalin.ilark.sbook2.activity.Sbook2AlbumSelectorActivity;
import com.zentalin.ilark.sbook2.activity.Sbook2ConfigLoaderActivity;
import com.zentalin.ilark.sbook2.activity.Sbook2EditActivity;
import com.zentalin.ilark.views.printseditor.PrintRenderView;
import com.zentalin.stopbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import app.calendar.BookEditor;
import app.editor.page.model.PageModel;
import shopserver.ShopServer;

/**
 * The prints editor (editor 3010, the config's 5x7 print): photos picked, a count for all prints,
 * the size and low-quality marks of the prints, one print edited, one removed, the order uploaded
 * to the cart; then the cart page's openwork link reopens the saved order's prints and they are
 * saved again. A calendar saved to the cart reopens from its link too.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintsOrderTest {
    /**
     * The prints config link() points the editor at.
     */
    private static final String CONFIG = "http://app.shop.example/config/prints_config.xml";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private ShopServer server;
    private GlobalConfig config;

    @Before
    public void setUp() throws Exception {
        server = new ShopServer(new File("stubs/shop"), "1.0");
        server.getCartProtocol().setUploadDir(temp.newFolder("uploads"));
        // Unlike CartSaveTest no Kakao host is set, since these flows use only local photos.
        server.start();
        server.useAsHttpProxy();
        config = (GlobalConfig) RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        server.stop();
        ShopServer.clearHttpProxy();
    }

    /** What the deep link sets for a new prints order. */
    private void link() {
        // Resets the config before setting the new order's values; a default UrlSchemeParam
        // carries no storage id.
        config.init();
        config.setEditorNum("3010");
        config.setIsNewwork(true);
        config.setConfigXMLUrl(CONFIG);
        config.setUrlSchemeParamObj(new UrlSchemeParam());
    }

    @Test
    public void printsOrderUploadsAndReopens() throws Exception {
        link();
        // The prints loader fetches the config in the background; the test waits until it starts
        // its next screen.
        Activity loader = Robolectric.buildActivity(ConfigDownAcitivity.class).setup().get();
        idleUntil(() -> shadowOf(loader).peekNextStartedActivity() != null);
        assertEquals(Sbook2AlbumSelectorActivity.class.getName(),
                shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
        PrintEditorControl prints = config.getPrintEditorControl();
        // 640x480, below 5x7 at the config's 300 dpi; 1800x1200, above it
        File large = temp.newFile("large.jpg");
        ImageIO.write(new BufferedImage(1800, 1200, BufferedImage.TYPE_INT_RGB), "jpg", large);
        // null stands for the generated large photo, so the order is beach, large, garden and the
        // large photo is print 1.
        for (String name : new String[] {"trip/beach.jpg", null, "family/garden.jpg"}) {
            // The stub path is flattened into a single file name in the temp root.
            File photo = name == null ? large : temp.newFile(name.replace('/', '_'));
            if (name != null) {
                Files.copy(new File("stubs/shop/webalbum", name).toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            assertTrue(prints.addImage(photo.getAbsolutePath(), false, null));
        }

        // the selector's next step: the options of every print, two copies each
        Activity options = Robolectric.buildActivity(PrintsOptionActivity.class).setup().get();
        // One press of + gives the count of 2 asserted below.
        findButton(options.getWindow().getDecorView(), "+").performClick();
        findButton(options.getWindow().getDecorView(), "확인").performClick();
        // The options screen starts the list; its intent is used to build the list activity.
        Intent listIntent = shadowOf(options).getNextStartedActivity();
        PrintsSelectListActivity list = Robolectric.buildActivity(PrintsSelectListActivity.class, listIntent).setup().get();
        // The list builds the print structures in the background.
        idleUntil(() -> prints.getChildEditorStructures().size() == 3);
        List<ChildEditorStructure> items = prints.getChildEditorStructures();
        assertEquals(2, items.get(0).getCount());

        // each print shows the config's size; only the photo below its valid pixels is marked
        GridView grid = list.findViewById(R.id.gridview);
        idleUntil(() -> grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            assertEquals("5x7", ((TextView) cell.findViewById(R.id.printSpec)).getText().toString());
            // Every photo except the generated large one is marked, so prints 0 and 2 show the
            // mark and print 1 doesn't.
            boolean low = !large.getAbsolutePath().equals(items.get(i).getImagePath());
            assertEquals(low ? View.VISIBLE : View.GONE, cell.findViewById(R.id.iv_qualitylow).getVisibility());
        }

        // the first print: three copies
        list.mCurrentIdx = 0;
        list.goEditActivity();
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(PrintsImageEditorActivity.class, editIntent).setup().get();
        // + raises print 0's count from 2 to 3.
        findButton(edit.getWindow().getDecorView(), "+").performClick();
        findButton(edit.getWindow().getDecorView(), "확인").performClick();
        // Robolectric doesn't pass results between separately built activities, so the editor's
        // result is handed to the list by hand.
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(3, items.get(0).getCount());

        // the last print removed through its delete icon
        PrintRenderView last = grid.getChildAt(2).findViewById(R.id.imageView);
        // Draws the view once onto a bitmap of its own size, so anything it sets up while drawing
        // is in place before the tap.
        last.draw(new Canvas(Bitmap.createBitmap(last.getWidth(), last.getHeight(), Bitmap.Config.ARGB_8888)));
        // The tap lands 3 pixels in from the top-right corner.
        tap(last, last.getWidth() - 3, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Three prints less the removed one leaves two.
        assertEquals(2, items.size());

        // upload
        list.findViewById(R.id.actionNext).performClick();
        PrintsUploadActivity upload = Robolectric.buildActivity(PrintsUploadActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        upload.findViewById(R.id.btn_startUpload).performClick();
        // Confirms the upload; the test then waits for the cart screen to start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(upload).peekNextStartedActivity() != null);
        Intent cart = shadowOf(upload).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), cart.getComponent().getClassName());
        List<String> carts = server.getCartProtocol().cartItems();
        assertEquals(1, carts.size());
        String sid = carts.get(0);
        // One source file and one preview for each of the two remaining prints.
        assertEquals(2, server.getCartProtocol().files(sid, "source").size());
        assertEquals(2, server.getCartProtocol().files(sid, "preview").size());
        String xml = new String(Files.readAllBytes(server.getCartProtocol().latestXml(sid).toPath()), "UTF-8");
        // Print 0 has 3 copies and the large photo keeps 2.
        assertTrue(xml, xml.contains("count=\"3\"") && xml.contains("count=\"2\"") && xml.contains("type=\"5x7\""));

        // openwork from the cart page's link: the saved order's prints listed again
        String page;
        // Fetched through the proxy from the stub; app_method is sent empty.
        try (InputStream in = new URL("http://app.shop.example/mypage/cart?app_method=").openStream()) {
            page = new String(in.readAllBytes(), "UTF-8");
        }
        // The href comes from HTML, so &amp; is turned back into & before it is parsed as a URI.
        Matcher openwork = Pattern.compile("class=\"openwork\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, openwork.find());
        Activity bridge = Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(openwork.group(1).replace("&amp;", "&")))).setup().get();
        Intent reopen = shadowOf(bridge).getNextStartedActivity();
        // A prints work reopens straight into the list screen.
        assertEquals(PrintsSelectListActivity.class.getName(), reopen.getComponent().getClassName());
        PrintsSelectListActivity reopened = Robolectric.buildActivity(PrintsSelectListActivity.class, reopen).setup().get();
        // The reopened list loads the saved order into a new PrintEditorControl in the background.
        idleUntil(() -> config.getPrintEditorControl() != null && config.getPrintEditorControl().getChildEditorStructures().size() == 2);
        assertEquals(3, config.getPrintEditorControl().getChildEditorStructures().get(0).getCount());

        // saved again: the reopened prints keep their photos
        idleUntil(() -> config.getUploadImageList().size() == 2);
        reopened.findViewById(R.id.actionNext).performClick();
        PrintsUploadActivity again = Robolectric.buildActivity(PrintsUploadActivity.class,
                shadowOf(reopened).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.btn_startUpload).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        // The same cart id's newest XML; splitting on ' src="' gives one more part than there are
        // such attributes, so 3 parts mean 2 photos.
        xml = new String(Files.readAllBytes(server.getCartProtocol().latestXml(sid).toPath()), "UTF-8");
        assertEquals(2, xml.split(" src=\"").length - 1);

        // Runs on the same server, so the cart already holds the prints item.
        calendarReopens();
    }

    /**
     * A calendar (3060) from July 2025 with a photo, saved to the cart from the editor, reopens from
     * the cart page's link with each month's own skin and the photo in its place.
     */
    private void calendarReopens() throws Exception {
        config.init();
        config.setEditorNum("3060");
        config.setIsNewwork(true);
        config.setConfigXMLUrl("http://app.shop.example/config/calendar_config.xml");
        config.setUrlSchemeParamObj(new UrlSchemeParam());
        // Built but not set up, so the queue of started screens can be emptied before the loader
        // starts anything.
        ActivityController<Sbook2ConfigLoaderActivity> loading = Robolectric.buildActivity(Sbook2ConfigLoaderActivity.class);
        // passes over the screens the prints order started
        while (shadowOf(loading.get()).getNextStartedActivityForResult() != null) {
        }
        // The loop above ends only when the queue of started screens is empty, so what started()
        // finds from here on was started by this loader.
        Activity loader = loading.setup().get();
        // The loader asks for the year and month before it builds the calendar.
        Intent monthRequest = started(loader, InputYearMonthActivity.class).intent;
        Activity month = Robolectric.buildActivity(InputYearMonthActivity.class, monthRequest).setup().get();
        idle();
        ((NumberPicker) month.findViewById(R.id.picker_month)).setValue(7);
        month.findViewById(R.id.btn_ok).performClick();
        // The month screen's result is handed to the loader by hand.
        shadowOf(loader).receiveResult(monthRequest, shadowOf(month).getResultCode(), shadowOf(month).getResultIntent());
        // built: the loader opens the photo pickers
        started(loader, Sbook2AlbumSelectorActivity.class);
        BookEditor calendar = config.getBookControl();
        File photo = temp.newFile("calendar.jpg");
        Files.copy(new File("stubs/shop/webalbum/family/garden.jpg").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(calendar.addImage(photo.getAbsolutePath(), false, "1"));
        List<String> skins = new ArrayList<>();
        // Each page's skin id in page order, kept for comparing with the reopened calendar.
        for (PageModel page : calendar.getAllEditDataStructres()) skins.add(page.getSkinTagObj().getId());
        // Page 1 must carry the skin for the month picked.
        assertEquals("cal_basic_202507", skins.get(1));

        Sbook2EditActivity edit = Robolectric.buildActivity(Sbook2EditActivity.class).setup().get();
        idle();
        edit.findViewById(R.id.goCart).performClick();
        click(edit.getString(R.string.yes));
        // The prints item and the calendar make two cart items.
        idleUntil(() -> server.getCartProtocol().cartItems().size() == 2);
        String sid = server.getCartProtocol().cartItems().get(0);

        String page;
        try (InputStream in = new URL("http://app.shop.example/mypage/cart?app_method=").openStream()) {
            page = new String(in.readAllBytes(), "UTF-8");
        }
        // The id goes into the pattern, so only a link naming this cart item matches.
        Matcher openwork = Pattern.compile("class=\"openwork\" href=\"([^\"]+" + sid + "[^\"]*)\"").matcher(page);
        assertTrue(page, openwork.find());
        Activity bridge = Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(openwork.group(1).replace("&amp;", "&")))).setup().get();
        // The bridge starts the config loader, which is built from that same intent.
        Activity reopen = Robolectric.buildActivity(Sbook2ConfigLoaderActivity.class,
                started(bridge, Sbook2ConfigLoaderActivity.class).intent).setup().get();
        started(reopen, Sbook2AlbumSelectorActivity.class);
        List<String> reopened = new ArrayList<>();
        for (PageModel again : config.getBookControl().getAllEditDataStructres()) reopened.add(again.getSkinTagObj().getId());
        // The reopened pages carry the same skins in the same order.
        assertEquals(skins, reopened);
        // The calendar's one photo comes back with it.
        assertEquals(1, config.getBookControl().getImageSelectCount());
    }

    /** Waits for the activity to start this screen, passing over what was started before; the start. */
    private static IntentForResult started(Activity activity, Class<?> screen) throws InterruptedException {
        // An array holds the match because the lambda can only capture effectively final locals.
        IntentForResult[] found = new IntentForResult[1];
        idleUntil(() -> {
            // Every poll takes one started intent from the queue; ones for other screens or
            // without a component are dropped.
            IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && screen.getName().equals(next.intent.getComponent().getClassName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    private static void tap(android.view.View view, float x, float y) {
        // A press and release at the same point 50 ms apart with no modifier keys, then an idle so
        // the tap's handlers run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
