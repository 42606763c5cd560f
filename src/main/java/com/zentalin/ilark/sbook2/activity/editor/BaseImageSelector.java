/*
 * Drives the photo grid of the book editor. It wraps the given DateItem list in an
 * ImageGridAdapter2, marks which photos the FrameImageManager already holds, and turns taps into
 * add or remove jobs. Each job runs on a single background thread kept in workThread. A new job, a
 * removal from outside the grid and the next-step copy all wait for the previous job first, so the
 * manager never runs two at once. Results return to the main thread, which refreshes the item's
 * flag, the grid and the host EditorActivity's lock view.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.ImageObject;
import com.zentalin.ilark.sbook2.activity.EditorActivity;
import com.zentalin.ilark.sbook2.activity.ImageLargeViewSelectorActivity;
import com.zentalin.ilark.sbook2.activity.adapter.ImageGridAdapter2;
import com.zentalin.ilark.sbook2.activity.picker.DateItem;
import com.zentalin.ilark.sbook2.activity.picker.SnsImageItem;

import java.io.File;
import java.util.ArrayList;

import app.calendar.FrameImageManager;
import app.calendar.SelectionManager;
import app.calendar.TaskListener;
import app.download.ImageCopyTask;

/**
 * The photo grid of the whole-book selector: tapping a photo puts it into the book (the frame
 * manager places it) or takes it out again; a long press opens the large view. Before the next
 * step the chosen photos are copied into the app's storage.
 */
public class BaseImageSelector {

    protected Context context;
    protected Activity activity;
    protected GridView gridView;
    protected ViewPager bookPager;
    protected FrameImageManager selectionHelper;
    protected GlobalConfig editorControl;
    protected LoadProgressCallback progressCallback;
    protected ArrayList<DateItem> imageItems = new ArrayList<DateItem>();
    protected ImageGridAdapter2 imageAdapter;
    protected ImagePreviewDialog previewDialog;
    protected boolean multiSelectMode = false;
    /**
     * At most one add or remove job at a time; it stays set until stopImgAddAndRemove has joined
     * it.
     */
    private Thread workThread;

    public BaseImageSelector(Context context, GridView gridView, ViewPager bookPager,
                             FrameImageManager selectionHelper, LoadProgressCallback progressCallback) {
        this.context = context;
        // The context must be an Activity, and its application context must be the GlobalConfig,
        // or these casts throw.
        this.activity = (Activity) context;
        this.gridView = gridView;
        this.bookPager = bookPager;
        this.selectionHelper = selectionHelper;
        this.progressCallback = progressCallback;
        this.editorControl = (GlobalConfig) context.getApplicationContext();
        // Built once here and reused; its buttons and contents are set by whoever shows it.
        this.previewDialog = new ImagePreviewDialog(context);

        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is an index into imageItems, because setAdapter keeps no entries
                // besides DateItems.
                runImagAddWork(position);
            }
        });
        this.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DateItem item = imageItems.get(position);
                // Date header rows, SNS images and rows without a path never open the large view.
                if (!item.isDateColumn() && !item.isSnsImage() && item.getImageSrcPath() != null) {
                    goLargeImgViewActivity(item.getImageSrcPath(), imageItems);
                }
                // Always consumes the long press, so the grid does not also report a click when it
                // ends.
                return true;
            }
        });
    }

    /**
     * Shows the photos; each is marked when it is already in the book.
     */
    public void setAdapter(ArrayList imageList) {
        // A new list on each call; runImagAddWork and getItemPosition always read the current one.
        imageItems = new ArrayList<DateItem>();
        if (imageList != null) {
            for (Object item : imageList) {
                // Entries that are not DateItems are dropped, so adapter positions and list
                // indexes stay the same.
                if (item instanceof DateItem) {
                    DateItem dateItem = (DateItem) item;
                    if (!dateItem.isDateColumn() && dateItem.getImageSrcPath() != null && selectionHelper != null) {
                        // The flag is refreshed from the frame manager each time, so the grid
                        // shows what is in the book now and not what was flagged before.
                        dateItem.setIsSelected(selectionHelper.isSelected(dateItem.getImageSrcPath()));
                    }
                    imageItems.add(dateItem);
                }
            }
        }
        // A new adapter is created for the new list, because the old one still holds the list this
        // call replaced.
        imageAdapter = new ImageGridAdapter2(context, imageItems);
        gridView.setAdapter(imageAdapter);
    }

    public void notifyDataSetChanged() {
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The grid position of the photo at path, or -1.
     */
    public int getItemPosition(String path) {
        if (path == null) {
            return -1;
        }
        for (int i = 0; i < imageItems.size(); i++) {
            DateItem item = imageItems.get(i);
            // Date header rows never match, and the first matching photo wins.
            if (!item.isDateColumn() && path.equals(item.getImageSrcPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * "width X height" of the image file, or "" when it cannot be read.
     */
    public String getFileSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read and no pixels are allocated, so this stays cheap even for large
        // photos; a 4032 by 3024 file gives "4032 X 3024".
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file leaves no positive size, which yields the empty string.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return "";
        }
        return options.outWidth + " X " + options.outHeight;
    }

    public void goLargeImgViewActivity(String filePath, ArrayList<DateItem> imageItems) {
        // The path and list go through the app-wide GlobalConfig rather than the Intent; the
        // result comes back to the host's onActivityResult under request code 5000.
        editorControl.setSelectImgFilePath(filePath);
        editorControl.setImgList(imageItems);
        Intent intent = new Intent(activity, ImageLargeViewSelectorActivity.class);
        activity.startActivityForResult(intent, 5000);
    }

    /**
     * Puts the photo at position into the book, or takes it out when it is in already. The frame
     * manager works off the main thread (it turns the book's pages and waits for them).
     */
    public void runImagAddWork(final int position) {
        // Blocks the calling thread until the previous job has finished, so two jobs never change
        // the book at once.
        stopImgAddAndRemove();
        if (position < 0 || position >= imageItems.size()) {
            return;
        }
        final DateItem item = imageItems.get(position);
        if (item == null || item.isDateColumn() || item.getImageSrcPath() == null || selectionHelper == null) {
            return;
        }
        // An SNS photo whose thumbnail file is not there yet cannot be placed, so the tap does
        // nothing.
        if (item.isSnsImage() && item instanceof SnsImageItem
                && !((SnsImageItem) item).snsImageInfo.existThumbnailFile()) {
            return;
        }
        final String path = item.getImageSrcPath();
        // host is null outside EditorActivity; the frame manager is then called without it and no
        // lock view is refreshed.
        final EditorActivity host = activity instanceof EditorActivity ? (EditorActivity) activity : null;
        workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean selected;
                if (selectionHelper.isSelected(path)) {
                    selectionHelper.removeImage(path, bookPager, host);
                    // The flag is read again rather than set to false, so it shows whether the
                    // removal really happened.
                    selected = selectionHelper.isSelected(path);
                } else if (selectionHelper.isMaxSelect()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "더 이상 사진을 선택할 수 없습니다.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // At the limit only the toast appears; the item's flag and the grid stay as
                    // they were.
                    return;
                } else {
                    // addImage reports whether the photo was placed, and that becomes the item's
                    // new flag.
                    selected = selectionHelper.addImage(path, true, bookPager, host, path);
                }
                // Views may only be touched on the main thread, so the flag, the grid and the lock
                // view are updated there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        item.setIsSelected(selected);
                        notifyDataSetChanged();
                        if (host != null) {
                            host.refreshImageLocker();
                        }
                    }
                });
            }
        });
        workThread.start();
    }

    /**
     * Waits for the running add or remove to end.
     */
    public void stopImgAddAndRemove() {
        if (workThread != null) {
            try {
                // Runs on the caller's thread and can block it for as long as the frame manager
                // takes.
                workThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The reference is cleared even when the wait was interrupted.
            workThread = null;
        }
    }

    /**
     * Takes the photo out of the book (from outside the grid, e.g. the chosen-photo strip).
     */
    public void removeImage(String path) {
        int position = getItemPosition(path);
        // A photo that is in the grid and flagged goes through the normal job, so its grid flag is
        // cleared as well.
        if (position > -1 && imageItems.get(position).isSelected()) {
            runImagAddWork(position);
        } else if (selectionHelper != null && selectionHelper.isSelected(path)) {
            // A photo that is not in the current grid (another album, for example) is removed
            // directly on the calling thread and has no grid flag to update.
            selectionHelper.removeImage(path, bookPager, activity instanceof EditorActivity ? (EditorActivity) activity : null);
            if (activity instanceof EditorActivity) {
                ((EditorActivity) activity).refreshImageLocker();
            }
        }
    }

    /**
     * Copies the chosen photos into the app's storage; the listener gets the copy's TaskResult
     * (-7: not enough space, stay on this screen).
     */
    public void beforeNextButtonEvent(TaskListener listener) {
        // Waits for any pending job, so the copy sees the final selection.
        stopImgAddAndRemove();
        ArrayList<ImageObject> items = new ArrayList<ImageObject>();
        SelectionManager selected = selectionHelper != null ? selectionHelper.getSelectedImageManager() : null;
        if (selected != null && selected.getSelectLists() != null) {
            // The keys of the selection map are the chosen paths; files deleted since they were
            // chosen are skipped.
            for (String path : selected.getSelectLists().keySet()) {
                if (path != null && new File(path).exists()) {
                    ImageObject object = new ImageObject();
                    object.setSrc(path);
                    items.add(object);
                }
            }
        }
        // An empty list is still handed to the task, and the listener is always called from there.
        new ImageCopyTask(items, editorControl, false, false, activity, listener).execute();
    }

    /**
     * Asks before a low-quality photo goes into a frame: the photo, its pixel size and the size
     * the frame needs.
     */
    public static class ImagePreviewDialog extends Dialog {
        private final ImageView imageView;
        private final TextView fileSizeView;
        private final TextView recommendSizeView;
        private final View checkbox;
        private final Button cancelButton;
        private final Button okButton;

        public ImagePreviewDialog(Context context) {
            super(context);
            setTitle("해상도가 낮은 사진입니다. 추가하시겠습니까?");
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // 16dp in pixels for this screen; it also sets the image height below.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            root.setPadding(padding, padding, padding, padding / 2);
            imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image area is 12 times the padding, which is 192dp high.
            root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 12));
            fileSizeView = new TextView(context);
            recommendSizeView = new TextView(context);
            root.addView(fileSizeView);
            root.addView(recommendSizeView);
            // Held only as a View, since the dialog shows or hides it but never reads its state.
            checkbox = new android.widget.CheckBox(context);
            ((android.widget.CheckBox) checkbox).setText("다시 보지 않기");
            root.addView(checkbox);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            cancelButton = new Button(context);
            cancelButton.setText("취소");
            okButton = new Button(context);
            okButton.setText("추가");
            buttons.addView(cancelButton);
            buttons.addView(okButton);
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(root);
        }

        /**
         * The dialog never dismisses itself from these buttons, so closing it is left to the
         * listeners.
         */
        public void setClickListener(View.OnClickListener cancelListener, View.OnClickListener okListener) {
            cancelButton.setOnClickListener(cancelListener);
            okButton.setOnClickListener(okListener);
        }

        public void setFileSize(String size) {
            fileSizeView.setText("사진 크기 : " + size);
        }

        public void setRecommendSize(String size) {
            recommendSizeView.setText("권장 크기 : " + size);
        }

        public void setImage(String path) {
            // Glide loads and scales the file asynchronously into the image view.
            Glide.with(getContext()).load(new File(path)).fitCenter().into(imageView);
        }

        public void hideCheckbox() {
            // GONE rather than INVISIBLE, so the checkbox leaves no empty space.
            checkbox.setVisibility(View.GONE);
        }
    }
}
