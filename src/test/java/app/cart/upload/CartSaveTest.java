/*
 * Drives the photo book's cart save end to end under Robolectric against a local ShopServer stub,
 * which answers both the shop endpoints and, through the HTTP proxy setting, the Kakao API host.
 * loadBook runs the config loader and the sub image selector to put a Kakao Story photo and a
 * copied phone photo into the book. It records each photo's MD5 in photoHashes and the original's
 * file in original. save opens the edit screen and confirms goCart. The tests then compare what
 * the server stored under the cart id with those hashes, or make the server damage, cut or refuse
 * transfers and check the retry dialog that follows.
 */
package app.cart.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.kakao.auth.Session;
import com.zentalin.ilark.activities.WebBrowserActivity;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.UrlSchemeParam;
import com.zentalin.ilark.sbook2.activity.Sbook2AlbumSelectorActivity;
import com.zentalin.ilark.sbook2.activity.Sbook2ConfigLoaderActivity;
import com.zentalin.ilark.sbook2.activity.Sbook2EditActivity;
import com.zentalin.ilark.sbook2.activity.Sbook2SubImageSelector2;
import com.zentalin.ilark.sbook2.activity.editor.BaseImageSelector;
import com.zentalin.ilark.sbook2.activity.picker.SnsImageItem;
import com.zentalin.stopbook.R;

import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.Imaging;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.calendar.BookEditor;
import app.error.ErrorMessages;
import app.sns.loader.SnsImageLoader;
import shopserver.ShopServer;

/**
 * Saving a book to the cart (J21): the book built from the sample config the way
 * Sbook2ConfigLoaderActivity builds it, a phone photo and a Kakao Story photo in its frames, goCart in
 * Sbook2EditActivity; the shop server must then hold the book's XML, its page previews and every photo
 * (the Kakao Story one as its original) with its thumbnail, and the web cart must open.
 */
@RunWith(RobolectricTestRunner.class)
public class CartSaveTest {
    /**
     * Holds the per-test upload folder and the copied phone photos, so they are gone after each
     * test; savedBookReachesTheCart deletes the plain files in its root to stand for a phone
     * without the photos.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Created and started in setUp and stopped in tearDown, so every test gets its own server and
     * its own empty cart list.
     */
    private ShopServer server;
    private GlobalConfig config;

    @Before
    public void setUp() throws Exception {
        server = new ShopServer(new File("stubs/shop"), "1.0");
        // The upload folder is set before start, so every file the cart protocol stores lands in
        // this test's temporary folder, where files() and latestXml() read it back.
        server.getCartProtocol().setUploadDir(temp.newFolder("uploads"));
        // Kakao Story's photos come from the server's web album folder (stubs/shop/webalbum)
        System.setProperty("kakao.api.host", "http://127.0.0.1:" + server.start());
        // Sends the app's HTTP traffic, including requests to app.shop.example, to the stub;
        // tearDown clears it so later tests in the same JVM don't inherit it.
        server.useAsHttpProxy();
        // The Robolectric application is the app's GlobalConfig, which holds the editor number,
        // link and book state the activities read.
        config = (GlobalConfig) RuntimeEnvironment.getApplication();
        // a phone with room for the copies ImageCopyTask makes
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        // Stopped first, then the proxy and the Kakao host property are cleared, and the Kakao
        // session opened in loadBook is closed, so no state carries into the next test.
        server.stop();
        ShopServer.clearHttpProxy();
        System.clearProperty("kakao.api.host");
        Session.getCurrentSession().close();
    }

    /**
     * MD5 hex of each photo as the server should store it; compared as a set with the hashes of
     * the stored source files, so upload order doesn't matter.
     */
    private final Set<String> photoHashes = new HashSet<>();
    /** The Kakao Story photo's original, as the server keeps it. */
    private File original;

    /** What the deep link sets for the sample book: a new work (no storage id) or a saved one. */
    private void link(String storageId) {
        // init resets the config first, so link(sid) after a save starts from a clean state and
        // not from the book left behind.
        config.init();
        config.setEditorNum("3050");
        // A null storage id marks a new work; any id marks reopening a saved one.
        config.setIsNewwork(storageId == null);
        config.setConfigXMLUrl("http://app.shop.example/config/sample_config.xml");
        UrlSchemeParam link = new UrlSchemeParam();
        link.setStartWithSelectTheme(false);
        link.setStorageId(storageId);
        config.setUrlSchemeParamObj(link);
    }

    /**
     * The sample book (editor 3050) built by the config loader: a Kakao Story photo picked for the
     * cover's frame in the sub-selector (its downloaded thumbnail goes in), a phone photo in the next.
     */
    private BookEditor loadBook() throws Exception {
        link(null);
        // setup runs the lifecycle up to resume; the loader fetches the config in the background,
        // so the test polls until it starts its next screen.
        Activity loader = Robolectric.buildActivity(Sbook2ConfigLoaderActivity.class).setup().get();
        idleUntil(() -> shadowOf(loader).peekNextStartedActivity() != null);
        assertEquals(Sbook2AlbumSelectorActivity.class.getName(),
                shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
        BookEditor book = config.getBookControl();
        // Targets the first frame of the first page, the frame the selector fills with the picked
        // photo.
        book.setmSelectImageFrame(book.getAllEditDataStructres().get(0).getImageFrameList().get(0));
        // Opens the Kakao session, which the selector needs before it can list Kakao Story photos.
        Session.getCurrentSession().checkAndImplicitOpen();
        Sbook2SubImageSelector2 selector = Robolectric.buildActivity(Sbook2SubImageSelector2.class,
                new Intent(config, Sbook2SubImageSelector2.class).putExtra("location", 101)).setup().get();
        GridView grid = selector.findViewById(R.id.gridview);
        // More than one item is needed because the test uses position 1.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        // Binding position 1's view is what starts that item's thumbnail loading, which the next
        // wait depends on.
        grid.getAdapter().getView(1, null, grid);
        SnsImageLoader.SnsImage social = ((SnsImageItem) grid.getAdapter().getItem(1)).snsImageInfo;
        idleUntil(social::existThumbnailFile);
        grid.performItemClick(null, 1, 0);
        // the cover asks for more pixels than the original has: the photo is added all the same
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseImageSelector.ImagePreviewDialog);
        // Adds the photo from the preview dialog even though it is under the size the cover frame
        // asks for.
        click("추가");
        // The selector finishes once the photo has been placed in the frame.
        idleUntil(selector::isFinishing);
        // the newest photos are the trip's; the book holds the thumbnail
        original = new File("stubs/shop/webalbum/trip", new File(social.getLocalFullPath()).getName());
        // The original's hash goes in, not the thumbnail's, since the cart must hold the original.
        photoHashes.add(md5(original));

        // The phone photo is copied into the temp root so the reopen check can delete it later.
        File photo = temp.newFile("garden.jpg");
        Files.copy(new File("stubs/shop/webalbum/family/garden.jpg").toPath(), photo.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // addImage reports whether the photo went into the book.
        assertTrue(book.addImage(photo.getAbsolutePath(), false, "1"));
        photoHashes.add(md5(photo));
        return book;
    }

    /** The edit screen over the loaded book, its goCart pressed and the save confirmed. */
    private Sbook2EditActivity saveToCart() throws Exception {
        loadBook();
        return save();
    }

    private Sbook2EditActivity save() throws Exception {
        // Built after loadBook has put the book in the config; idling lets its layout and posted
        // work finish before goCart is pressed.
        Sbook2EditActivity edit = Robolectric.buildActivity(Sbook2EditActivity.class).setup().get();
        idle();
        edit.findViewById(R.id.goCart).performClick();
        // Confirming starts the upload in the background; callers wait for its outcome themselves.
        click(edit.getString(R.string.yes));
        return edit;
    }

    @Test
    public void savedBookReachesTheCart() throws Exception {
        Sbook2EditActivity edit = saveToCart();
        // The go-cart button appears only once the upload has finished.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && findButton(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.sbook2_go_cart_msg)) != null);
        click(edit.getString(R.string.sbook2_go_cart_msg));

        Intent cart = shadowOf(edit).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals(WebBrowserActivity.INTENT_VALUE_CART, cart.getStringExtra(WebBrowserActivity.INTENT_KEY));
        // Going to the cart clears the book from the config.
        assertEquals(null, config.getBookControl());

        List<String> carts = server.getCartProtocol().cartItems();
        assertEquals(1, carts.size());
        String sid = carts.get(0);
        String xml = new String(Files.readAllBytes(server.getCartProtocol().latestXml(sid).toPath()), "UTF-8");
        assertTrue(xml.contains("<belrarel"));
        assertTrue(server.getCartProtocol().files(sid, "preview").size() > 0);
        // the phone photo as it is, the Kakao Story photo as its original (not its thumbnail)
        Set<String> stored = new HashSet<>();
        // Each stored source file is hashed; only the one matching the original also has its
        // picture element checked.
        for (File source : server.getCartProtocol().files(sid, "source")) {
            stored.add(md5(source));
            if (md5(source).equals(md5(original))) {
                // its picture names the upload and the original's size
                Matcher picture = Pattern.compile("<image [^>]*preview=\"[^\"]*/source/"
                        + Pattern.quote(source.getName()) + "\"[^>]*>").matcher(xml);
                assertTrue(xml, picture.find());
                // The original's real dimensions: for a 1600x1200 original, the element must carry
                // src-width="1600" and src-height="1200".
                ImageInfo size = Imaging.getImageInfo(original);
                assertTrue(picture.group(), picture.group().contains("src-width=\"" + size.getWidth() + "\"")
                        && picture.group().contains("src-height=\"" + size.getHeight() + "\""));
            }
        }
        // Equal only if exactly those two photos are stored; a stored thumbnail in place of the
        // original would give a different hash and fail here.
        assertEquals(photoHashes, stored);
        // One thumbnail for each of the two photos.
        assertEquals(2, server.getCartProtocol().files(sid, "thumbnail").size());

        // openwork on a phone without the photos: the loader reopens the book, its photos from the cart
        for (File photo : temp.getRoot().listFiles(File::isFile)) {
            assertTrue(photo.delete());
        }
        link(sid);
        Activity loader = Robolectric.buildActivity(Sbook2ConfigLoaderActivity.class).setup().get();
        idleUntil(() -> shadowOf(loader).peekNextStartedActivity() != null);
        // Both photos come back from the cart even though the local copies are gone.
        assertEquals(2, config.getBookControl().getImageSelectCount());
    }

    /** A file damaged on the way: the MD5 check stops the upload with -203 in the retry dialog. */
    @Test
    public void damagedUploadIsCaught() throws Exception {
        // With the transfer fault on, the server damages the received files, so the MD5 check
        // fails.
        server.getCartProtocol().setTransferFault(true);
        saveToCart();
        assertUploadStopped(-203);
    }

    /** A link that breaks off a photo's first two uploads: the third try gets through to the cart. */
    @Test
    public void uploadGetsThroughOnTheThirdTry() throws Exception {
        // Reflection reads the server's private handler map to get the real upload handler, so the
        // replacement can hand later requests to it.
        Field handlers = ShopServer.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        String path = "/mobile_protocol/uploadcartimage.php";
        ShopServer.Handler upload = ((Map<String, ShopServer.Handler>) handlers.get(server)).get(path);
        AtomicInteger tries = new AtomicInteger();
        // a body that claims to be gzip and is not: reading the answer fails as a broken link does
        server.on(path, r -> tries.incrementAndGet() <= 2
                ? ShopServer.Reply.text(200, "cut").header("Content-Encoding", "gzip") : upload.handle(r));
        Sbook2EditActivity edit = saveToCart();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && findButton(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.sbook2_go_cart_msg)) != null);
        // Both photos reached the server despite the two cut requests.
        assertEquals(2, server.getCartProtocol().files(server.getCartProtocol().cartItems().get(0), "source").size());
    }

    /** The Kakao Story photo's original can't be fetched: the upload stops with -1 in the retry dialog. */
    @Test
    public void missingOriginalIsCaught() throws Exception {
        // The book is loaded first because the 404 route needs the original's name.
        loadBook();
        server.on("/photos/trip/" + original.getName(), r -> ShopServer.Reply.json(404, "{}"));
        save();
        assertUploadStopped(-1);
    }

    /**
     * ProgressDialog is itself an AlertDialog, so the wait skips it and stops at the error dialog;
     * the negative button declines the retry, after which no cart-start request and no cart item
     * may exist.
     */
    private void assertUploadStopped(int code) throws InterruptedException {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The message must begin with the text ErrorMessages gives for the code.
        assertTrue(message, message.startsWith(ErrorMessages.getErrorMassage(code)));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(server.getRequests("/mobile_protocol/savecartstartup.php").isEmpty());
        assertTrue(server.getCartProtocol().cartItems().isEmpty());
    }

    /** Retry on that dialog uploads the book again; with the fault gone it reaches the cart. */
    @Test
    public void retryAfterDamagedUpload() throws Exception {
        // The fault is on for the first upload and switched off before Retry, so only the second
        // upload arrives intact.
        server.getCartProtocol().setTransferFault(true);
        Sbook2EditActivity edit = saveToCart();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        server.getCartProtocol().setTransferFault(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && findButton(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.sbook2_go_cart_msg)) != null);
        List<String> carts = server.getCartProtocol().cartItems();
        assertEquals(1, carts.size());
        assertEquals(2, server.getCartProtocol().files(carts.get(0), "source").size());
    }

    /**
     * Reads the whole file into memory and returns lowercase hex, two digits per byte (0x0a gives
     * "0a"), 32 characters in all.
     */
    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            // %02x formats a Byte in its own width, so -1 gives "ff", not eight digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 20000 ms: idles the main looper, checks the condition, then sleeps 50 ms so
     * background threads such as downloads and the server can progress; throws AssertionError when
     * time runs out.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static void click(String text) {
        // Acts on the newest dialog and fails if none is shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        Button button = findButton(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        // Idles so work posted by the click handler runs before the caller goes on.
        idle();
    }

    /**
     * Depth-first search of the view tree for a visible Button whose text equals the given text;
     * returns the first match in child order, or null.
     */
    static Button findButton(View view, String text) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
