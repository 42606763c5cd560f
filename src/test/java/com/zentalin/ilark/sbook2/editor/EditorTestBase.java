/*
 * Builds the editor that the editor tests drive and gives them helpers to act on it as a user
 * would. Before each test it starts the stub shop, lets the subclass add its own answers, and
 * parses the config and theme through the shop. It then builds the book, writes three photos into
 * it and starts Sbook2EditActivity, undoing the static state and proxy afterwards. The helpers map
 * tags to view coordinates through PageRenderer's scale and translation and send touches to the
 * page view. They click views and dialog buttons, pair started sub-screens with their results, and
 * record draw calls as text. Every helper idles the main looper after acting, so the next step
 * sees the settled screen.
 */
package com.zentalin.ilark.sbook2.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.Sbook2EditActivity;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import album.config.AlbumConfig;
import album.config.DrawTag;
import album.config.ImageFrameTag;
import com.zentalin.stopbook.R;
import album.config.SkinCatalog;
import app.calendar.BookEditor;
import app.calendar.MultiFancyEditor;
import app.lib.core.parser.CatalogParser;
import app.lib.core.util.PathConverter;
import app.network.ApiClient;
import app.printconfig.ConfigParser;
import app.render.element.PageRenderer;
import shopserver.ShopServer;

/**
 * The editor's tests start here: the replacement shop server runs, the book is built from the
 * sample config and theme catalog as Sbook2ConfigLoaderActivity builds it (config and catalog
 * parsed, BookEditor made and its structure built), photos the test writes are put into frames,
 * and Sbook2EditActivity is started on it. Legacy graphics: what the page draws is read from the
 * canvas calls, so no native graphics library is needed.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public abstract class EditorTestBase {
    /**
     * Holds the generated photos; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ShopServer server;
    protected GlobalConfig gc;
    protected BookEditor book;
    protected ActivityController<Sbook2EditActivity> controller;
    protected Sbook2EditActivity editor;
    /**
     * Absolute paths of the photos added to the book, in the order they were added.
     */
    protected final ArrayList<String> photos = new ArrayList<>();

    @Before
    public void startEditor() throws Exception {
        // The shop serves from the stubs folder and is set as the HTTP proxy, so requests to the
        // shop host reach it.
        server = new ShopServer(new File("stubs/shop"), "1.0");
        server.start();
        server.useAsHttpProxy();
        // Called before anything is fetched, so answers a subclass registers take effect for the
        // config and theme requests below.
        serve(server);
        // The test application is used as GlobalConfig; init must run before the editor number and
        // network flag are set on it.
        gc = (GlobalConfig) RuntimeEnvironment.getApplication();
        gc.init();
        gc.setEditorNum(editorNum());
        gc.setIsNewwork(true);
        ApiClient http = new ApiClient();
        // Config and theme are fetched through the shop like the app fetches them; the theme's
        // paths are converted with empty prefixes.
        AlbumConfig config = new ConfigParser().parse(http.get("http://app.shop.example/config/sample_config.xml"));
        SkinCatalog theme = new CatalogParser().parse(http.get("http://app.shop.example/theme/themes.xml"));
        PathConverter.convertStaticPath(theme, "", "");
        gc.setConfigXMLObj(config);
        gc.setThemeXMLObj(theme);
        // A bare activity stands in as the context the book is built with, as the loader screen
        // would provide.
        Activity loader = Robolectric.buildActivity(Activity.class).setup().get();
        // The config decides which editor class is built; both take the same arguments.
        book = gc.isMultiFancyEditor() ? new MultiFancyEditor(loader, gc.getEditorNum(), true, config, theme, null)
                : new BookEditor(loader, gc.getEditorNum(), true, config, theme, null);
        // A negative result code from init means the book structure was not built, and the test
        // stops here.
        if (book.init().getResultCode() < 0) throw new AssertionError("book not built");
        // Three photos of 400, 500 and 600 pixels wide, all 300 high, so each has a different
        // shape.
        for (int i = 0; i < 3; i++) photos.add(photo("photo" + i, 400 + 100 * i, 300));
        for (String path : photos) book.addImage(path, false, null);
        // The edit screen starts only after the book and its photos exist, since it shows the book
        // already built.
        controller = Robolectric.buildActivity(Sbook2EditActivity.class).setup();
        editor = controller.get();
        idle();
    }

    @After
    public void stopServer() {
        // The selection lives in static fields, so it is cleared to keep one test's selection out
        // of the next.
        BookEditor.currentSelectElement = null;
        BookEditor.currentSelectDrawTag = null;
        server.stop();
        // The proxy is removed after the server stops, so later code in the process does not route
        // through a stopped server.
        ShopServer.clearHttpProxy();
        // the editor's start makes InstagramManager's one instance on this test's application;
        // later tests get their own
        try {
            // The static instance field is reset by reflection so the next test's editor creates a
            // new one on its own application.
            java.lang.reflect.Field instance = app.social.instagram.InstagramManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets a test answer some paths its own way before the book is built. */
    protected void serve(ShopServer server) throws Exception {
    }

    /**
     * Subclasses can override this to build another editor type; the base uses "3050".
     */
    protected String editorNum() {
        return "3050";
    }

    protected String photo(String name, int w, int h) throws Exception {
        // Each photo is a JPEG file of w by h in the temporary folder, with its left half filled
        // so it is not a single flat colour.
        File file = folder.newFile(name + ".jpg");
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.ORANGE);
        image.getGraphics().fillRect(0, 0, w / 2, h);
        ImageIO.write(image, "jpg", file);
        return file.getAbsolutePath();
    }

    protected void idle() {
        // Advances the main looper's clock by 200 ms, running the tasks and delays due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /** Idles until the background work (AsyncTasks, loaders) is done or the time runs out. */
    protected void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Waits at most 10 seconds.
        settle(done, 10000);
    }

    /**
     * Polls done, idling the looper and sleeping 20 ms between checks so background threads can
     * progress. It returns without failing on timeout, leaving the caller's assertions to decide.
     * The final idle runs the callbacks posted by the work that just finished.
     */
    protected void settle(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    protected BookEditorRenderView pageView() {
        // The renderer view for the page the editor currently shows.
        return editor.getPreviewSlideControl_doubleView().currentRendererView(editor.getCurrentPageIndex());
    }

    /** A user's tap on the element of the page drawn for tag. */
    protected void tap(DrawTag tag) {
        // Down and up at the same point are sent with no move in between, which the page treats as
        // a tap on the element under it.
        float[] at = onView(pageView().getBookRenderer(), tag);
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
        idle();
    }

    /** Where the centre of tag's element is on the renderer's view (page units scaled, moved). */
    static float[] onView(PageRenderer renderer, DrawTag tag) {
        // The element's box is in page units: the translation is added first and the sum scaled.
        // For example, a centre of (150, 150) with a translation of (10, 0) and a scale of 2 gives
        // (320, 300).
        RectF box = renderer.getElement(tag).getCoord();
        float scale = renderer.getmScaleFactor();
        return new float[]{(box.centerX() + field(renderer, "translateX")) * scale,
                (box.centerY() + field(renderer, "translateY")) * scale};
    }

    /** Where the centre of the selection's handle (zoomHandleArea, rotateHandleArea) is on the view. */
    static float[] handleOnView(PageRenderer renderer, String handle) {
        try {
            // The handle rectangle is a private RectF field of PageRenderer, read by name, and
            // mapped with the same formula as onView.
            java.lang.reflect.Field field = PageRenderer.class.getDeclaredField(handle);
            field.setAccessible(true);
            RectF box = (RectF) field.get(renderer);
            float scale = renderer.getmScaleFactor();
            return new float[]{(box.centerX() + field(renderer, "translateX")) * scale,
                    (box.centerY() + field(renderer, "translateY")) * scale};
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Always looks the field up on PageRenderer, so owner must be a PageRenderer and the field a
     * float, or an AssertionError is thrown.
     */
    static float field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = PageRenderer.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getFloat(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected void touch(int action, float x, float y) {
        // Down and event time are the same and meta state is 0; the event is recycled once the
        // view has handled it.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        pageView().dispatchTouchEvent(event);
        event.recycle();
    }

    protected void click(int id) {
        View view = editor.findViewById(id);
        view.performClick();
        idle();
    }

    /** Presses the button labelled label on the dialog shown last. */
    protected void press(String label) {
        // The button is found by its text on the most recent dialog; if there is no such text the
        // test fails with the label named.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View button = findText(dialog.getWindow().getDecorView(), label);
        if (button == null) throw new AssertionError("no " + label + " on the dialog");
        button.performClick();
        idle();
    }

    /**
     * Depth-first search returning the first TextView, in child order, whose text equals text;
     * returns null if none does.
     */
    static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Adds a photo frame as the user does: the floating menu's photo button, then confirm. */
    protected ImageFrameTag addPhotoFrame() {
        // The floating menu's photo button asks for confirmation; once confirmed, the new frame is
        // the editor's selection.
        click(R.id.fab1);
        press(editor.getString(R.string.confirm));
        return (ImageFrameTag) BookEditor.currentSelectDrawTag;
    }

    /** A drag on the page the editor shows, from (x, y) by (dx, dy) view pixels. */
    protected void drag(float x, float y, float dx, float dy) {
        // Two moves, halfway and at the end, before the up, so the page sees movement rather than
        // a tap.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
    }

    /** The sub-screen the editor started last, with its request code. */
    protected Intent started() {
        // Only peeks, so the same record is still there for result() to take.
        return shadowOf(editor).peekNextStartedActivityForResult().intent;
    }

    protected void result(int code, Intent data) {
        // Removes the next started-for-result record and delivers code and data against it. A test
        // calls started() before this and result() once per sub-screen.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(request, code, data);
        idle();
    }

    /** What the page view draws: every picture with where it goes, every rect, text and clip's bounds. */
    protected String drawn() {
        final StringBuilder out = new StringBuilder();
        BookEditorRenderView view = pageView();
        // The bitmap is at least 1 by 1 because a view not yet laid out has zero width or height.
        // Only the four overridden calls are recorded; drawing through other overloads leaves no
        // line.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                // A null paint is written as alpha 255, the full opacity it draws with.
                out.append("bitmap ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append(" at ").append(dst.toShortString()).append(" a").append(paint == null ? 255 : paint.getAlpha()).append('\n');
                super.drawBitmap(bitmap, src, dst, paint);
            }

            @Override
            public void drawRect(RectF rect, Paint paint) {
                out.append("rect ").append(rect.toShortString()).append(" c").append(Integer.toHexString(paint.getColor())).append('\n');
                super.drawRect(rect, paint);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.append("text ").append(text).append('\n');
                super.drawText(text, x, y, paint);
            }

            @Override
            public boolean clipPath(android.graphics.Path path, android.graphics.Region.Op op) {
                RectF box = new RectF();
                path.computeBounds(box, true);
                out.append("clip ").append(box.toShortString()).append('\n');
                return super.clipPath(path, op);
            }
        };
        // The view draws straight onto the recording canvas, so the text reflects what the page
        // would draw at this moment.
        view.draw(canvas);
        return out.toString();
    }
}
