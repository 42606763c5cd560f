/*
 * Shows the prints of an order as a grid, one cell per ChildEditorStructure from the shared
 * PrintEditorControl, and lets the user add photos, set options for all prints or for one, delete
 * a print, or go on to upload. onCreate casts the application object to GlobalConfig. For a new
 * job it builds the structure at once through init(true, null); otherwise it starts a config XML
 * download through ConfigDownloader and passes this activity in. Child screens use request codes 1
 * (single-print editor), 3 (all-options screen) and 4 (album selector), and onActivityResult acts
 * only on RESULT_OK. The adapter keeps the list reference it was given, so every add, remove or
 * refresh on the control is followed by a posted notify or invalidate call to redraw the grid.
 */
package com.zentalin.ilark.activities.printseditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.activities.WebBrowserActivity;
import com.zentalin.ilark.activities.listener.ConfigThemeDownloadListener;
import com.zentalin.ilark.activities.listener.OpenCartFileListener;
import com.zentalin.ilark.bean.ChildEditorStructure;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.PrintEditorControl;
import com.zentalin.ilark.bean.UploadImage;
import com.zentalin.ilark.bean.edit.EditData;
import com.zentalin.ilark.sbook2.activity.Sbook2AlbumSelectorActivity;
import com.zentalin.ilark.sbook2.activity.editor.ToolbarUtils;
import com.zentalin.ilark.views.printseditor.PrintRenderView;
import com.zentalin.stopbook.R;

import lib.common.app.cart.file.CartFileTask;
import app.book.core.editor.dialog.TipDialog;
import app.calendar.TaskListener;
import app.storage.AppStorage;
import app.util.ConfigDownloader;
import app.book.core.util.DisplayUtils;
import lib.common.app.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class PrintsSelectListActivity extends AppCompatActivity implements ConfigThemeDownloadListener, View.OnClickListener, OpenCartFileListener {

    /**
     * Position of the print last tapped for editing. The touch listener sets it together with
     * mCurrentImageView, and goEditActivity sends it as the "editDataIdx" extra.
     */
    public int mCurrentIdx = 0;
    /**
     * Cell view of the print being edited, reloaded when the editor returns RESULT_OK for request
     * code 1. It stays null until a print has been tapped.
     */
    public PrintRenderView mCurrentImageView;
    /**
     * Assigned from globalConfig in init, and written back to globalConfig before the upload
     * screen opens. Handlers that read it assume init has already run.
     */
    public PrintEditorControl printEditorControl;
    private AppStorage editorHelper;
    private GlobalConfig globalConfig;
    /******
     * 편집할 Config XML URL
     ******/
    private String configUrl = "http://engine.example/dev/print40/config/print2.xml";
    /**
     * onCreate pushes configUrl into globalConfig only when this is true; otherwise it uses the
     * URL already stored there.
     */
    private boolean configUrlOverride = false;
    private ViewGroup bottomMenu;
    private PrintSelectAdapter adapter;
    private Toolbar toolbar;
    private GridView gridView;
    private View addPictureButton;
    private View allOptionButton;
    /**
     * Recomputed on every configuration change and used to pick the bottom menu height and the
     * toolbar size.
     */
    private boolean portraitMode = false;
    private TipDialog tipDialog;
    /**
     * The latest cart file task; runOpenCartFileTask replaces it on each call.
     */
    private CartFileTask cartFileTask;

    /**
     * The counter TextView is looked up inside the toolbar, so initToolbar runs first if this is
     * called before the toolbar exists.
     */
    private void updateSelectCount(int cnt) {
        if (toolbar == null)
            initToolbar();
        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title_selectCnt);
        tv.setText(String.valueOf(cnt));
    }

    private void showExitDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getString(R.string.close_edit_message));

        alertDialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A new job only closes this screen. An existing job resets globalConfig with
                // init() and then reopens the web browser on its cart page; CLEAR_TOP drops any
                // activities above an existing browser instance. The cancel button just dismisses
                // the dialog.
                if (globalConfig.isNewwork()) {
                    finish();
                } else {
                    Intent intent = new Intent(PrintsSelectListActivity.this, WebBrowserActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(WebBrowserActivity.INTENT_KEY, WebBrowserActivity.INTENT_VALUE_CART);
                    globalConfig.init();
                    startActivity(intent);
                }
            }
        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

    }

    /**
     * tappedIdx is the grid position captured when the tap happened. After deleting, the toolbar
     * count is recomputed from the size of the control's list.
     */
    private void showDeleteDialog(final int tappedIdx) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getString(R.string.del_img_msg));

        alertDialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteImage(tappedIdx);

                updateSelectCount(printEditorControl.getChildEditorStructures().size());

            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel
            }
        }).show();

    }

    /**
     * The caller supplies the listener for the only button; the Next handler passes one that does
     * nothing, so the user stays on this screen.
     */
    private void showEmptyDialog(DialogInterface.OnClickListener cancelListener) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getString(R.string.emptyImage));

        alertDialog.setPositiveButton(getString(R.string.confirm), cancelListener).show();
    }

    private void nextActivity() {
        Intent intent = new Intent(this, PrintsUploadActivity.class);
        startActivity(intent);
    }

    private void onAddPicture() {
        openAlbumSelector();
    }

    /**
     * Request code 3 with the run-option flag set; on RESULT_OK, onActivityResult applies
     * globalConfig's all-print option to every entry.
     */
    private void openOptionScreen() {
        Intent intent = new Intent(PrintsSelectListActivity.this, PrintsOptionActivity.class);
        intent.putExtra(PrintsOptionActivity.INTENTFLAG__RUN_OPTION, true);

        startActivityForResult(intent, 3);
    }

    private void setupAdapter() {
        adapter = new PrintSelectAdapter(this, gridView, printEditorControl.getChildEditorStructures());
        gridView.setAdapter(adapter);

        updateSelectCount(printEditorControl.getChildEditorStructures().size());
    }

    /**
     * Chooses the portrait or landscape bottom menu height and resizes the toolbar, passing true
     * for landscape, then writes the height into the menu's existing layout params.
     */
    private void adjustBottomMenu(boolean isPortratiMode) {
        // layout parameter 에 높이 적용
        int height = getResources().getDimensionPixelSize(isPortratiMode ? R.dimen.sbook2_bottom_menu_portrait_height : R.dimen.sbook2_bottom_menu_landscape_height);
        ToolbarUtils.resizeToolbar(this, toolbar, !isPortratiMode);
        bottomMenu.getLayoutParams().height = height;
    }

    /**
     * Request code 4; on RESULT_OK, onActivityResult calls refreshList so newly picked photos show
     * up.
     */
    private void openAlbumSelector() {
        Intent intent = new Intent(this, Sbook2AlbumSelectorActivity.class);
        startActivityForResult(intent, 4);
    }

    private void deleteImage(int index) {

        // 삭제된 내역을 업로드 목록에서 찾아서 지워줘야 한다.
        String uploadDataMatchKey = printEditorControl.getFileNameMatchKey(index);
        if (uploadDataMatchKey != null) {
            HashMap<String, UploadImage> uploadImageList = globalConfig.getUploadImageList();
            if (uploadImageList != null && uploadImageList.containsKey(uploadDataMatchKey)) {
                uploadImageList.remove(uploadDataMatchKey);
            }
        }

        printEditorControl.remove(index, globalConfig);
        // Posted to the grid's queue, so the invalidation runs after the current dialog click has
        // finished.
        gridView.post(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetInvalidated();
            }

        });

    }

    /**
     * A null path is ignored. The grid refresh is posted only when the control's add returns true.
     */
    public void addImage(String _picFilePath) {
        if (_picFilePath == null)
            return;

        if (printEditorControl.add(_picFilePath, globalConfig, editorHelper, this, false)) {
            gridView.post(new Runnable() {

                @Override
                public void run() {
                    refreshRenderer();
                }

            });
        }

    }

    /**
     * Request code 1. The editor gets only the index; it reads the print's data through the shared
     * config.
     */
    public void goEditActivity() {
        Intent intent = new Intent(PrintsSelectListActivity.this, PrintsImageEditorActivity.class);
        intent.putExtra("editDataIdx", mCurrentIdx);
        startActivityForResult(intent, 1);
    }

    /**
     * 새작업이면 편집 구조체를 새로 만들고,
     * 아니면 editData 를 기반으로 편집 구조체를 불러온 뒤 어댑터를 설정한다.
     *
     * @param isNewWork
     * @param editData
     */
    public void init(boolean isNewWork, final EditData editData) {
        // editData 와 globalconfig 을 기반으로 편집용 구조체를 잡아야 한다.
        printEditorControl = globalConfig.getPrintEditorControl();

        // A new job builds its editor structure from globalConfig and storage. Otherwise the
        // structure is loaded from editData, which is null on the new-job path from onCreate.
        if (isNewWork) {
            printEditorControl.newWork_buildEditorStructure(globalConfig, editorHelper, PrintsSelectListActivity.this);
        } else {
            printEditorControl.loadEditDataStructure(editData, globalConfig, PrintsSelectListActivity.this);
        }

        setupAdapter();
    }


    /**
     * Next refuses to continue while the control has no prints and shows the empty-image dialog.
     * Otherwise it stores the control back into globalConfig so the upload screen reads the same
     * list.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolBar_selectList);

        TextView actionNext = (TextView) toolbar.findViewById(R.id.actionNext);
        ImageButton actionPrev = (ImageButton) toolbar.findViewById(R.id.actionPrev);

        actionNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (printEditorControl.isEmpty()) {
                    showEmptyDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel
                        }
                    });
                } else {
                    // Control 객체를 globalconfig 에 셋팅하고 다음화면으로 넘어간다.
                    globalConfig.setPrintEditorControl(printEditorControl);
                    nextActivity();
                }
            }
        });

        actionPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            //RESULT 넘어오는 경우 처리
            switch (requestCode) {
                case 1:

                    //편집 화면에서 넘어온경우 RESULT_OK for editor
                    if (mCurrentImageView != null) {
                        // Only the cell that was edited is reloaded; invalidateViews then rebinds
                        // the visible cells so their option labels change too.
                        mCurrentImageView.reload();
                    }

                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            PrintsSelectListActivity.this.gridView.invalidateViews();
                        }
                    });

                    break;
                case 3:
                    //전체 옵션 넘어오는 경우 RESULT_OK
                    //전체 옵션 리스트에 적용
                    printEditorControl.loadOptionAll(globalConfig.getAllPrintOption(), getApplicationContext());


                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            PrintsSelectListActivity.this.gridView.invalidateViews();
                        }
                    });
                    break;
                case 4:
                    // Photos chosen in the album selector are read back by refreshList, not from
                    // the result intent.
                    refreshList();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // The add-picture and all-option buttons share this listener, told apart by view id.
        switch (v.getId()) {
            case R.id.btn_addPicture:
                onAddPicture();
                break;
            case R.id.btn_all_option:
                openOptionScreen();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("dev", "ConfigurationChanged");
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);
        adjustBottomMenu(portraitMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prints_select_list);

        editorHelper = AppStorage.getInstance(this);
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);

        final int bottomMenuPortraitHeight = getResources().getDimensionPixelSize(R.dimen.sbook2_bottom_menu_portrait_height);
        final int bottomMenuLandscapeHeight = getResources().getDimensionPixelSize(R.dimen.sbook2_bottom_menu_landscape_height);


        // The application object is cast to GlobalConfig, so the state set here, edit mode
        // included, is shared with the editor and upload screens.
        globalConfig = ((GlobalConfig) getApplicationContext());
        globalConfig.setEditMode(true);

        gridView = (GridView) findViewById(R.id.gridview);
        addPictureButton = findViewById(R.id.btn_addPicture);
        allOptionButton = findViewById(R.id.btn_all_option);

        bottomMenu = (ViewGroup) findViewById(R.id.bottomMenuParent);

        addPictureButton.setOnClickListener(this);
        allOptionButton.setOnClickListener(this);


        /******
         * 편집할 Config XML URL 을 세팅하고 테스트 할 시 configUrlOverride 를 true로 해서 덮어쓴다.
         ******/
        if (configUrlOverride) {
            globalConfig.setConfigXMLUrl(configUrl);
        }

        initToolbar();

        // At startup onCreate adjusts only landscape; portrait keeps the heights from the layout.
        if (!portraitMode) {
            adjustBottomMenu(portraitMode);
        }

        // Tip telling the user to tap a photo to set its options; it is created and shown on each
        // onCreate.
        tipDialog = new TipDialog(this, "printselectlistactivity");
        tipDialog.setMassage("사진을 터치하여 옵션을 설정할 수 있습니다.");
        tipDialog.setShowOnec(true);
        tipDialog.show();

        // An existing job first needs its config XML, so a download starts with this activity as
        // listener. A new job builds its structure at once.
        if (!globalConfig.isNewwork()) {
            String paramURL = globalConfig.getConfigXMLUrl();
            runConfigXMLDownlroad(paramURL, globalConfig);
        } else {
            init(true, null);

        }


    }

    /**
     * Shows a spinner while the control re-reads its edit data. The spinner is dismissed and the
     * grid refreshed in onTaskComplete; the start and progress callbacks do nothing.
     */
    public void refreshList() {
        final ProgressDialog dialog = new ProgressDialog(PrintsSelectListActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();
        globalConfig.getPrintEditorControl().refreshEditData(globalConfig, editorHelper, getApplicationContext(), new TaskListener() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onProgressUpdate(int complete, int total, Object userData) {
            }

            @Override
            public void onTaskComplete(Object result) {
                dialog.dismiss();
                refreshRenderer();
            }
        });
    }

    /**
     * Notifies the adapter, then asks the grid to scroll to position count, one past the last
     * index, so the newest print comes into view. With 5 prints it scrolls toward position 5.
     */
    public void refreshRenderer() {
        adapter.notifyDataSetChanged();
        int count = adapter.getCount();
        //scroll to last item
        count = (count < 0) ? 0 : count;
        gridView.smoothScrollToPosition(count);

        updateSelectCount(printEditorControl.getChildEditorStructures().size());
    }


    /**
     * Listener callback that sends the given theme XML URL to the same download path used at
     * startup.
     */
    @Override
    public void runConfigThemeDownload(String _parsXmlURL) {
        runConfigXMLDownlroad(_parsXmlURL, globalConfig);
    }

    public void runConfigXMLDownlroad(String _parsXmlURL, GlobalConfig globalConfig) {
        ConfigDownloader.runConfigThemeXMLDownload(_parsXmlURL, globalConfig, this);
    }


    public void runPrintXMLResDownload(EditData currentEditData) {
        ConfigDownloader.runPrintXMLResDownloader(this, currentEditData);
    }

    /**
     * Drops the reference to any earlier task, then builds a CartFileTask from the loaded config
     * XML, the storage id from the URL scheme parameters, and globalConfig, and starts it.
     */
    @Override
    public void runOpenCartFileTask() {
        if (cartFileTask != null)
            cartFileTask = null;

        cartFileTask = new CartFileTask(globalConfig.getConfigXMLObj(), globalConfig.getUrlSchemeParamObj().getStorageId(), globalConfig, this);
        cartFileTask.execute();
    }

    /**
     * Adapter over the list it is given. Each cell shows a PrintRenderView plus labels for
     * fitting, border, paper, retouch, count and print type, and the render view's touch listener
     * sends taps to either delete or edit.
     */
    public class PrintSelectAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ChildEditorStructure> items;

        public PrintSelectAdapter(Context context, GridView parent, ArrayList<ChildEditorStructure> viewItems) {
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
            // Ids are just positions, so they shift when a print is deleted.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ChildEditorStructure item = items.get(position);

            if (item == null)
                return parent;

            // Reuses a recycled cell when there is one and rebinds every label below, so no value
            // from the cell's earlier print is left behind.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.gridcolumn_imagelist, null);
            } else {
                view = convertView;
            }

            final PrintRenderView imageView = (PrintRenderView) view.findViewById(R.id.imageView);

            final TextView printType = (TextView) view.findViewById(R.id.label_print_type);
            TextView border = (TextView) view.findViewById(R.id.label_tv_border);
            TextView paperType = (TextView) view.findViewById(R.id.label_paper_type);
            TextView retouch = (TextView) view.findViewById(R.id.label_retouch);
            TextView pageCnt = (TextView) view.findViewById(R.id.label_page_count);
            final TextView printSpec = (TextView) view.findViewById(R.id.printSpec);

            // fitting
            String type = "";
            // A null fitting leaves the label empty. "paperfull", in any letter case, gives the
            // paper-full label; any other value gives the image-full label.
            if (item.getFitting() != null) {
                if (item.getFitting().equalsIgnoreCase("paperfull")) {
                    type = "페이퍼풀";
                } else {
                    type = "이미지풀";
                }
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


            // The last argument is true here and false in the upload screen's adapter.
            imageView.init(item, getResources().getDimension(R.dimen.gridcolum_imagelist_w), getResources().getDimension(R.dimen.gridcolum_imagelist_h), true);
            printType.setText(type);
            border.setText(border_yn);
            paperType.setText(paper_type);
            retouch.setText(is_retouch);
            printSpec.setText(item.getType());
            pageCnt.setText(count);

            ImageView iv_qualitylow = (ImageView) view.findViewById(R.id.iv_qualitylow);
            // The low-quality icon follows the render view's flag, so it is read after init has
            // bound the item.
            iv_qualitylow.setVisibility(imageView.ismQualityLow() ? View.VISIBLE : View.GONE);


            imageView.setClickable(true);
            // Returns false, so the render view still handles each event itself. ACTION_UP counts
            // as a tap when start minus end is under 5 px on both axes: down at (100,100) and up
            // at (97,102) gives 3 and -2, which is a tap.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                // the ACTION_DOWN position, kept until ACTION_UP
                float start_x = 0;
                float start_y = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float currentX;
                    float currentY;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        start_x = event.getX();
                        start_y = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        currentX = event.getX();
                        currentY = event.getY();

                        boolean isMove = false;
                        if (start_x - currentX < 5 && start_y - currentY < 5) {
                            isMove = false;
                        } else {
                            isMove = true;
                        }

                        if (isMove == false) {
                            if (v instanceof PrintRenderView) {
                                PrintRenderView render = (PrintRenderView) v;
                                if (!isMove) {

                                    // A tap inside the renderer's delete icon area opens the
                                    // delete dialog for this position. A tap anywhere else records
                                    // this cell and position and then opens the editor.
                                    if (render.getPrintsRenderer().isDeleteIconArea(currentX, currentY)) {
                                        showDeleteDialog(position);
                                    } else {
                                        mCurrentImageView = imageView;
                                        mCurrentIdx = position;
                                        goEditActivity();
                                    }
                                }
                            }
                        }
                    }
                    return false;
                }
            });
            return view;
        }
    }
}
