/*
 * Renders every print of the global PrintEditorControl off screen, one at a time, and saves each
 * as a numbered JPEG in the CartNextTask.PREVIEW_DIR folder under the temp thumbnail folder. The
 * horizontal progress dialog counts finished prints through publishProgress. onPostExecute then
 * calls the activity's runUpload on success. Otherwise it offers runPreviewFileBuilder again, so a
 * retry always starts from an emptied folder.
 */
package lib.common.app.cart.upload.preview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.zentalin.ilark.activities.printseditor.PrintsUploadActivity;
import com.zentalin.ilark.bean.ChildEditorStructure;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.PrintEditorControl;
import com.zentalin.ilark.views.printseditor.PrintRenderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import app.cart.upload.CartNextTask;
import app.dialog.DialogHelper;
import app.storage.AppStorage;

/**
 * Draws a preview image of every print (as PrintRenderView shows it) into the temp thumbnail
 * folder, where the cart step sends them from; then starts the upload. A failure shows a retry
 * dialog.
 */
public class PreviewBuilderTask extends AsyncTask<Void, Integer, Integer> {

    /** Long side of a preview, in pixels. */
    public static final int PREVIEW_SIZE = 300;

    private final GlobalConfig globalConfig;
    private final Context context;
    private final PrintsUploadActivity activity;
    private final ProgressDialog progressDialog;

    public PreviewBuilderTask(GlobalConfig globalConfig, Context context, PrintsUploadActivity activity) {
        this.globalConfig = globalConfig;
        this.context = context;
        this.activity = activity;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("미리보기 만드는 중..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Without an editor control there are no prints to draw, so the task returns -208 before
        // touching the folder.
        PrintEditorControl control = globalConfig.getPrintEditorControl();
        if (control == null) {
            return -208;
        }
        ArrayList<ChildEditorStructure> prints = control.getChildEditorStructures();
        File dir = new File(AppStorage.getInstance(context).getAbsolute_dir_temp_thumb(), CartNextTask.PREVIEW_DIR);
        // Earlier previews are deleted first, so a shorter print list leaves no stale files
        // behind. listFiles is null when the folder does not exist yet, and delete results are
        // ignored.
        File[] old = dir.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        // Either the folder survives from a previous run or it is created now. Failing both gives
        // -250.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return -250;
        }
        // The maximum equals the number of prints, so the bar is full after the last one.
        progressDialog.setMax(prints.size());
        for (int i = 0; i < prints.size(); i++) {
            // Checked before each print, so a cancel stops between files and never in the middle
            // of a write.
            if (isCancelled()) {
                return -2001;
            }
            Bitmap preview = render(prints.get(i));
            // The index is padded to four ASCII digits, so print 7 becomes "preview_0007.jpg".
            // Name order then matches print order up to 9999 prints.
            File file = new File(dir, String.format(Locale.US, "preview_%04d.jpg", i));
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    preview.compress(Bitmap.CompressFormat.JPEG, 85, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // A failed write abandons the rest of the prints; files already written stay in
                // the folder.
                return -250;
            } finally {
                // Runs whether or not the write succeeded, so each print's bitmap is freed before
                // the next one is drawn.
                preview.recycle();
            }
            // Sends i+1, the number of prints done, and not the zero-based index.
            publishProgress(i + 1);
        }
        return 0;
    }

    private Bitmap render(ChildEditorStructure print) {
        // A fresh view is made per print. It is never attached to a window, so it gets its size
        // only from the explicit measure and layout below.
        PrintRenderView view = new PrintRenderView(context);
        view.init(print, PREVIEW_SIZE, PREVIEW_SIZE, false);
        view.measure(View.MeasureSpec.makeMeasureSpec(PREVIEW_SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(PREVIEW_SIZE, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, PREVIEW_SIZE, PREVIEW_SIZE);
        Bitmap bitmap = Bitmap.createBitmap(PREVIEW_SIZE, PREVIEW_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha, so transparent parts of the view come out white instead of black.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result == 0) {
            activity.runUpload();
            return;
        }
        DialogHelper.retryDialog(context, "미리보기를 만들지 못했습니다. (" + result + ")", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.runPreviewFileBuilder();
            }
        }).show();
    }
}
