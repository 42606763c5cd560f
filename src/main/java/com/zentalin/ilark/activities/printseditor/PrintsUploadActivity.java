/*
 * Final review screen of a print order: it shows the prints from globalConfig's PrintEditorControl
 * in a grid with no touch handling, and starts the upload steps when the user confirms. The upload
 * button first shows a date-print notice when existPrintDate reported true, then a confirmation
 * whose OK starts a PreviewBuilderTask. runUpload starts a CartUploadTask, and nextActivity clears
 * the temp folder, reopens the web browser on the cart page and resets globalConfig. The toolbar
 * back arrow and the back key finish this screen.
 */
package com.zentalin.ilark.activities.printseditor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.activities.WebBrowserActivity;
import com.zentalin.ilark.bean.ChildEditorStructure;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.PrintEditorControl;
import com.zentalin.ilark.sbook2.activity.editor.ToolbarUtils;
import com.zentalin.ilark.views.printseditor.PrintRenderView;
import com.zentalin.stopbook.R;

import lib.cache.MemoryCache;
import app.cart.upload.CartUploadTask;
import lib.common.app.cart.upload.preview.PreviewBuilderTask;
import app.calendar.TaskListener;
import app.storage.AppStorage;
import app.book.core.util.DisplayUtils;
import lib.common.app.util.ImageLoader;

import java.util.ArrayList;

public class PrintsUploadActivity extends AppCompatActivity {
    private PrintUploadAdapter gridAdapter;
    private GridView gridView;
    private GlobalConfig globalConfig;
    private ProgressDialog progressDialog;
    /**
     * The upload task from the latest runUpload call; a new call cancels it before starting
     * another.
     */
    private CartUploadTask uploadTask;
    private PreviewBuilderTask previewTask;
    private Button uploadButton;
    private Toolbar toolbar;
    /**
     * Both dialog builders are made once in initView and shown again on each press of the upload
     * button.
     */
    private AlertDialog.Builder confirmDialog;
    private AlertDialog.Builder dateDialog;
    /**
     * Set in onCreate from the control. It stays false when no control is present, because the
     * NullPointerException there is caught.
     */
    private boolean hasPrintDate;
    private boolean portraitMode = false;

    public PrintsUploadActivity() {
    }

    /**
     * The back arrow goes through onBackPressed, so it acts the same as the system back key.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolBar_confirmorder);
        ImageButton actionPrev = (ImageButton) toolbar.findViewById(R.id.actionPrev);
        actionPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * dateDialog's OK shows confirmDialog, so a job with print dates needs two confirmations
     * before runPreviewFileBuilder runs. Cancel on either dialog only dismisses it.
     */
    private void initView() {
        confirmDialog = new AlertDialog.Builder(this);
        String message = getString(R.string.savequestion);
        // The save question and the network cost notice are joined with a newline into one
        // message.
        message = message + "\n" + getString(R.string.networkcost_alert);
        confirmDialog.setMessage(message);
        confirmDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                runPreviewFileBuilder();
            }
        });
        dateDialog = new AlertDialog.Builder(this);
        dateDialog.setMessage(getString(R.string.dateprintAlert));
        dateDialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.show();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        gridView = (GridView) findViewById(R.id.gridview);
        uploadButton = (Button) findViewById(R.id.btn_startUpload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPrintDate)
                    dateDialog.show();
                else
                    confirmDialog.show();
            }
        });
    }

    /**
     * When globalConfig has no control, the grid gets no adapter and stays empty.
     */
    private void setupGrid() {
        PrintEditorControl printControl = globalConfig.getPrintEditorControl();
        if (globalConfig.getPrintEditorControl() != null) {
            gridAdapter = new PrintUploadAdapter(this, gridView, printControl.getChildEditorStructures());
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * Passes true for landscape; it does nothing if the toolbar has not been found yet.
     */
    private void adjustToolbar(boolean isPortrait) {
        if (toolbar != null) {
            ToolbarUtils.resizeToolbar(this, toolbar, !isPortrait);
        }
    }

    /**
     * The spinner is shown when the temp-folder clearing starts. Only after it completes does the
     * screen open the web browser's cart page with CLEAR_TOP.
     */
    public void nextActivity() {
        globalConfig.clearTempFloder(AppStorage.getInstance(getApplicationContext()), new TaskListener() {
            ProgressDialog c_progress = new ProgressDialog(PrintsUploadActivity.this);

            @Override
            public void onTaskStart() {
                c_progress.setMessage("잠시만 기다려 주세요.");
                c_progress.show();
            }

            @Override
            public void onProgressUpdate(int complete, int total, Object userData) {

            }

            @Override
            public void onTaskComplete(Object result) {
                c_progress.dismiss();
                Intent intent = new Intent(PrintsUploadActivity.this, WebBrowserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(WebBrowserActivity.INTENT_KEY, WebBrowserActivity.INTENT_VALUE_CART);
                PrintsUploadActivity.this.startActivity(intent);
                // globalConfig is reset after startActivity, so the intent is built while the old
                // state is still there.
                PrintsUploadActivity.this.globalConfig.init();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("dev", "ConfigurationChanged");
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);
        adjustToolbar(portraitMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prints_upload);

        globalConfig = (GlobalConfig) getApplicationContext();

        portraitMode = DisplayUtils.isDisplayPortraitMode(this);

        progressDialog = new ProgressDialog(PrintsUploadActivity.this);
        // With no control in globalConfig the exception is caught and hasPrintDate keeps false, so
        // the upload button goes straight to the confirmation.
        try {
            hasPrintDate = globalConfig.getPrintEditorControl().existPrintDate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // initView must run before setupGrid, because it looks up gridView, which setupGrid gives
        // its adapter.
        initView();
        initToolbar();
        setupGrid();

        if (!portraitMode) {
            adjustToolbar(portraitMode);
        }
    }

    @Override
    protected void onDestroy() {

        // A progress dialog still showing when the activity is destroyed would leak its window, so
        // it is dismissed first; the static memory cache is cleared after that.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        MemoryCache.clearMemory();
        super.onDestroy();
    }

    /**
     * Builds the preview files from globalConfig, passing this activity both as context and as a
     * second argument.
     */
    public void runPreviewFileBuilder() {
        previewTask = new PreviewBuilderTask(globalConfig, PrintsUploadActivity.this, this);
        previewTask.execute();
    }

    public void runUpload() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        uploadTask = new CartUploadTask(this, globalConfig);
        uploadTask.execute();
    }

    /**
     * Same cell layout as the select screen's adapter, with no touch handling. Here a null fitting
     * gets the image-full label, because equalsIgnoreCase is called on the literal.
     */
    public class PrintUploadAdapter extends BaseAdapter {
        private ArrayList<ChildEditorStructure> items;
        private Context context;

        public PrintUploadAdapter(Context context, GridView parent, ArrayList<ChildEditorStructure> viewItems) {
            this.context = context;
            items = viewItems;
            new ImageLoader(context);
        }

        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ChildEditorStructure item = items.get(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.gridcolumn_imagelist, null);
            } else {
                view = convertView;
            }

            PrintRenderView imageView = (PrintRenderView) view.findViewById(R.id.imageView);

            TextView printType = (TextView) view.findViewById(R.id.label_print_type);
            TextView border = (TextView) view.findViewById(R.id.label_tv_border);
            TextView paperType = (TextView) view.findViewById(R.id.label_paper_type);
            TextView retouch = (TextView) view.findViewById(R.id.label_retouch);
            TextView pageCnt = (TextView) view.findViewById(R.id.label_page_count);
            TextView printSpec = (TextView) view.findViewById(R.id.printSpec);

            // fitting
            String type;
            if ("paperfull".equalsIgnoreCase(item.getFitting())) {
                type = "페이퍼풀";
            } else {
                type = "이미지풀";
            }
            // border
            String border_yn;
            if (item.isBorder()) {
                border_yn = "유테";
            } else {
                border_yn = "무테";
            }

            // paper type
            String paper_type;
            if (item.isGloss()) {
                paper_type = "유광";
            } else {
                paper_type = "무광";
            }

            // is retouch
            String is_retouch;
            if (item.isRetouch()) {
                is_retouch = "보정";
            } else {
                is_retouch = "무보정";
            }

            String count = String.valueOf(item.getCount());


            // The last argument is false here and true in the select screen's adapter.
            imageView.init(items.get(position), getResources().getDimension(R.dimen.gridcolum_imagelist_w), getResources().getDimension(R.dimen.gridcolum_imagelist_h), false);
            printType.setText(type);
            border.setText(border_yn);
            paperType.setText(paper_type);
            retouch.setText(is_retouch);
            printSpec.setText(item.getType());
            pageCnt.setText(count);

            return view;
        }
    }

}
