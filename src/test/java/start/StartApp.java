package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.PhotoFolderProvider;
import shopserver.ShopServer;

/**
 * The app's start in its host, Robolectric (the README's start command runs it): starts the replacement shop
 * server and points the JVM's http proxy at it, launches the manifest's launcher activity, lets its tasks finish,
 * follows the screens it opens, then prints what the last screen shows (and a dialog over it) and saves a picture of it in
 * target/start-screen.png. Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(new File("stubs/shop"), System.getProperty("shop.latestVersion", "1.0"));
        server.start();
        server.useAsHttpProxy();
        File camera = new File("target/start-photos/Camera");
        camera.mkdirs();
        for (int i = 0; i < 3; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(camera, "photo" + i + ".jpg"))) {
                Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
                photo.eraseColor(0xFF336699 + i * 0x202020);
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                new PhotoFolderProvider(camera.getParentFile()));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    @After
    public void stopServer() {
        server.stop();
        ShopServer.clearHttpProxy();
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = follow(run(launch));
        String link = System.getProperty("start.link");
        if (link != null) {
            // as a tap on the shop page's link: the VIEW intent goes to the activity that takes its scheme
            print(activity);
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            view.setComponent(view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            activity = follow(run(view));
        }
        print(activity);
    }

    private Activity follow(Activity activity) throws Exception {
        for (int screens = 0; screens < 5; screens++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = run(next);
        }
        return activity;
    }

    private Activity run(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        System.out.println("== started " + type.getName());
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (controller.get().isFinishing() || dialog() != null
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                break;
            }
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        AlertDialog dialog = dialog();
        if (dialog != null) {
            // a dialog over the screen (update prompt, retry): its texts, and its window in the picture
            System.out.println("== dialog");
            root = dialog.getWindow().getDecorView();
            printTexts(root);
        }
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("== no picture on this machine: " + e);
        }
    }

    /** The alert dialog showing now, if any. */
    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // a progress dialog means the screen is still at work
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
